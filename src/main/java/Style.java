/*
 * Shared medium system font, with its line height, the width of one CJK character and a fixed
 * margin.
 */
import javax.microedition.lcdui.Font;

/** 字体与版面常量 */
public final class Style {
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final int lineHeight = font.getHeight();
	public static final int fontWidth = font.charWidth('\u4e2d');
	public static final int margin = 20;
}
