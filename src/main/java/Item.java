/**
 * 物品。props：0 类别（0 装备，1 物品，2 材料），1 表中序号，2 数量，3 编号，4 外观，5 未用，6 是否穿着。
 */
public final class Item {
	public short[] props = new short[7];

	public static Item create(short kind, short index) {
		Item item = new Item();
		item.props[0] = kind;
		item.props[1] = index;
		// Example: equipment 3 gets id 3, and item 46 gets 1046.
		item.props[3] = (short) (kind * 1000 + index);
		// Only equipment takes its appearance, from weapons column 3.
		item.props[4] = kind == 0 ? GameData.weapons[index][3] : 0;
		return item;
	}

	public static boolean isSame(Item a, Item b) {
		// Count is ignored; only kind and index are compared.
		return a.props[0] == b.props[0] && a.props[1] == b.props[1];
	}

	public short getId() {
		return props[3];
	}

	/** 种类：物品与装备为表中序号，材料另算 */
	public short getKind() {
		// Offsetting materials by 2000 keeps them apart from equipment and items that share an
		// index.
		return (short) (props[0] == 2 ? 2000 + props[1] : props[1]);
	}

	private short[] row() {
		return props[0] == 0 ? GameData.weapons[props[1]] : props[0] == 1 ? GameData.itemInfo[props[1]] : GameData.materials[props[1]];
	}

	public short getSlot() {
		// Materials always report slot 0.
		return props[0] == 2 ? 0 : row()[1];
	}

	public short getProp(int i) {
		return row()[i];
	}

	public short[] getStats() {
		// Equipment copies weapons columns 7 to 18, items copy itemStats, and materials keep all
		// zeros.
		short[] s = new short[12];
		if (props[0] == 0) {
			System.arraycopy(GameData.weapons[props[1]], 7, s, 0, 12);
		} else if (props[0] == 1) {
			System.arraycopy(GameData.itemStats[props[1]], 0, s, 0, 12);
		}
		return s;
	}

	public String getName() {
		return props[0] == 0 ? GameData.weaponNames[props[1]] : props[0] == 1 ? GameData.itemNames[props[1]] : GameData.materialNames[props[1]];
	}

	public String getCode() {
		return props[0] == 0 ? GameData.weaponCodes[props[1]] : "0";
	}

	public int typeIndex() {
		return props[1];
	}
}
