/*
 * Loads one sprite image per group and builds a 47-entry animation table that the drawing and
 * combat lookups read by animation number. Every row starts as the shared DEFAULT array. Rows
 * listed in the group's table replace it with a 9-value copy that drops the leading animation
 * number. draw shifts the attack frame forward, and drawFrame blits the whole image, mirrored for
 * flip and anchored at bottom centre.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 图像组：一张占位图与一张动画表。
 * 动画表每行：帧数，每帧拍数，是否循环，攻击帧（-1 无），移动速度，攻击等级，受击类型，击飞初速，击飞重力。
 */
public final class Painter {
	/** 每组：动画号，后接一行；未列出的动画用第 0 组之后的默认行 */
	private static final short[][] PLAYER = {
		{ 0, 4, 3, 1, -1, 0, 1, 0, 0, 0 }, { 1, 4, 2, 1, -1, 8, 1, 0, 0, 0 }, { 2, 4, 2, 1, -1, 14, 1, 0, 0, 0 },
		{ 5, 4, 3, 0, 2, 0, 1, 0, 0, 0 }, { 6, 4, 3, 0, 2, 0, 1, 0, 0, 0 }, { 7, 5, 3, 0, 3, 0, 2, 1, 0, 0 },
		{ 9, 5, 3, 0, 2, 12, 2, 2, 0, 0 }, { 11, 5, 3, 0, 3, 0, 3, 1, 0, 0 }, { 12, 4, 2, 1, 2, 0, 1, 0, 0, 0 },
		{ 13, 5, 3, 0, 3, 4, 3, 2, 0, 0 }, { 14, 6, 3, 0, 3, 0, 5, 1, 0, 0 }, { 18, 3, 2, 0, 1, 0, 1, 0, 0, 0 },
		{ 20, 5, 3, 0, 2, 0, 1, 0, 0, 0 }, { 22, 4, 2, 0, -1, 0, 1, 0, 0, 0 }, { 32, 6, 3, 0, -1, 0, 1, 0, 0, 0 },
		{ 36, 5, 3, 0, 2, 0, 2, 0, 0, 0 }, { 38, 6, 3, 0, 3, 0, 6, 2, 0, 0 }, { 43, 8, 2, 0, -1, 0, 1, 0, 0, 0 },
		{ 44, 4, 2, 1, 2, 0, 1, 0, 0, 0 }, { 45, 4, 2, 1, 2, 0, 1, 0, 0, 0 } };
	private static final short[][] ENEMY = {
		{ 0, 4, 3, 1, -1, 0, 1, 0, 0, 0 }, { 1, 4, 2, 1, -1, 6, 1, 0, 0, 0 }, { 2, 4, 2, 1, -1, 10, 1, 0, 0, 0 },
		{ 3, 4, 2, 0, 2, 0, 1, 0, 0, 0 }, { 4, 4, 2, 0, 2, 0, 1, 0, 0, 0 }, { 5, 4, 2, 0, 2, 0, 2, 0, 0, 0 },
		{ 6, 4, 2, 0, 2, 4, 1, 0, 0, 0 }, { 7, 5, 2, 0, 3, 0, 2, 1, 0, 0 }, { 8, 3, 2, 0, 1, 0, 1, 0, 0, 0 },
		{ 9, 2, 4, 1, -1, 0, 1, 0, 0, 0 }, { 11, 6, 3, 0, -1, 0, 1, 0, 0, 0 }, { 13, 6, 2, 0, -1, 0, 1, 0, -12, 3 },
		{ 14, 4, 2, 0, 1, 8, 1, 0, 0, 0 }, { 15, 4, 2, 0, 1, 8, 1, 0, 0, 0 }, { 17, 5, 2, 0, 2, 10, 1, 0, 0, 0 },
		{ 22, 4, 2, 0, 2, 0, 1, 0, 0, 0 }, { 24, 1, 8, 0, 0, 0, 1, 0, 0, 0 }, { 26, 5, 2, 0, 2, 8, 1, 0, 0, 0 } };
	private static final short[][] OBJECT = {
		{ 0, 1, 4, 1, -1, 0, 1, 0, 0, 0 }, { 2, 1, 4, 1, -1, 0, 1, 0, 0, 0 }, { 4, 1, 4, 1, -1, 0, 1, 0, 0, 0 },
		{ 6, 5, 2, 0, 2, 0, 1, 0, 0, 0 } };
	/**
	 * Shared by every unlisted row, so a row returned by row() must not be written.
	 */
	private static final short[] DEFAULT = { 3, 2, 0, -1, 0, 1, 0, 0, 0 };
	private final Image image;
	public final int width, height;
	private final short[][] rows = new short[47][];

	/** 第 n 组：0、1 主角（变身），2 宠物，3、4 敌人，5 物件，其余为地上的道具与子弹 */
	public Painter(int n) {
		image = Util.loadImage("spr_" + n, null);
		width = image.getWidth();
		height = image.getHeight();
		// Groups 0 to 2 use PLAYER, 3 and 4 use ENEMY, 5 uses OBJECT, and later groups get a
		// single looping row for animation 0.
		short[][] table = n < 3 ? PLAYER : n < 5 ? ENEMY : n == 5 ? OBJECT : new short[][] { { 0, 1, 4, 1, -1, 0, 1, 0, 0, 0 } };
		for (int i = 0; i < rows.length; i++) {
			rows[i] = DEFAULT;
		}
		for (int i = 0; i < table.length; i++) {
			// Animation numbers in the tables must stay below 47. For example, PLAYER's {7, 5, 3,
			// 0, 3, 0, 2, 1, 0, 0} becomes rows[7] with attack frame 3, level 2 and hurt type 1.
			rows[table[i][0]] = new short[9];
			System.arraycopy(table[i], 1, rows[table[i][0]], 0, 9);
		}
	}

	public short[] row(int anim) {
		// Animation numbers out of range fall back to animation 0's row.
		return anim >= 0 && anim < rows.length ? rows[anim] : rows[0];
	}

	public void draw(Graphics g, int anim, int frame, int x, int y, boolean flip) {
		draw(g, anim, frame, x, y, flip, 0);
	}

	/** 画出一帧；攻击帧向前探出 4 像素 */
	public void draw(Graphics g, int anim, int frame, int x, int y, boolean flip, int flags) {
		// Only the attack frame is shifted: to x - 4 when flipped, and to x + 4 otherwise.
		int lunge = frame == row(anim)[3] ? 4 : 0;
		drawFrame(g, frame, null, flip ? x - lunge : x + lunge, y, flip);
	}

	public void drawFrame(Graphics g, int frame, short[] palette, int x, int y, boolean flip) {
		g.drawRegion(image, 0, 0, width, height, flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, Graphics.BOTTOM | Graphics.HCENTER);
	}

	public int getLevel(int anim, int frame) {
		return row(anim)[5];
	}

	public int getHurtType(int anim, int frame) {
		return row(anim)[6];
	}
}
