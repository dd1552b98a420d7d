/*
 * The canvas and frame loop that drive the program. run calls tick and then repaints; both are
 * synchronized on the canvas, so logic and painting never overlap. tick and draw branch on state:
 * splash, menu, story, purchase, play or exit. In play, actor slots are rebuilt, every actor is
 * updated and its animation advanced, stage end is checked, and the camera follows its target.
 * Stage flow runs from enterStage through spawn to checkStageEnd, which starts a new round or
 * moves to the next stage.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 运行一切的画布与帧循环。
 * 状态：0 标志与激活，1 主菜单，2 剧情，3 购买激活，4 游戏中，5 死亡，8 脚本按键，100 退出画面。
 */
public final class Game extends Canvas implements Runnable {
	/** 关卡参数：34 为 1 时分轮进行 */
	static final class Stage {
		/**
		 * Filled by enterStage: [0] and [1] build the map, [33] is 1 for the flag-counted stage,
		 * [34] marks round stages, and [35] is the round count.
		 */
		short[] params;
	}

	public static Game canvas;
	public static int state, mode, currentView;
	public static boolean deviceCheck = false;
	public static boolean lockFlag, battleActive, playerHit, showMessage;
	public static String message;
	public static String[] pageLines;
	public static final String[] helpText = { "方向键或2、4、6、8移动，连按两下左右奔跑。\n5键攻击，连按可打出三段连招，站在道具旁按5键拾取。\n1、3、7、9键释放技能，3键按住不放持续攻击。\n0键变身：怒气满100后按0键变身，伤害加倍。\n打倒全部敌人即可过关。" };
	public static final String[] aboutText = { "千叶神话\n千叶高中的争霸赛上，东辰要连续两年夺冠，而狂龙为首的扳手帮正在图谋破坏。\n带着你的宠物，打倒所有挑战者吧！" };
	public static MapData map;
	public static Stage stage = new Stage();
	/**
	 * flagTable[6] holds the pet id, where -1 means no pet; [52] counts progress on stages whose
	 * [33] is 1.
	 */
	public static int[] flagTable = new int[64];
	public static PlayerState player;
	/**
	 * Slot 0 always holds the player; the pet keeps its slot across stages.
	 */
	public static Actor[] actors = new Actor[48];
	public static int[] activeIds = new int[48], enemyIndices = new int[48], objectIndices = new int[48];
	public static int activeCount, enemyCount, objectCount;
	public static Painter[] spriteSets;
	public static Actor[] templates;
	public static int cameraX, cameraY;
	public static short[] viewRect = new short[4];
	public static Vector floatTexts = new Vector();
	/**
	 * frameLength works out to 1000 / 80 = 12 ticks per second.
	 */
	public static long frameMillis = 80, frameLength = 1000 / frameMillis;
	public static int frameDelta;
	public static Image powerImage, dialogCover;
	private static Actor followed;
	private static int followSpeed, shake, timer, stageNumber, stageTicks, pendingStage, clearTicks;
	private static boolean running = true, suspended;

	public Game() {
		setFullScreenMode(true);
		canvas = this;
		new SplashScreen(getWidth(), getHeight()).start(true, true, false, CMIDlet.instance);
		SplashScreen.setKeys(0, 0, 0, 0);
		SplashScreen.setMenuItems(MenuScreen.menuItems, 2);
		new Thread(this).start();
	}

	public void run() {
		long last = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			frameDelta = (int) (now - last);
			last = now;
			if (!suspended) {
				synchronized (this) {
					tick();
				}
				repaint();
				serviceRepaints();
			}
			try {
				// Example: if a frame took 30 ms, the thread sleeps 50 ms; if it took 75 ms, the
				// 10 ms floor applies.
				Thread.sleep(Math.max(10, frameMillis - (System.currentTimeMillis() - now)));
			} catch (InterruptedException e) {
			}
		}
	}

	public void hideNotify() {
		suspended = true;
	}

	public void showNotify() {
		suspended = false;
	}

	static void quit() {
		running = false;
		if (CMIDlet.instance != null) {
			CMIDlet.instance.destroyApp(true);
		}
	}

	/** 设备键码换成本作的键码：1～4 上下左右，5 确定，6、7 左右软键，其余不变 */
	private static int gameKey(int keyCode) {
		// Device codes -1 to -7 become 1 to 7; positive codes such as digit keys pass through
		// unchanged.
		return keyCode < 0 && keyCode >= -7 ? -keyCode : keyCode;
	}

	protected void keyPressed(int keyCode) {
		int key = gameKey(keyCode);
		// Screens handled by SplashScreen also get the key directly.
		if (state == 0 || state == 3 || state == 100 || currentView != 0) {
			SplashScreen.setCurrentKey(key);
		}
		// lastQueued is the mask of held keys: a press sets its bit, a release clears it, and each
		// new mask is queued.
		KeyInput.lastQueued |= KeyInput.keyCodeToMask(key);
		KeyInput.queueKey(KeyInput.lastQueued);
	}

	protected void keyReleased(int keyCode) {
		KeyInput.lastQueued &= ~KeyInput.keyCodeToMask(gameKey(keyCode));
		KeyInput.queueKey(KeyInput.lastQueued);
	}

	public static void setState(int s) {
		// Script state 8 without active commands falls back to play: staging ends, flagTable[44]
		// is set and stats are recalculated.
		if (s == 8 && !KeyInput.commandsActive) {
			s = 4;
			if (player.isStaging) {
				player.setStaging(false);
			}
			flagTable[44] = 1;
			player.recalcStats((byte) 0);
		}
		if (s == 1 && state != 1) {
			MenuScreen.enterMenu();
			MenuScreen.resetMenu();
		}
		// timer restarts only on a real change of state.
		if (s != state) {
			timer = 0;
		}
		state = s;
		mode = s == 8 ? 4 : s;
	}

	public static boolean isEmulator() {
		String platform = System.getProperty("microedition.platform");
		return platform == null || platform.toLowerCase().indexOf("emulator") >= 0;
	}

	public static void clearScreen(Graphics g, int color) {
		g.setClip(0, 0, 240, 320);
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}

	/** 新游戏：主角、旗标与宠物都重新开始（轮次与地上的道具由 enterStage 重置） */
	public static void prepareGame() {
		if (spriteSets == null) {
			spriteSets = new Painter[76];
			for (int i = 0; i < spriteSets.length; i++) {
				// Only painters 0 to 8 are distinct; indices 9 to 75 share painter 0.
				spriteSets[i] = i < 9 ? new Painter(i) : spriteSets[0];
			}
			templates = new Actor[MapData.templates.length];
			for (int i = 0; i < templates.length; i++) {
				// Templates are built once and reused by later games, each expanded to 60 values.
				templates[i] = newActor(MapData.expand(MapData.templates[i], 60));
			}
		}
		flagTable = new int[64];
		flagTable[6] = -1;
		FrameManager.rewards.removeAllElements();
		AutoPlayer.instances.clear();
		actors = new Actor[actors.length];
		player = new PlayerState();
		actors[0] = player;
		player.loadValues(MapData.expand(MapData.templates[0], 60));
		// 24 is flags 8 and 16, so the player is shown and takes part.
		player.setFlag(24);
	}

	private static Actor newActor(short[] values) {
		Actor a;
		switch (values[0]) {
		case 1: a = new AutoPlayer(); break;
		case 2: a = new Enemy(); break;
		case 3: a = new CombatUnit(); break;
		case 4: a = new Arrow(); break;
		default: a = new Missile();
		}
		a.attrs = values;
		return a;
	}

	public static Actor getActor(int id) {
		return id >= 0 && id < templates.length ? templates[id] : null;
	}

	/** 模板的一份活的副本，放进空槽位；listed 时算作场上的敌人或物件（掉落的道具由掉落者放进 AutoPlayer.pickups） */
	public static Actor copyActor(Actor template, boolean listed) {
		// Copying the attrs leaves the template unchanged for later copies.
		short[] values = new short[template.attrs.length];
		System.arraycopy(template.attrs, 0, values, 0, values.length);
		Actor a = newActor(values);
		int slot = freeSlot();
		// Returns null when all 47 non-player slots are taken.
		if (slot < 0) {
			return null;
		}
		actors[slot] = a;
		// attrs[1] records the slot the copy occupies.
		values[1] = (short) slot;
		a.loadValues(values);
		a.setFlag(24);
		if (listed) {
			// Play rebuilds activeIds on each running tick from Enemy and CombatUnit slots only.
			activeIds[activeCount++] = slot;
		}
		return a;
	}

	public static int freeSlot() {
		for (int i = 1; i < actors.length; i++) {
			if (actors[i] == null) {
				return i;
			}
		}
		return -1;
	}

	/** 进入第 n 关；超过最后一关时回到主菜单。第 1 关起未激活时先要求激活 */
	public static void enterStage(int n) {
		if (n >= MapData.stages.length) {
			setState(1);
			return;
		}
		// Stage 1 and beyond wait in state 3; tick calls enterStage(pendingStage) once
		// SplashScreen reports a login.
		if (n > 0 && SplashScreen.businessFlag == 2 && !SplashScreen.isLogin) {
			pendingStage = n;
			SplashScreen.isLogoOver = false;
			SplashScreen.askPurchase();
			setState(3);
			return;
		}
		stageNumber = n;
		stage.params = MapData.expand(MapData.stages[n], 36);
		map = new MapData(stage.params[0], stage.params[1]);
		PlayerState.resetRequested = stage.params[33] == 0;
		for (int i = 1; i < actors.length; i++) {
			// Every slot except the pet's is cleared, so the pet carries over between stages.
			if (actors[i] != player.pet) {
				actors[i] = null;
			}
		}
		AutoPlayer.pickups.removeAllElements();
		floatTexts.removeAllElements();
		Rounds.round = 0;
		Rounds.levelBonus = 0;
		spawn(true);
		stageTicks = clearTicks = 0;
		Loader.save(n);
		// The pet is summoned again whenever one is recorded in flagTable[6].
		if (flagTable[6] != -1) {
			player.summonPet();
		}
		if (stage.params[33] == 1) {
			PlayerState.inBattleMode = true;
			PlayerState.battleSpeed = 6;
			battleActive = true;
			player.setAction((short) 44);
		}
		// Stage 0 opens with a command script in state 8.
		if (n == 0) {
			player.setStaging(true);
			KeyInput.loadCommands(new int[] { 6, 1, 16, 0 });
			setState(8);
		} else {
			setState(4);
		}
	}

	/** 按关卡数据放出角色；withPlayer 时主角站到起点 */
	private static void spawn(boolean withPlayer) {
		// The list is {template, x, y} triples; template 0 marks the player's start point.
		short[] list = MapData.spawns[stageNumber];
		Actor a;
		for (int i = 0; i < list.length; i += 3) {
			if (list[i] == 0) {
				if (withPlayer) {
					player.setPosition(list[i + 1], list[i + 2]);
					player.setAction((short) 0);
				}
			} else if ((a = copyActor(templates[list[i]], true)) != null) {
				a.setPosition(list[i + 1], list[i + 2]);
			}
		}
		// 120 is half the 240-pixel screen, so the player starts centred.
		setCamera(player.attrs[8] - 120, 0);
		follow(player, 15);
	}

	public static void setCamera(int x, int y) {
		// Example: on a 600-wide map, x 500 clamps to 360. On a map narrower than the screen, the
		// result becomes 0.
		cameraX = Math.max(0, Math.min(x, map.width() - 240));
		cameraY = Math.max(0, Math.min(y, map.height() - 320));
		viewRect[0] = (short) cameraX;
		viewRect[1] = (short) cameraY;
		viewRect[2] = (short) (cameraX + 240);
		viewRect[3] = (short) (cameraY + 320);
	}

	public static void follow(Actor actor, int speed) {
		followed = actor;
		followSpeed = speed;
	}

	/** 屏幕震动 amount 拍并振动 millis 毫秒 */
	public static void vibrate(int amount, int millis) {
		shake = amount;
		if (CMIDlet.instance != null) {
			Display.getDisplay(CMIDlet.instance).vibrate(millis);
		}
	}

	/** 一帧的逻辑 */
	public void tick() {
		KeyInput.update();
		switch (state) {
		case 0:
			SplashScreen.soundKeyPressed();
			if (SplashScreen.isLogoOver) {
				setState(1);
			}
			break;
		case 1:
			if (currentView != 0) {
				ExtraMenu.update();
			} else {
				MenuScreen.updateMenu();
			}
			break;
		case 2:
			MenuScreen.updateStory();
			break;
		case 3:
			SplashScreen.keyPressed();
			if (SplashScreen.isLogin) {
				enterStage(pendingStage);
			} else if (SplashScreen.isLogoOver) {
				setState(1);
			}
			break;
		case 4:
		case 5:
		case 8:
			play();
			break;
		case 100:
			ExtraMenu.update();
			break;
		}
	}

	private static void play() {
		// The death screen returns to the menu after 50 ticks or when key 0x40000 is pressed.
		if (state == 5 && (++timer > 50 || KeyInput.wasPressed(0x40000))) {
			setState(1);
			return;
		}
		if (showMessage && KeyInput.hasPressed()) {
			showMessage = false;
		}
		// Any key closes the message, and the stopped flag halts actors while the message is
		// shown.
		Actor.stopped = showMessage;
		if (state == 4 && KeyInput.wasPressed(16) && PlayerState.transformGauge >= 100) {
			PlayerState.transformReady = true;
		}
		if (player.pet == null && !player.companions.isEmpty()) {
			player.bindCompanion((AutoPlayer) player.companions.elements().nextElement());
			flagTable[6] = player.pet.petId;
		}
		if (!Actor.paused && !Actor.stopped) {
			// The counts restart and the index lists are rebuilt each running tick; departed
			// actors other than the pet free their slots.
			activeCount = enemyCount = objectCount = 0;
			for (int i = 1; i < actors.length; i++) {
				Actor a = actors[i];
				if (a != null && a.hasFlag(8192) && a != player.pet) {
					actors[i] = null;
				} else if (a instanceof Enemy || a instanceof CombatUnit) {
					activeIds[activeCount++] = i;
					if (a instanceof Enemy) {
						enemyIndices[enemyCount++] = i;
					} else {
						objectIndices[objectCount++] = i;
					}
				}
			}
			// All updates run before any animation advances, so each actor's update sees the frame
			// state from the previous tick.
			for (int i = 0; i < actors.length; i++) {
				if (actors[i] != null) {
					actors[i].update();
				}
			}
			for (int i = 0; i < actors.length; i++) {
				if (actors[i] != null) {
					actors[i].advanceFrame();
				}
			}
			stageTicks++;
			checkStageEnd();
		}
		if (followed != null) {
			// The camera moves at most followSpeed pixels per tick; with speed 15 and a gap of 40,
			// it moves 15.
			int dx = followed.attrs[8] - 120 - cameraX;
			setCamera(cameraX + Math.max(-followSpeed, Math.min(dx, followSpeed)), 0);
		}
	}

	/** 敌人全灭（跑酷关为 flagTable[52] 到 5）40 拍后过关：分轮关进入下一轮，否则报告用时并进入下一关 */
	private static void checkStageEnd() {
		if (state != 4) {
			return;
		}
		// Stages whose [33] is 1 clear when flagTable[52] reaches 5; others clear when no listed
		// enemy remains, which includes having none at all.
		boolean clear = stage.params[33] == 1 ? flagTable[52] == 5 : true;
		for (int i = 0; i < enemyCount && stage.params[33] == 0; i++) {
			if (!actors[enemyIndices[i]].hasFlag(8192)) {
				clear = false;
			}
		}
		// clearTicks must reach 40 in a row; while it is positive, drawPlay shows the clear
		// banner.
		if (!clear || ++clearTicks < 40) {
			return;
		}
		clearTicks = 0;
		// Example: with [35] = 3, rounds 0, 1 and 2 each respawn enemies, without moving the
		// player, before the stage ends.
		if (stage.params[34] == 1 && Rounds.round + 1 < stage.params[35]) {
			Rounds.round++;
			Rounds.levelBonus = (short) Rounds.round;
			spawn(false);
			return;
		}
		// Example: 750 ticks of 80 ms report 60 seconds.
		Achievements.addProgress((byte) 2, (int) (stageTicks * frameMillis / 1000));
		enterStage(stageNumber + 1);
	}

	protected void paint(Graphics g) {
		synchronized (this) {
			draw(g);
		}
	}

	private static void draw(Graphics g) {
		g.setClip(0, 0, 240, 320);
		switch (state) {
		case 0:
			SplashScreen.showLogo(g);
			break;
		case 1:
			if (currentView != 0) {
				ExtraMenu.paint(g);
			} else {
				MenuScreen.renderMenu(g);
			}
			break;
		case 2:
			MenuScreen.renderStory(g);
			break;
		case 3:
			SplashScreen.drawBox(g);
			break;
		case 100:
			ExtraMenu.paint(g);
			break;
		default:
			drawPlay(g);
		}
	}

	private static void drawPlay(Graphics g) {
		// shake-- alternates the offset: 3 gives +2, 2 gives -2, 1 gives +2, then the shake stops.
		int sx = shake > 0 ? (shake-- % 2) * 4 - 2 : 0;
		g.translate(sx, 0);
		map.draw(g, cameraX, cameraY);
		// Insertion sort by feet y, so actors lower on screen are drawn over those above.
		int[] order = new int[actors.length];
		int n = 0;
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] != null && actors[i].hasFlag(16) && !actors[i].hasFlag(8192)) {
				int j = n++;
				while (j > 0 && actors[order[j - 1]].attrs[9] > actors[i].attrs[9]) {
					order[j] = order[j - 1];
					j--;
				}
				order[j] = i;
			}
		}
		for (int i = 0; i < n; i++) {
			Actor a = actors[order[i]];
			a.render(g, a.attrs[8] - cameraX, a.attrs[9] - cameraY);
		}
		// The player is skipped by the loop once flag 8192 is set, so it is drawn here instead.
		if (player.hasFlag(8192)) {
			player.render(g, player.attrs[8] - cameraX, player.attrs[9] - cameraY);
		}
		Banner.drawAll(g);
		for (int i = floatTexts.size() - 1; i >= 0; i--) {
			if (!((FloatText) floatTexts.elementAt(i)).draw(g)) {
				floatTexts.removeElementAt(i);
			}
		}
		// The offset is undone before the HUD is drawn, so the HUD does not shake.
		g.translate(-sx, 0);
		// The red flash lasts one drawn frame.
		if (playerHit) {
			Util.fillTranslucentRect(g, 0, 0, 240, 320, 0x40ff0000);
			playerHit = false;
		}
		HudBar.fillPanel(g, 0, 0, 0, 240, 30, 60);
		Util.drawText(g, "Lv" + player.stats[0], 4, 2, Graphics.TOP | Graphics.LEFT, 0xffffff, -1);
		HudBar.bar(g, 50, 6, 100, player.stats[2], player.stats[3], 0xff3030);
		HudBar.bar(g, 50, 14, 100, player.stats[4], player.stats[5], 0x3080ff);
		HudBar.bar(g, 50, 22, 100, PlayerState.transformGauge, 100, 0xffa000);
		Util.drawText(g, (PlayerState.isOriginalForm ? "怒" : "变身") + PlayerState.transformGauge, 236, 2, Graphics.TOP | Graphics.RIGHT, 0xffa000, -1);
		if (player.pet != null) {
			AutoPlayer.drawPortrait(g, 0, null, 0, 0);
		}
		FrameManager.draw(g);
		if (showMessage) {
			HudBar.fillPanel(g, 0, 10, 130, 220, 60, 80);
			Util.drawParagraph(g, message, 0, new short[] { -1, 16, 136, 208, 56 }, Graphics.TOP | Graphics.LEFT, 0xffffff);
		}
		if (clearTicks > 0) {
			Util.drawText(g, "过关", 120, 160, Graphics.BOTTOM | Graphics.HCENTER, 0xffff40, 0);
		}
		if (state == 5) {
			Util.drawText(g, "游戏结束", 120, 160, Graphics.BOTTOM | Graphics.HCENTER, 0xff4040, 0);
		}
	}
}
