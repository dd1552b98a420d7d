/*
 * Save tests. load copies Continue: it prepares a game and runs the loader in mode 1 for four
 * updates. The resulting state shows whether a save was found: state 4 resumes a stage and state 2
 * starts the story.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest {
	static void load() {
		Game.prepareGame();
		Loader.mode = 1;
		Loader.init();
		for (int i = 0; i < 4; i++) {
			Loader.update();
		}
	}

	// 进入关卡时存档；继续游戏读出等级、物品、装备与成就，回到那一关
	@Test
	public void continuesWhereSaved() {
		Play.newGame(1);
		PlayerState p = Game.player;
		p.stats[0] = 3;
		p.addItem(Item.create((short) 1, (short) 0), false);
		Item sword = Item.create((short) 0, (short) 0);
		p.addEquipment(sword, false);
		p.equipItem(sword);
		p.enabledSlots[3] = true;
		// Entering stage 2 writes the save, so every change checked later must be made before this
		// call.
		Game.enterStage(2);
		load();
		p = Game.player;
		assertEquals(4, Game.state);
		assertEquals(1, Game.stage.params[33]);
		assertEquals(3, p.stats[0]);
		assertEquals(1, ((Item) p.inventory.get("1000")).props[2]);
		assertEquals(sword.getId(), p.stats[22]);
		assertTrue(p.enabledSlots[3]);
	}

	// 没有存档时“继续游戏”从剧情开始新游戏
	@Test
	public void withoutSaveStartsNewGame() throws Exception {
		Play.begin();
		try {
			// Errors are ignored because a missing store is exactly the case under test.
			RecordStore.deleteRecordStore("SAVE");
		} catch (Exception e) {
		}
		load();
		assertEquals(2, Game.state);
	}
}
