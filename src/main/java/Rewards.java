/** 物件打坏时的掉落组：每组为 {类别, 序号, 几率} 的序列 */
public final class Rewards {
	private static final short[][] groups = { { 1, 0, 60, 2, 1, 40 }, { 1, 46, 100, 1, 44, 100 } };

	/**
	 * Rolls each triple's chance independently. Ids outside the table drop nothing, and when
	 * copyActor finds no free slot that drop is skipped.
	 */
	public static void drop(short id, Actor at) {
		if (id < 0 || id >= groups.length) {
			return;
		}
		short[] group = groups[id];
		for (int i = 0; i < group.length; i += 3) {
			Actor template = Game.getActor(Arrow.itemTemplateId);
			Arrow arrow;
			if (MathUtil.chance(group[i + 2]) && template instanceof Arrow && (arrow = (Arrow) Game.copyActor(template, false)) != null) {
				// Each later triple lands 12 pixels further right (i steps by 3, times 4) and 3
				// below the actor.
				arrow.setPosition((short) (at.attrs[8] + i * 4), (short) (at.attrs[9] + 3));
				// Category 1 looks up itemInfo; any other category looks up materials.
				arrow.attrs[7] = group[i] == 1 ? GameData.itemInfo[group[i + 1]][0] : GameData.materials[group[i + 1]][0];
				arrow.stats[14] = group[i];
				arrow.stats[15] = group[i + 1];
				AutoPlayer.pickups.addElement(arrow);
			}
		}
	}
}
