/*
 * Loads PNG images from /bin, draws text through SplashScreen with the shared font, fills
 * translucent rectangles and wraps text into clipped paragraphs. drawParagraph builds on
 * splitLines and drawText.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 图片载入与文字绘制 */
public final class Util {
	/** 载入 /bin/名字.png；已载入时直接返回 */
	public static Image loadImage(String name, Image old) {
		// A non-null old image is returned unchanged. A failed load yields null, and a later call
		// will try again.
		if (old != null) {
			return old;
		}
		try {
			return Image.createImage("/bin/" + name + ".png");
		} catch (Exception e) {
			return null;
		}
	}

	/** 文字，border 为负时不描边 */
	public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int border) {
		g.setFont(Style.font);
		SplashScreen.drawText(g, s, x, y, anchor, color, border);
	}

	/** 半透明矩形，argb 的高 8 位为不透明度 */
	public static void fillTranslucentRect(Graphics g, int x, int y, int w, int h, int argb) {
		if (w <= 0 || h <= 0) {
			return;
		}
		int[] line = new int[w];
		for (int i = 0; i < w; i++) {
			line[i] = argb;
		}
		for (int j = 0; j < h; j++) {
			// Draws one row per call with processAlpha true, so the top 8 bits blend. Zero or
			// negative sizes draw nothing.
			g.drawRGB(line, 0, w, x, y + j, w, 1, true);
		}
	}

	/** 按宽度与换行符拆成多行 */
	public static String[] splitLines(String s, Font font, int width) {
		Vector lines = new Vector();
		int start = 0, w = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\n') {
				lines.addElement(s.substring(start, i));
				start = i + 1;
				w = 0;
				continue;
			}
			w += font.charWidth(c);
			// Trace with width 30 and 12-pixel characters: the third character makes w 36, so the
			// first two form a line and w restarts at 12.
			if (w > width) {
				lines.addElement(s.substring(start, i));
				start = i;
				w = font.charWidth(c);
			}
		}
		// The rest always becomes a line, so an empty string or a trailing newline yields an empty
		// last line.
		lines.addElement(s.substring(start));
		String[] a = new String[lines.size()];
		lines.copyInto(a);
		return a;
	}

	/** 在区域 {-1, x, y, w, h} 内从 top 起画段落，返回段落高度 */
	public static int drawParagraph(Graphics g, String s, int top, short[] area, int anchor, int color) {
		String[] lines = splitLines(s, Style.font, area[3]);
		g.setClip(area[1], area[2], area[3], area[4]);
		int x = (anchor & Graphics.HCENTER) != 0 ? area[1] + area[3] / 2 : area[1];
		for (int i = 0; i < lines.length; i++) {
			drawText(g, lines[i], x, area[2] + top + i * (Style.lineHeight + 2), anchor, color, -1);
		}
		// Resets the clip to the full 240x320 screen afterwards.
		g.setClip(0, 0, 240, 320);
		// Three lines with a 16-pixel font give 3 * 18 = 54.
		return lines.length * (Style.lineHeight + 2);
	}
}
