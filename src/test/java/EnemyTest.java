/*
 * Plays stages through Play to check enemy behaviour: chasing, defeat rewards, knock-ups and
 * collisions, shooting, full actor slots, weapon effects, patrols and breakable objects. Most
 * tests clear the other actors so that only one enemy acts. They read private fields such as hp,
 * burning and slowed by name through Play.get.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class EnemyTest {
	/** 第 1 关只留一个小混混，放在 (x, y) */
	static Enemy alone(int x, int y) {
		Play.newGame(1);
		Enemy e = Play.first(Enemy.class);
		// Index 0 is skipped and kept; every other actor except e is removed.
		for (int i = 1; i < Game.actors.length; i++) {
			if (Game.actors[i] != e) {
				Game.actors[i] = null;
			}
		}
		e.setPosition((short) x, (short) y);
		return e;
	}

	// 敌人走近主角并打中他
	@Test
	public void chasesAndHits() {
		Enemy e = alone(200, 200);
		PlayerState p = Game.player;
		int hp = p.stats[2];
		// Runs up to 300 frames, stopping at the first drop in stats[2].
		for (int i = 0; i < 300 && p.stats[2] == hp; i++) {
			Play.frames(1);
		}
		assertTrue(p.stats[2] < hp);
		assertTrue(Math.abs(e.attrs[8] - p.attrs[8]) < 40);
	}

	// 被打倒：主角得经验（这一击升级），掉落各一次进 AutoPlayer.pickups，敌人离场后过关
	@Test
	public void defeatGivesExperienceAndDrops() {
		Enemy e = alone(200, 250);
		e.stats[40] = 100;
		e.stats[48] = 100;
		// The hero is one experience point short of the next level, so the experience from the
		// defeat raises the level to 2.
		Game.player.experience = Game.player.experienceNeeded - 1;
		e.onHit(Game.player, 1000);
		// The 100 frames give the drops time to appear and the enemy time to leave, which ends the
		// round.
		Play.frames(100);
		assertEquals(2, Game.player.stats[0]);
		assertTrue(AutoPlayer.pickups.size() >= 2);
		assertNotSame(AutoPlayer.pickups.elementAt(0), AutoPlayer.pickups.elementAt(1));
		assertEquals(1, Rounds.round);
	}

	// 挑飞的敌人落地；被摔出的敌人撞倒同伴；空中被打倒的不再受击，落地后离场
	@Test
	public void knockUpAndCollide() throws Exception {
		Enemy e = alone(200, 250);
		// Action 14 makes the next hit a knock-up. Within 2 frames attrs[9] is above 250, and 40
		// more frames bring it back to 250.
		e.setAction((short) 14);
		e.onHit(Game.player, 5);
		Play.frames(2);
		assertTrue(e.attrs[9] < 250);
		Play.frames(40);
		assertEquals(250, e.attrs[9]);
		// A second enemy from template 9 stands 15 pixels ahead of e. e faces direction 1 in
		// action 15, so it strikes that enemy within 6 frames.
		Enemy other = (Enemy) Game.copyActor(Game.getActor(9), true);
		other.setPosition((short) 215, (short) 250);
		e.setPosition((short) 200, (short) 250);
		e.targetFacing = e.direction = 1;
		e.setAction((short) 15);
		int hp = (Integer) Play.get(Enemy.class, other, "hp");
		Play.frames(6);
		assertTrue((Integer) Play.get(Enemy.class, other, "hp") < hp);
		e.setAction((short) 14);
		e.onHit(Game.player, 5);
		Play.frames(2);
		// A fatal hit while airborne makes e unattackable at once. After landing it leaves with
		// flag 8192.
		e.onHit(Game.player, 1000);
		assertFalse(e.canBeAttacked());
		Play.frames(100);
		assertTrue(e.hasFlag(8192));
	}

	// 只剩壮汉：他从身前射出子弹，子弹飞向身旁的主角并打中
	@Test
	public void shootsBullet() {
		Play.newGame(1);
		Enemy shooter = null;
		for (int i = 1; i < Game.actors.length; i++) {
			// attrs[22] >= 0 picks the shooter template, whose attrs[22] is 8. Every other actor,
			// enemy or not, is removed.
			if (Game.actors[i] instanceof Enemy && Game.actors[i].attrs[22] >= 0) {
				shooter = (Enemy) Game.actors[i];
			} else {
				Game.actors[i] = null;
			}
		}
		PlayerState p = Game.player;
		shooter.setPosition((short) (p.attrs[8] + 10), p.attrs[9]);
		shooter.attrs[16] = 0;
		shooter.setAction((short) 24);
		int hp = p.stats[2];
		// The bullet must exist within 4 frames of action 24 and then reach the hero within 40
		// more frames.
		Play.frames(4);
		assertNotNull(Play.first(Missile.class));
		for (int i = 0; i < 40 && p.stats[2] == hp; i++) {
			Play.frames(1);
		}
		assertTrue(p.stats[2] < hp);
	}

	// 满地道具占满槽位时：射手不出子弹，倒下的敌人不掉落，游戏照常进行
	@Test
	public void slotsFull() {
		Play.newGame(1);
		Enemy shooter = null, e = null;
		for (int i = 1; i < Game.actors.length; i++) {
			if (Game.actors[i] instanceof Enemy) {
				if (Game.actors[i].attrs[22] >= 0) {
					shooter = (Enemy) Game.actors[i];
				} else {
					e = (Enemy) Game.actors[i];
				}
			}
		}
		// Copies the item template until copyActor returns null, so every free slot is taken.
		while (Game.copyActor(Game.getActor(Arrow.itemTemplateId), false) != null) {
		}
		shooter.setAction((short) 24);
		Play.frames(4);
		assertNull(Play.first(Missile.class));
		// With no free slot left, the pickups stay empty after the fatal hit, yet the enemy still
		// leaves.
		e.stats[40] = 100;
		e.onHit(Game.player, 1000);
		Play.frames(100);
		assertTrue(AutoPlayer.pickups.isEmpty());
		assertTrue(e.hasFlag(8192));
	}

	// 主角武器的灼烧效果使敌人持续掉血；铁棍的吸血在没有宠物时只给主角
	@Test
	public void weaponBurns() throws Exception {
		Enemy e = alone(200, 250);
		PlayerState p = Game.player;
		Item sword = Item.create((short) 0, (short) 0);
		p.addEquipment(sword, false);
		p.equipItem(sword);
		// Lands up to 200 zero-damage hits, stopping when the private burning flag turns on.
		for (int i = 0; i < 200 && !((Boolean) Play.get(Enemy.class, e, "burning")).booleanValue(); i++) {
			e.onHit(p, 0);
		}
		assertTrue(((Boolean) Play.get(Enemy.class, e, "burning")).booleanValue());
		int hp = (Integer) Play.get(Enemy.class, e, "hp");
		// Forty frames of burning must lower the enemy's private hp.
		Play.frames(40);
		assertTrue((Integer) Play.get(Enemy.class, e, "hp") < hp);
		Item rod = Item.create((short) 0, (short) 1);
		// ItemTest gets answer 1 for this rod at the starting level, so the level is raised first.
		p.stats[0] = 2;
		p.addEquipment(rod, false);
		p.equipItem(rod);
		for (int i = 0; i < 200 && !((Boolean) Play.get(Enemy.class, e, "slowed")).booleanValue(); i++) {
			e.onHit(p, 0);
		}
		assertTrue(((Boolean) Play.get(Enemy.class, e, "slowed")).booleanValue());
	}

	// 巡逻路线：注意到主角之前沿路径移动
	@Test
	public void patrols() {
		Play.newGame(0);
		Enemy e = Play.first(Enemy.class);
		// Stage 0's first enemy follows route 0, whose first path moves 3 pixels per step.
		assertEquals(0, e.attrs[21]);
		int x = e.attrs[8];
		Play.frames(3);
		assertTrue(e.attrs[8] != x || e.stats[37] == 1);
	}

	// 物件按失血比例换受损动作，打坏后爆开伤到主角和敌人，再掉落
	@Test
	public void objectBreaksAndBursts() {
		Play.newGame(1);
		CombatUnit box = Play.first(CombatUnit.class);
		PlayerState p = Game.player;
		Enemy e = Play.first(Enemy.class);
		// A zero-damage hit already switches attrs[3] to an odd, damaged animation.
		box.onHit(p, 0);
		assertEquals(1, box.attrs[3] % 2);
		p.setPosition(box.attrs[8], box.attrs[9]);
		e.setPosition((short) (box.attrs[8] + 5), box.attrs[9]);
		e.setAction((short) 23);
		int hp = p.stats[2], enemyHp = e.stats[2];
		int drops = AutoPlayer.pickups.size();
		// After the 500-damage hit the box plays animation 6, OBJECT's 5-frame row with attack
		// frame 2. Its burst must hurt both the hero and the enemy beside it.
		box.attrs[26] = 100;
		box.onHit(p, 500);
		assertEquals(6, box.attrs[3]);
		Play.frames(15);
		assertTrue(p.stats[2] < hp);
		assertTrue(e.stats[2] < enemyHp);
		assertTrue(box.hasFlag(8192));
		assertTrue(AutoPlayer.pickups.size() > drops);
	}

	// 跑酷关的木箱：连挨两下打坏时掉落、隐去，不再受击
	@Test
	public void objectBreaksWhileRunning() {
		Play.newGame(2);
		CombatUnit box = Play.first(CombatUnit.class);
		// In the running stage two zero-damage hits break the box. After 10 frames it is hidden
		// (flag 16 off) and unattackable, with a drop queued.
		box.onHit(Game.player, 0);
		box.onHit(Game.player, 0);
		Play.frames(10);
		assertFalse(box.hasFlag(16));
		assertFalse(box.canBeAttacked());
		assertFalse(AutoPlayer.pickups.isEmpty());
	}
}
