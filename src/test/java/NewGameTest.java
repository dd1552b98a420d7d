/*
 * One end-to-end run: from the menu's first item it goes through loading (state 2), the skippable
 * story and the opening (state 8) into play (state 4). It then goes on to game over (state 5) and
 * back to the menu (state 1).
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest {
	// 开始游戏：载入画面、剧情（0 键跳过）、开场后进入第一关；打倒敌人进入下一关；死亡后游戏结束回到菜单
	@Test
	public void loaderStoryStagesAndGameOver() throws Exception {
		// Fails unless the game runs in the emulator or the device check is off.
		assertTrue(Game.isEmulator() || !Game.deviceCheck);
		MenuTest.menuAt(0);
		for (int i = 0; i < 10 && Game.state == 1; i++) {
			Play.frames(1);
		}
		assertEquals(2, Game.state);
		Play.frames(5);
		assertTrue((Integer) Play.get(MenuScreen.class, null, "storyOffset") > 0);
		Play.press('0');
		assertEquals(8, Game.state);
		Play.frames(25);
		assertEquals(4, Game.state);
		assertTrue(Game.player.hasFlag(16));
		SplashScreen.isLogin = true;
		Play.clearStage();
		assertEquals(1, Game.stage.params[34]);
		Play.frames(1);
		Game.player.onHit(Play.first(Enemy.class), 5000);
		for (int i = 0; i < 40 && Game.state == 4; i++) {
			Play.frames(1);
		}
		assertEquals(5, Game.state);
		Play.frames(60);
		assertEquals(1, Game.state);
	}
}
