/** 技能：数据为 GameData.skillTable 第 1 + 技能号 行；按下 keys[键序号] 释放 */
public final class Skill {
	public static final int[] keys = { 32, 128, 2048, 8192 };
	private final short[] data;
	private final int keyIndex;
	private int cooldown;

	public Skill(short id, int keyIndex) {
		// Holds the table row itself, so later changes to skillTable are seen here.
		data = GameData.skillTable[1 + id];
		this.keyIndex = keyIndex;
	}

	public short getLevel() {
		return data[0];
	}

	public boolean isLearned() {
		// Level 0 means not learned.
		return data[0] > 0;
	}

	public short getCost() {
		return data[1];
	}

	public int getCooldownTime() {
		return data[2];
	}

	public int getCooldown() {
		return cooldown;
	}

	public void setCooldown(int value) {
		// Negative values clamp to 0.
		cooldown = Math.max(0, value);
	}

	public boolean isPassive() {
		return data[3] == 1;
	}

	public short[] getBonus() {
		short[] bonus = new short[12];
		// Copies data[4] through data[15], so each skill row needs at least 16 entries. Callers
		// get a fresh array.
		System.arraycopy(data, 4, bonus, 0, 12);
		return bonus;
	}

	public int getKeyIndex() {
		return keyIndex;
	}
}
