/** 地上的道具。stats[14] 类别（0 装备，1 物品，2 材料），stats[15] 表中序号；物品 40～61 是宠物技能。拾到的装备在该栏空着时穿上 */
public class Arrow extends Actor {
	/** 道具与光球的模板号 */
	public static final short itemTemplateId = 6, missileTemplateId = 7;

	/**
	 * Sixteen entries are needed because stats[14] and stats[15] hold the pickup's kind and table
	 * index.
	 */
	public void init() {
		stats = new short[16];
	}

	/** 是否够得着：横向 24、纵深 16 以内 */
	public final boolean inReach(Actor actor) {
		// Flag 8192 marks a pickup already taken, so it cannot be collected twice.
		return !hasFlag(8192) && Math.abs(actor.attrs[8] - attrs[8]) <= 24 && Math.abs(actor.attrs[9] - attrs[9]) <= 16;
	}

	public void onPickup(PlayerState player) {
		Item item = Item.create(stats[14], stats[15]);
		if (stats[14] == 0) {
			player.addEquipment(item, true);
			// A value of -1 in stats[22 + slot] means that equipment slot is empty.
			if (player.stats[22 + item.getSlot()] == -1) {
				player.equipItem(item);
			}
		} else {
			player.addItem(item, true);
			if (stats[14] == 1 && stats[15] >= 40 && stats[15] < 62 && player.pet != null) {
				player.pet.equip(stats[15] - 40);
			}
		}
		// Leaving the field lets Game.play free this actor's slot on its next tick.
		setFlag(8192);
		clearFlag(16);
	}
}
