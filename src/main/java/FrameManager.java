/*
 * Queue of achievement slots shown one at a time on the play screen: addReward appends, and draw
 * shows the head entry until its 60 ticks are up.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** 在游戏画面上逐个显示刚达成的成就，每个 60 拍 */
public final class FrameManager {
	static final Vector rewards = new Vector();
	private static int timer;

	public static void addReward(byte slot) {
		rewards.addElement(new Integer(slot));
	}

	static void draw(Graphics g) {
		if (rewards.isEmpty()) {
			return;
		}
		byte slot = (byte) ((Integer) rewards.elementAt(0)).intValue();
		HudBar.fillPanel(g, 0, 10, 40, 220, Style.lineHeight * 2 + 8, 70);
		TextPainter.draw(g, Achievements.getTitle(slot), 120, 44, Graphics.TOP | Graphics.HCENTER, 0xffff00);
		TextPainter.draw(g, Achievements.getHint(slot), 120, 46 + Style.lineHeight, Graphics.TOP | Graphics.HCENTER, 0xffffff);
		// The counter only advances when draw runs, and it resets for the next queued entry.
		if (++timer >= 60) {
			timer = 0;
			rewards.removeElementAt(0);
		}
	}
}
