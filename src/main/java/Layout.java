/** 界面区域 {x, y, 宽, 高} */
public final class Layout {
	/** 右侧第 slot 格（每格 20 像素高）起、边长为 size 的方框 */
	public static short[] getRect(int slot, int size) {
		// Right-aligned on the 240 px screen: slot 2, size 40 gives {200, 40, 40, 40}.
		return new short[] { (short) (240 - size), (short) (slot * 20), (short) size, (short) size };
	}
}
