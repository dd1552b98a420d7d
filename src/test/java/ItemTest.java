/*
 * Checks PlayerState item handling in a fresh stage 1 game: stacking and using consumables,
 * equipping with its answer codes and stat preview, and card totals.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ItemTest {
	// 相同物品叠放计数，用药的四种回答
	@Test
	public void stackAndUse() {
		Play.newGame(1);
		PlayerState p = Game.player;
		Item potion = Item.create((short) 1, (short) 0);
		p.addItem(potion, true);
		p.addItem(Item.create((short) 1, (short) 0), true);
		assertEquals(2, potion.props[2]);
		// The answer is 3 at full stats[2]. At 10 the potion answers 0, restores 50 to reach 60
		// and leaves one in the stack.
		assertEquals(3, p.useItem(potion));
		p.stats[2] = 10;
		assertEquals(0, p.useItem(potion));
		assertEquals(60, p.stats[2]);
		assertEquals(1, potion.props[2]);
		Item drink = Item.create((short) 1, (short) 2);
		p.addItem(drink, false);
		// The drink answers 2, and an item that was never added answers 1.
		assertEquals(2, p.useItem(drink));
		assertEquals(1, p.useItem(Item.create((short) 1, (short) 4)));
		assertTrue(p.dropItem(potion, 1));
		// Dropping the last potion removes its "1000" key outright.
		assertNull(p.inventory.get("1000"));
	}

	// 穿装备改变属性：同栏换下旧装备，等级不够、已穿上各有回答；试穿只算出变化
	@Test
	public void equipment() {
		Play.newGame(1);
		PlayerState p = Game.player;
		int attack = p.stats[6];
		Item sword = Item.create((short) 0, (short) 0), knuckle = Item.create((short) 0, (short) 2), bar = Item.create((short) 0, (short) 1);
		p.addEquipment(sword, false);
		p.addEquipment(knuckle, false);
		p.addEquipment(bar, false);
		assertEquals(0, p.equipItem(sword));
		assertTrue(p.stats[6] > attack);
		// Answers are 0 for equipped, 3 for already worn and 1 for the bar at the starting level.
		// The knuckle takes the sword's place, which clears sword.props[6].
		assertEquals(3, p.equipItem(sword));
		assertEquals(1, p.equipItem(bar));
		assertEquals(0, p.equipItem(knuckle));
		assertEquals(0, sword.props[6]);
		assertEquals(knuckle.getId(), p.stats[22]);
		Item shoes = Item.create((short) 0, (short) 5);
		p.addEquipment(shoes, false);
		short speed = p.statTotals[7];
		p.previewEquip(shoes);
		// previewEquip only reports the change, 2, in HudBar.statDelta and leaves statTotals[7] as
		// it was.
		assertEquals(2, HudBar.statDelta);
		assertEquals(speed, p.statTotals[7]);
		assertTrue(p.removeEquipment(shoes, 1));
		assertNull(p.equipped.get(String.valueOf(shoes.getId())));
	}

	// 卡片累计数量
	@Test
	public void cards() {
		Play.newGame(1);
		MenuScreen.accumulateCard(Item.create((short) 2, (short) 1), 2);
		MenuScreen.accumulateCard(Item.create((short) 2, (short) 1), 3);
		// Counts add up: 2 + 3 gives props[2] 5 under key "2001".
		assertEquals(5, ((Item) MenuScreen.pendingCards.get("2001")).props[2]);
	}
}
