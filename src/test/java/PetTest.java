/*
 * Pet tests. drop places an item actor, and withPet starts stage 1 and has the player pick up an
 * egg at his feet. Each test then checks how the resulting pet follows, fights, levels, collects
 * items and uses supplies.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PetTest {
	/**
	 * Clones the item template, places it at x, y, stores kind and index in stats 14 and 15, and
	 * queues it in AutoPlayer.pickups.
	 */
	static Arrow drop(int kind, int index, int x, int y) {
		Arrow a = (Arrow) Game.copyActor(Game.getActor(Arrow.itemTemplateId), false);
		a.setPosition((short) x, (short) y);
		a.stats[14] = (short) kind;
		a.stats[15] = (short) index;
		AutoPlayer.pickups.addElement(a);
		return a;
	}

	/** 第 1 关，主角拾取宠物蛋得到宠物 */
	static AutoPlayer withPet() {
		Play.newGame(1);
		PlayerState p = Game.player;
		drop(1, 46, p.attrs[8], p.attrs[9]);
		// The ten frames after the press give the pick-up time to complete before p.pet is read.
		Play.press('5');
		Play.frames(10);
		return p.pet;
	}

	// 宠物蛋：加入宠物栏、放到场上；离主角太远时瞬移回来；下一关仍跟着
	@Test
	public void eggGivesPetThatFollows() {
		AutoPlayer pet = withPet();
		PlayerState p = Game.player;
		assertNotNull(pet);
		assertEquals(1, p.companions.size());
		assertEquals(pet, Game.actors[pet.attrs[1]]);
		assertEquals(pet.petId, Game.flagTable[6]);
		// 340 units out; three frames later the pet must be under 40 units from the player.
		pet.setPosition((short) (p.attrs[8] + 340), p.attrs[9]);
		Play.frames(3);
		assertTrue(Math.abs(pet.attrs[8] - p.attrs[8]) < 40);
		Game.enterStage(2);
		assertEquals(pet, Game.actors[pet.attrs[1]]);
		assertTrue(pet.hasFlag(16));
	}

	/** 主角连续出招，直到宠物进入 from～to 的状态 */
	static boolean petReaches(AutoPlayer pet, int from, int to) {
		// Re-issues action 5 every frame, so the player keeps attacking for up to 60 frames.
		// Returns false if the pet's action code in attrs[3] never enters from..to.
		for (int i = 0; i < 60; i++) {
			Game.player.setAction((short) 5);
			Play.frames(1);
			if (pet.attrs[3] >= from && pet.attrs[3] <= to) {
				return true;
			}
		}
		return false;
	}

	// 主角攻击时宠物去打敌人；再拾到宠物蛋学会武器技能，主角体力满时出手就闪到他身旁施展；敌人被打倒后宠物得经验并升级
	@Test
	public void fightsAndLevels() {
		AutoPlayer pet = withPet();
		PlayerState p = Game.player;
		Enemy e = Play.first(Enemy.class);
		e.setPosition((short) (p.attrs[8] + 60), p.attrs[9]);
		e.setAction((short) 23);
		assertTrue(petReaches(pet, 5, 7));
		Play.frames(20);
		drop(1, 46, p.attrs[8], p.attrs[9]);
		Play.press('5');
		// Copies the maximum in stats[5] into the current stamina stats[4], so the full-stamina
		// skill case applies.
		p.stats[4] = p.stats[5];
		assertTrue(petReaches(pet, 8, 12));
		e.onHit(p, 1000);
		Play.frames(3);
		assertTrue(pet.stats[15] > 0);
		// Sets experience (stats 15) to the threshold in stats 16, so the next frame raises the
		// pet's level in stats[0] to 2.
		pet.stats[15] = pet.stats[16];
		Play.frames(1);
		assertEquals(2, pet.stats[0]);
	}

	// 宠物捡起地上的道具交给主角
	@Test
	public void collectsForPlayer() {
		AutoPlayer pet = withPet();
		PlayerState p = Game.player;
		Arrow a = drop(2, 0, p.attrs[8] + 100, p.attrs[9] - 30);
		// Waits at most 80 frames for flag 8192, which marks a taken item, as pickUp in PlayerTest
		// also checks.
		for (int i = 0; i < 80 && !a.hasFlag(8192); i++) {
			Play.frames(1);
		}
		assertTrue(a.hasFlag(8192));
		assertNotNull(p.inventory.get("2000"));
	}

	// 装上“补给”技能后，主角生命低于一半时宠物替他用药
	@Test
	public void usesSupplyWhenPlayerLow() {
		AutoPlayer pet = withPet();
		PlayerState p = Game.player;
		drop(1, 44, p.attrs[8], p.attrs[9]);
		Play.press('5');
		assertEquals(50, pet.stats[35]);
		p.addItem(Item.create((short) 1, (short) 0), false);
		// One third of maximum HP, e.g. 100 of 300, is below half. The item added just before is
		// what the pet spends, so key 1000 leaves the inventory.
		p.stats[2] = (short) (p.stats[3] / 3);
		int hp = p.stats[2];
		Play.frames(1);
		assertTrue(p.stats[2] > hp);
		assertNull(p.inventory.get("1000"));
	}
}
