/*
 * Player-control tests. Each starts a fresh game and drives keys and frames through Play.
 * Assertions read the action code in attrs[3], x in attrs[8], stats and static PlayerState flags.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayerTest {
	// 方向键行走（受地图阻挡），从站立连按两下右键奔跑，松键几拍后停下
	@Test
	public void walkAndRun() {
		Play.newGame(1);
		PlayerState p = Game.player;
		int x = p.attrs[8];
		Play.down(-4);
		Play.frames(5);
		// Walking is action 1; standing, after two idle frames, is action 0.
		assertEquals(1, p.attrs[3]);
		assertTrue(p.attrs[8] > x + 10);
		Play.up(-4);
		Play.frames(2);
		assertEquals(0, p.attrs[3]);
		// A full press followed by a held press forms the double tap that starts the run (action
		// 2).
		Play.press(-4);
		Play.down(-4);
		Play.frames(10);
		assertEquals(2, p.attrs[3]);
		Play.up(-4);
		Play.frames(8);
		assertEquals(0, p.attrs[3]);
		// At x 2, moving left with -3 must not push x below 0.
		p.setPosition((short) 2, (short) 250);
		Play.down(-3);
		Play.frames(3);
		assertTrue(p.attrs[8] >= 0);
		Play.up(-3);
	}

	// 走进木箱：木箱不被抓住，游戏照常进行
	@Test
	public void walkIntoCrate() {
		Play.newGame(1);
		PlayerState p = Game.player;
		CombatUnit box = Play.first(CombatUnit.class);
		p.setPosition((short) (box.attrs[8] - 40), box.attrs[9]);
		Play.down(-4);
		Play.frames(20);
		Play.up(-4);
		assertEquals(0, box.attrs[3]);
		// targetIndex -1 shows the player did not latch onto the crate.
		assertEquals(-1, p.targetIndex);
	}

	// 5 键连招 5-6-7，攻击帧消耗体力
	@Test
	public void comboCostsStamina() {
		Play.newGame(1);
		PlayerState p = Game.player;
		int stamina = p.stats[4];
		Play.press('5');
		assertEquals(5, p.attrs[3]);
		Play.press('5');
		// A combo step starts only when the current one ends, so each wait polls up to 10 frames.
		for (int i = 0; i < 10 && p.attrs[3] == 5; i++) {
			Play.frames(1);
		}
		assertEquals(6, p.attrs[3]);
		Play.press('5');
		for (int i = 0; i < 10 && p.attrs[3] == 6; i++) {
			Play.frames(1);
		}
		assertEquals(7, p.attrs[3]);
		assertTrue(p.stats[4] < stamina);
	}

	// 1 键技能有冷却，9 键技能未学会什么也不做，3 键技能按住持续、松开结束
	@Test
	public void skills() {
		Play.newGame(1);
		PlayerState p = Game.player;
		Play.press('1');
		assertEquals(11, p.attrs[3]);
		Play.frames(15);
		assertEquals(0, p.attrs[3]);
		int texts = Game.floatTexts.size();
		// During cooldown the press keeps action 0 and only adds a floating text.
		Play.press('1');
		assertEquals(0, p.attrs[3]);
		assertTrue(Game.floatTexts.size() > texts);
		Play.press('9');
		assertEquals(0, p.attrs[3]);
		Play.down('3');
		Play.frames(10);
		assertEquals(12, p.attrs[3]);
		Play.up('3');
		// Releasing 3 ends action 12, and action 8 follows within ten frames.
		for (int i = 0; i < 10 && p.attrs[3] == 12; i++) {
			Play.frames(1);
		}
		assertEquals(8, p.attrs[3]);
	}

	// 站在道具旁按 5 键拾取
	@Test
	public void pickUp() {
		Play.newGame(1);
		PlayerState p = Game.player;
		Arrow a = PetTest.drop(1, 0, p.attrs[8], p.attrs[9]);
		Play.press('5');
		assertEquals(19, p.attrs[3]);
		assertEquals(1, ((Item) p.inventory.get("1000")).props[2]);
		assertTrue(a.hasFlag(8192));
	}

	// 经验满时升级：属性上升，升级特效放完前游戏暂停
	@Test
	public void levelUp() {
		Play.newGame(1);
		PlayerState p = Game.player;
		int hp = p.stats[3];
		// Experience at the threshold raises the level on the next tick.
		p.experience = p.experienceNeeded;
		Play.frames(1);
		assertEquals(2, p.stats[0]);
		assertTrue(p.stats[3] > hp);
		assertTrue(Actor.paused);
		Play.frames(25);
		assertFalse(Actor.paused);
	}

	// 怒气满 100 后按 0 键变身，变身期间伤害加倍，怒气耗尽后还原
	@Test
	public void transformation() {
		Play.newGame(1);
		PlayerState p = Game.player;
		for (int i = 1; i < Game.actors.length; i++) {
			if (Game.actors[i] instanceof Enemy) {
				Game.actors[i].stats[28] = Game.actors[i].stats[33] = 0;
			}
		}
		PlayerState.transformGauge = 100;
		Play.press('0');
		Play.frames(1);
		assertEquals(43, p.attrs[3]);
		Play.frames(20);
		// attrs[6] is 1 while transformed and returns to 0 afterwards.
		assertEquals(1, p.attrs[6]);
		assertFalse(PlayerState.isOriginalForm);
		// Waits up to 300 frames for isOriginalForm, then 20 more before checking attrs[6].
		for (int i = 0; i < 300 && !PlayerState.isOriginalForm; i++) {
			Play.frames(1);
		}
		Play.frames(20);
		assertEquals(0, p.attrs[6]);
	}

	// 怒气未满时按 0 键不算数，怒气满了也不会自己变身
	@Test
	public void transformKeyNeedsFullGauge() {
		Play.newGame(1);
		PlayerState.transformGauge = 90;
		Play.press('0');
		PlayerState.transformGauge = 100;
		// The gauge is full for two frames, but the key was pressed while it was 90, so no
		// transformation may happen.
		Play.frames(2);
		assertTrue(PlayerState.isOriginalForm);
	}

	// 跑酷关：自动向右跑，一路打到木箱，跑满圈数后过关
	@Test
	public void runningStage() {
		Play.newGame(2);
		PlayerState p = Game.player;
		assertTrue(PlayerState.inBattleMode);
		int x = p.attrs[8];
		Play.frames(20);
		assertTrue(p.attrs[8] > x);
		// The running stage ends by returning to the menu (state 1); 5000 frames bound the wait.
		for (int i = 0; i < 5000 && Game.state == 4; i++) {
			Play.frames(1);
		}
		assertEquals(1, Game.state);
		assertTrue(Play.first(CombatUnit.class).stats[2] < 30);
	}

	// 开场：脚本按键带主角走进场，结束后交还按键，此后主角会死
	@Test
	public void scriptedOpening() {
		Play.begin();
		Game.prepareGame();
		Game.enterStage(0);
		// Stage 0 starts in state 8 with staging on. After 25 frames control returns in state 4
		// and flag 44 is set.
		assertEquals(8, Game.state);
		assertTrue(Game.player.isStaging);
		int x = Game.player.attrs[8];
		Play.frames(25);
		assertEquals(4, Game.state);
		assertFalse(Game.player.isStaging);
		assertTrue(Game.player.attrs[8] > x + 30);
		assertEquals(1, Game.flagTable[44]);
	}
}
