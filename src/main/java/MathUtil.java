/*
 * Integer helpers for randomness, a 256-step angle and inclusive rectangle tests.
 */
import java.util.Random;

/** 整数运算：随机数、概率、开方、角度（0～255，0 向右，64 向下）与矩形 {x1, y1, x2, y2} */
public final class MathUtil {
	private static final Random rnd = new Random();

	/** 0 到 n - 1 的随机数 */
	public static int random(int n) {
		// n <= 0 gives 0. Otherwise the remainder lies within -(n-1)..n-1, so abs gives 0..n-1.
		return n <= 0 ? 0 : Math.abs(rnd.nextInt() % n);
	}

	/** 百分之 p 的机会 */
	public static boolean chance(int p) {
		return random(100) < p;
	}

	public static int sqrt(int n) {
		return (int) Math.sqrt(n);
	}

	public static int angle(int dx, int dy) {
		int ax = Math.abs(dx), ay = Math.abs(dy);
		if (ax == 0 && ay == 0) {
			return 0;
		}
		// Linear estimate per octant: dx 10, dy 5 gives 32*5/10 = 16. dx -10 mirrors this to 112,
		// and dy < 0 reflects it to 256 - a.
		int a = ax >= ay ? 32 * ay / ax : 64 - 32 * ax / ay;
		if (dx < 0) {
			a = 128 - a;
		}
		if (dy < 0) {
			a = 256 - a;
		}
		// Masking turns 256 into 0, as for dx 100, dy -1.
		return a & 255;
	}

	public static int stepX(int speed, int angle) {
		return (int) (speed * Math.cos(angle * Math.PI / 128));
	}

	public static int stepY(int speed, int angle) {
		return (int) (speed * Math.sin(angle * Math.PI / 128));
	}

	public static boolean intersects(short[] a, short[] b) {
		// Edges are inclusive, so rectangles that only touch still intersect.
		return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
	}

	public static boolean contains(int x, int y, short[] r) {
		return x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3];
	}

	/** 两个位掩码是否有共同的位 */
	public static boolean overlap(int a, int b) {
		return (a & b) != 0;
	}
}
