/** 界面区域 {x, y, 宽, 高} */
public final class Layout {
	/** 右上角第 slot 个边长为 size 的方框 */
	public static short[] getRect(int slot, int size) {
		return new short[] { (short) (240 - size * (slot + 1)), 0, (short) size, (short) size };
	}
}
