import javax.microedition.lcdui.Graphics;

/**
 * 关卡地图（宽、高，可走的纵深带为 y 170～310）与关卡数据：
 * 巡逻路线与路径、角色模板、关卡参数与出场角色。
 */
public final class MapData {
	/** 巡逻路线：每行 {路径号, 重复次数, 动画} */
	public static final short[][][] routes = { { { 0, 2, 1 }, { 1, 2, 1 } } };
	/** 路径：逐拍的 {dx, dy}，第 0 对不用 */
	public static final short[][] paths = { { 0, 0, 3, 0, 3, 0, 3, 0, 3, 0, 3, 0, 3, 0 }, { 0, 0, -3, 0, -3, 0, -3, 0, -3, 0, -3, 0, -3, 0 } };
	/**
	 * 角色模板，每行 {下标, 值, …}：attrs[0] 类别（0 主角 1 宠物 2 敌人 3 物件 4 道具 5 光球或子弹），2 阵营，6 图像组。
	 * 0 主角，1 宠物，2 小混混（巡逻），3 壮汉（射击），4 木箱（掉宠物蛋），5 木桶，6 道具，7 光球，8 子弹，9 小混混。
	 */
	static final short[][] templates = {
		{ 0, 0, 2, 1, 6, 0, 15, 1, 16, 1, 26, 5, 27, 5 },
		{ 0, 1, 2, 1, 6, 2 },
		{ 0, 2, 2, 2, 6, 3, 21, 0, 22, -1, 23, 10, 37, 60, 43, 30, 44, 1, 46, 1, 47, 0, 48, 30, 49, 0, 50, 15, 54, 10, 55, 1, 56, 50 },
		{ 0, 2, 2, 2, 6, 4, 21, -1, 22, 8, 23, 5, 35, 240, 36, 16, 37, 40, 42, 20, 44, 1, 45, 1, 46, 2, 47, 1, 48, 40, 49, 2, 50, 20, 53, 1, 54, 10, 55, 2, 56, 60 },
		{ 0, 3, 2, 4, 6, 5, 15, 30, 16, 1, 19, 0, 20, 100, 25, 2, 26, 100 },
		{ 0, 3, 2, 4, 6, 5, 15, 40, 16, 0, 17, -1, 19, 1, 20, 40, 25, 1, 26, 50 },
		{ 0, 4, 6, 6 },
		{ 0, 5, 6, 7, 11, 20 },
		{ 0, 5, 6, 8, 12, 8 },
		{ 0, 2, 2, 2, 6, 3, 21, -1, 22, -1, 23, 10, 37, 60, 43, 30, 44, 1, 46, 1, 47, 0, 48, 30, 49, 0, 50, 15, 54, 10, 55, 1, 56, 50 } };
	/** 关卡参数 {下标, 值, …}：0 宽，1 高，33 跑酷关，34 分轮关，35 轮数 */
	static final short[][] stages = { { 0, 480, 1, 320 }, { 0, 480, 1, 320, 34, 1, 35, 3 }, { 0, 1200, 1, 320, 33, 1 } };
	/** 出场角色 {模板, x, y, …}，第一个是主角 */
	static final short[][] spawns = {
		{ 0, 40, 250, 2, 300, 230, 9, 420, 280, 4, 200, 200, 5, 350, 290 },
		{ 0, 60, 250, 9, 300, 220, 3, 420, 260, 5, 250, 290 },
		{ 0, 109, 250, 4, 750, 240, 5, 760, 290 } };
	private final int width, height;

	MapData(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** 把 {下标, 值, …} 展开成长度为 n 的数组 */
	static short[] expand(short[] pairs, int n) {
		// Every index in pairs must be below n; unlisted ones stay 0. expand({0, 480, 1, 320}, 2)
		// gives {480, 320}.
		short[] a = new short[n];
		for (int i = 0; i < pairs.length; i += 2) {
			a[pairs[i]] = pairs[i + 1];
		}
		return a;
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	/**
	 * The view stays fixed at the 240x320 screen whatever the map size.
	 */
	public int viewWidth() {
		return 240;
	}

	public int viewHeight() {
		return 320;
	}

	public boolean isBlocked(int x, int y) {
		// x = 0 and y = 170 or 310 are walkable; x = width is not.
		return x < 0 || x >= width || y < 170 || y > 310;
	}

	/** 第 2 层为碰撞层：1 不可走 */
	public int tileAt(byte layer, int x, int y) {
		// Only layer 2 reports blocking; every other layer is always empty.
		return layer == 2 && isBlocked(x, y) ? 1 : 0;
	}

	/** 天空、墙与地面，每 60 像素一道竖线 */
	void draw(Graphics g, int cameraX, int cameraY) {
		g.setColor(0x304060);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0x606060);
		// Wall and ground start 150 px down the map and scroll vertically with the camera.
		g.fillRect(0, 150 - cameraY, 240, 170);
		g.setColor(0x505050);
		// Keeps lines fixed to the map: cameraX 130 gives -130 % 60 = -10, so lines at -10, 50,
		// 110.
		for (int x = -cameraX % 60; x < 240; x += 60) {
			g.drawLine(x, 150 - cameraY, x, 320);
		}
	}
}
