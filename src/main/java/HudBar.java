/*
 * Drawing helpers for translucent HUD panels and 3-pixel value bars.
 */
import javax.microedition.lcdui.Graphics;

/** 状态栏的底板与数值条；statDelta 为试穿装备后速度的变化 */
public final class HudBar {
	public static short statDelta;

	/** 半透明底板，alpha 为 0～100 */
	public static void fillPanel(Graphics g, int style, int x, int y, int w, int h, int alpha) {
		// Example: alpha 50 gives an alpha byte of 127.
		Util.fillTranslucentRect(g, x, y, w, h, (alpha * 255 / 100) << 24);
	}

	public static void bar(Graphics g, int x, int y, int w, int value, int max, int color) {
		g.setColor(0x202020);
		g.fillRect(x, y, w, 3);
		g.setColor(color);
		// Example: width 100 with 30 of 60 fills 50; the value is clamped, and a max of zero or
		// less draws an empty bar.
		g.fillRect(x, y, max <= 0 ? 0 : w * Math.max(0, Math.min(value, max)) / max, 3);
	}
}
