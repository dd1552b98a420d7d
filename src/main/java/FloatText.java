/*
 * Rising pickup and damage numbers; Game keeps them in floatTexts and drops each one when draw
 * returns false.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 飘字。kind：0 生命，1 体力，2 经验，3 经验值，4 物品，5 装备，9 体力不足，13 伤害或提示。
 * 位置为地图坐标，30 拍后消失。
 */
public final class FloatText {
	private static final int[] COLORS = { 0x40ff40, 0x40a0ff, 0xffff40, 0xffff40, 0xffffff, 0xffa0ff };
	public final int kind;
	public final String text;
	public int x, y, age;

	public FloatText(int kind, int value, int x, int y) {
		// Example: kind 0 with value 50 shows "+50", and kind 13 with value 12 shows "-12".
		this(kind, kind == 9 ? "体力不足" : kind == 13 ? "-" + value : "+" + value, x, y);
	}

	public FloatText(int kind, String text, int x, int y) {
		this.kind = kind;
		this.text = text;
		this.x = x;
		this.y = y;
	}

	/** 画出并上升一拍，结束时返回 false */
	public boolean draw(Graphics g) {
		// The text rises one pixel per tick from 50 above y; kinds past the colour table, such as
		// 9 and 13, are drawn red.
		Util.drawText(g, text, x - Game.cameraX, y - 50 - age - Game.cameraY, Graphics.BOTTOM | Graphics.HCENTER, kind < COLORS.length ? COLORS[kind] : 0xff4040, 0);
		return ++age < 30;
	}
}
