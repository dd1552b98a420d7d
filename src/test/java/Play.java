/*
 * Harness that runs Game without its own thread. begin starts the emulator, waits for the canvas
 * and stops the game loop. frames then ticks and paints onto an off-screen 240x320 image while
 * holding the canvas lock. Key helpers inject one event plus one frame, and get reads private
 * fields by reflection.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 测试用：启动模拟器后停下游戏线程，由测试逐帧推进 Game 并在屏外画面上绘制
public class Play {
	static Game game;
	static Graphics screen;

	static void begin() {
		Emulator.start();
		game = Game.canvas;
		// 画布显示出来（showNotify）之后再停下游戏线程
		for (int i = 0; i < 50 && !game.isShown(); i++) {
			sleep(100);
		}
		sleep(300);
		game.hideNotify();
		// 模拟器可能稍后才调 showNotify：让游戏线程结束，免得它与测试同时推进
		try {
			Field running = Game.class.getDeclaredField("running");
			running.setAccessible(true);
			// The null target works because running is a static field.
			running.set(null, Boolean.FALSE);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		sleep(200);
		synchronized (game) {
			screen = Image.createImage(240, 320).getGraphics();
		}
	}

	/** 从第 stage 关开始新游戏（已激活，开场之后） */
	static void newGame(int stage) {
		begin();
		SplashScreen.isLogin = true;
		Game.prepareGame();
		Loader.init();
		Loader.update();
		Loader.update();
		if (stage > 0) {
			// Later stages assume the opening is done: flag 44 is what the opening leaves set, and
			// stats are recalculated to match.
			Game.flagTable[44] = 1;
			Game.player.recalcStats((byte) 0);
		}
		Game.enterStage(stage);
		// Stage 0 needs 25 frames to play out its scripted opening.
		frames(stage == 0 ? 25 : 1);
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** 打倒全部敌人，直到进入下一关 */
	static void clearStage() {
		for (int i = 1; i < Game.actors.length; i++) {
			if (Game.actors[i] instanceof Enemy) {
				Game.actors[i].onHit(Game.player, 1000);
			}
		}
		short[] params = Game.stage.params;
		// The next stage shows as a new params array; it waits at most 100 frames.
		for (int i = 0; i < 100 && Game.stage.params == params; i++) {
			frames(1);
		}
	}

	static void frames(int n) {
		synchronized (game) {
			for (int i = 0; i < n; i++) {
				game.tick();
				game.paint(screen);
			}
		}
	}

	static void down(int keyCode) {
		game.keyPressed(keyCode);
		frames(1);
	}

	static void up(int keyCode) {
		game.keyReleased(keyCode);
		frames(1);
	}

	static void press(int keyCode) {
		down(keyCode);
		up(keyCode);
	}

	static Object get(Class c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static <T extends Actor> T first(Class<T> c) {
		for (int i = 0; i < Game.actors.length; i++) {
			if (c.isInstance(Game.actors[i])) {
				return c.cast(Game.actors[i]);
			}
		}
		return null;
	}
}
