/*
 * Drives whole games through Play to check achievement unlocks, their rewards and the running
 * counters behind them.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class AchievementTest {
	// 30 秒内过关：争分夺秒达成，画面上显示，得到称号装备；新游戏不再显示它
	@Test
	public void fastClear() {
		Play.newGame(0);
		Play.clearStage();
		// After stage 0 is cleared the next stage is loaded. Stage 1 is the stage with params[34]
		// set.
		assertEquals(1, Game.stage.params[34]);
		assertTrue(Game.player.enabledSlots[3]);
		assertTrue(Game.player.cooldowns[2] <= 30);
		assertEquals(new Integer(3), FrameManager.rewards.elementAt(0));
		boolean title = false;
		for (java.util.Enumeration e = Game.player.equipped.elements(); e.hasMoreElements();) {
			title |= ((Item) e.nextElement()).getKind() == 80;
		}
		assertTrue(title);
		Game.prepareGame();
		assertTrue(FrameManager.rewards.isEmpty());
	}

	// 游戏时间累计到 25 分钟得奖励，奖励只给一次
	@Test
	public void playTime() {
		Play.newGame(1);
		PlayerState p = Game.player;
		int points = p.stats[33];
		// cooldowns[0] sits 10 below 1,500,000, which is 25 minutes in milliseconds. One 80 ms
		// frame crosses that mark.
		p.cooldowns[0] = 1500000 - 10;
		Game.frameDelta = 80;
		Play.frames(1);
		assertTrue(p.enabledSlots[0]);
		assertEquals(points + 2, p.stats[33]);
		// A second unlock of achievement 0 returns false and leaves the points unchanged.
		assertFalse(Achievements.unlock(p, (byte) 0));
		assertEquals(points + 2, p.stats[33]);
	}

	// 连击数与最高伤害的记录
	@Test
	public void streakAndDamage() {
		Play.newGame(1);
		PlayerState p = Game.player;
		Enemy e = Play.first(Enemy.class);
		e.setPosition((short) (p.attrs[8] + 10), p.attrs[9]);
		e.setAction((short) 23);
		// Presses '5' up to 30 times, stopping once cooldowns[1] becomes non-zero.
		for (int i = 0; i < 30 && p.cooldowns[1] == 0; i++) {
			Play.press('5');
		}
		assertTrue(p.cooldowns[1] >= 1);
		assertTrue(p.cooldowns[4] > 0);
	}
}
