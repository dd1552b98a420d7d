/**
 * 数值表。成长曲线每行为某项属性的 {三次, 二次, 一次, 常数} 系数（均除以 100）：
 * 1 生命，3 体力，4 攻击，5 防御，6 暴击，7 速度，8 幸运，9 攻击%，10 防御%，11 经验。
 */
public final class GameData {
	/** 敌人：0 小混混，1 壮汉 */
	public static final short[][][] statCurves = {
		curve(new int[] { 1, 2000, 6000, 3, 0, 5000, 4, 200, 500, 5, 100, 0, 11, 1000, 1000 }),
		curve(new int[] { 1, 3000, 9000, 3, 0, 5000, 4, 300, 800, 5, 200, 0, 11, 2000, 2000 }) };
	/** 主角（职业 0），经验一项为升级所需 */
	public static final short[][][] growthTable = {
		curve(new int[] { 1, 2000, 10000, 3, 500, 10000, 4, 300, 1000, 5, 100, 300, 6, 0, 500, 7, 0, 800, 11, 5000, 5000 }) };
	/** 宠物种类 0 */
	public static final short[][][] growthCurves = {
		curve(new int[] { 1, 1000, 5000, 4, 200, 600, 5, 100, 200, 11, 3000, 3000 }) };
	/** 宠物种类的进化去向（五项时为第 5 类，有头像） */
	public static final short[][] speciesLinks = { { 0, 0, 0, 0, 0 } };
	/** 第 0 行：职业 0 的四个技能 {技能号, 0}；第 1 + 号行：{等级, 消耗, 冷却, 被动, 属性加成 ×12} */
	public static final short[][] skillTable = {
		{ 0, 0, 1, 0, 2, 0, 3, 0 },
		{ 1, 10, 30, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 20, 0, 0 },
		{ 1, 3, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 10, 0, 0 },
		{ 1, 15, 60, 1, 0, 0, 0, 0, 8, 3, 0, 0, 0, 30, 0, 0 },
		{ 0, 30, 100, 0, 0, 0, 0, 0, 20, 0, 0, 0, 0, 50, 0, 0 } };
	/** 装备：{图标, 栏位, 需要等级, 外观, 0, 状态几率, 状态类型(-1 无), 属性 ×12} */
	public static final short[][] weapons = new short[81][];
	/** 材料：{图标} */
	public static final short[][] materials = { { 20 }, { 21 } };
	/** 物品：{图标, 栏位(0 可叠放, 2 单独存放, 3 宠物)}；itemStats 为其属性，itemFlags[0] 为状态类型 */
	public static final short[][] itemInfo = new short[62][], itemStats = new short[62][], itemFlags = new short[62][];
	/** 状态：{类型, 每次伤害或吸取%, 0, 持续秒数}：0 灼烧，1 减速吸血，2 标记 */
	public static final short[][] effects = { { 0, 5, 0, 3 }, { 1, 10, 0, 3 }, { 2, 0, 0, 3 } };
	static final String[] weaponNames = new String[81], itemNames = new String[62];
	static final String[] materialNames = { "铁块", "布料" };
	static final String[] weaponCodes = new String[81];

	static {
		weapon(0, "木刀", "0", new int[] { 10, 0, 1, 1, 0, 20, 0, 4, 4 });
		weapon(1, "铁棍", "2100", new int[] { 11, 0, 2, 2, 0, 25, 1, 4, 8 });
		weapon(2, "指虎", "0", new int[] { 12, 0, 1, 3, 0, 30, 2, 4, 6 });
		weapon(3, "校服", "0", new int[] { 13, 1, 1, 0, 0, 0, -1, 1, 20, 5, 3 });
		weapon(4, "护腕", "0", new int[] { 14, 2, 1, 0, 0, 0, -1, 5, 2 });
		weapon(5, "球鞋", "0", new int[] { 15, 3, 1, 0, 0, 0, -1, 7, 2 });
		weapon(6, "护身符", "0", new int[] { 16, 4, 1, 0, 0, 0, -1, 6, 5 });
		weapon(80, "急速奖章", "0", new int[] { 17, 4, 1, 0, 0, 0, -1, 7, 3 });
		String[] names = { "小药水", "中药水", "饮料", "运动饮料", "大药水", "", "", "能量棒", "特效药" };
		int[] amounts = { 50, 100, 30, 60, 200, 0, 0, 100, 400 };
		for (int i = 0; i < itemInfo.length; i++) {
			// Icons cycle from 30 to 39.
			itemInfo[i] = new short[] { (short) (30 + i % 10), 0 };
			itemStats[i] = new short[12];
			itemFlags[i] = new short[] { -1 };
			// Entries past the named list take the pet skill label. Index 40 gives 宠物技能1.
			itemNames[i] = i < names.length ? names[i] : "宠物技能" + (i - 39);
		}
		for (int i = 0; i < names.length; i++) {
			// The drinks 2 and 3 and entry 7 put their amount in column 2, the rest in column 0.
			// Entries 5 and 6 add 0.
			itemStats[i][i == 2 || i == 3 || i == 7 ? 2 : 0] = (short) amounts[i];
		}
		// These overwrite the names set by the loop above.
		itemNames[46] = "宠物蛋";
		itemInfo[46][1] = 3;
		itemNames[47] = "宠物口粮";
		for (int i = 40; i < 62; i++) {
			itemStats[i][6] = 1;
			itemStats[i][10] = 20;
			// Status types cycle by index: 40 gives 1, 41 gives 2, 42 gives 0.
			itemFlags[i][0] = (short) (i % 3);
		}
	}

	/** 由 {项, 一次, 常数, ...}（二次、三次为 0；经验一项另有二次系数）组成 12 行的曲线 */
	private static short[][] curve(int[] c) {
		short[][] t = new short[12][4];
		for (int i = 0; i < c.length; i += 3) {
			// Column 2 (linear) takes the first value, except row 11, which uses column 1
			// (quadratic). Example: {1, 2000, 6000} gives row 1 = {0, 0, 2000, 6000}.
			t[c[i]][c[i] == 11 ? 1 : 2] = (short) c[i + 1];
			t[c[i]][3] = (short) c[i + 2];
		}
		return t;
	}

	/** row：{图标, 栏位, 需要等级, 外观, 0, 状态几率, 状态类型, 属性项, 数值, 属性项, 数值…} */
	private static void weapon(int i, String name, String code, int[] row) {
		// 7 fixed fields plus 12 attributes.
		weapons[i] = new short[19];
		for (int j = 0; j < 7; j++) {
			weapons[i][j] = (short) row[j];
		}
		for (int j = 7; j < row.length; j += 2) {
			// Pairs {attribute, value} land at 7 + attribute. For 木刀, {4, 4} sets weapons[0][11] =
			// 4.
			weapons[i][7 + row[j]] = (short) row[j + 1];
		}
		weaponNames[i] = name;
		weaponCodes[i] = code;
	}
}
