/*
 * Draws single-line text. A VCENTER anchor becomes TOP with y raised by half a line height,
 * because MIDP text anchors do not accept VCENTER.
 */
import javax.microedition.lcdui.Graphics;

/** 单行文字，锚点可含 VCENTER（按字高换算为 TOP） */
public final class TextPainter {
	public static void draw(Graphics g, String s, int x, int y, int anchor, int color) {
		if ((anchor & Graphics.VCENTER) != 0) {
			anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
			y -= Style.lineHeight / 2;
		}
		Util.drawText(g, s, x, y, anchor, color, -1);
	}
}
