/*
 * Screen effects that count ticks as they are drawn. show creates a Banner, optionally records it
 * in a named slot, and adds it to shown. Game's play drawing calls drawAll, which draws each entry
 * and removes finished ones. drawAll only removes from shown, so a slot entry lasts until
 * stopEffect or until the slot is reused.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 屏幕特效动画（编号 id 的占位图）：每轮 20 拍，loops 为轮数，-1 一直播放。
 * show 放出的特效由 Game 每帧画出；slots 为具名的槽位。
 */
public class Banner {
	/**
	 * Named slots let a caller stop a specific effect later through Actor.stopEffect.
	 */
	public static final Banner[] slots = new Banner[16];
	static final Vector shown = new Vector();
	private static Image image;
	public short id;
	public int x, y, loops, tick;

	public Banner(Game layer, short id, int x, int y, int vx, int vy, boolean follow, int loops, int alpha) {
		play(layer, id, x, y, follow, loops);
	}

	public void play(Game layer, short id, int x, int y, boolean follow, int loops) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.loops = loops;
		tick = 0;
	}

	public boolean isPlaying() {
		// Example: loops 2 plays for 40 ticks. loops 0 never plays, so drawAll drops it on its
		// first pass.
		return loops < 0 || tick < loops * 20;
	}

	public boolean isDone() {
		return !isPlaying();
	}

	/** 画在 (x, y) 并推进一拍；角色身上的特效（Sprite）随游戏暂停而停住 */
	public void draw(Graphics g, int x, int y, int alpha) {
		if (isPlaying()) {
			// Sprite effects stop counting while the game is paused or stopped, so they do not run
			// out behind a message.
			if (!(this instanceof Sprite) || !Actor.paused && !Actor.stopped) {
				tick++;
			}
			// All banners draw the one shared static image, whatever their id.
			image = Util.loadImage("fx", image);
			g.drawImage(image, x, y, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	public static Banner show(byte slot, Game layer, short id, int x, int y, Actor owner, byte loops) {
		Banner b = new Banner(layer, id, x, y, 0, 0, false, loops, 100);
		if (slot >= 0) {
			slots[slot] = b;
		}
		shown.addElement(b);
		return b;
	}

	public static Banner show(byte slot, Game layer, short id, int x, int y, byte loops) {
		return show(slot, layer, id, x, y, null, loops);
	}

	public static Banner show(Game layer, short id, int x, int y, byte loops) {
		return show((byte) -1, layer, id, x, y, null, loops);
	}

	public static Banner show(Game layer, short id, int x, int y, int a, int b, int c, int d, Actor owner, byte loops) {
		return show((byte) -1, layer, id, x, y, owner, loops);
	}

	public static Banner show(Game layer, short id, int x, int y, int a, int b, int c, int d, int e, int f, Actor owner, byte loops) {
		return show((byte) -1, layer, id, x, y, owner, loops);
	}

	/** 画出全部放出的特效，去掉播完的 */
	static void drawAll(Graphics g) {
		// Walking backwards lets removeElementAt run without skipping the next entry.
		for (int i = shown.size() - 1; i >= 0; i--) {
			Banner b = (Banner) shown.elementAt(i);
			b.draw(g, b.x, b.y, 100);
			if (b.isDone()) {
				shown.removeElementAt(i);
			}
		}
	}
}
