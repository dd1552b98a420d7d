/*
 * Ties the more-games view and the exit screen to SplashScreen. Game calls update each tick, and
 * its result decides whether to quit or return to the main menu.
 */
import javax.microedition.lcdui.Graphics;

/** 更多游戏（Game.currentView 为 view 时）与退出（Game 状态 100）画面：由 SplashScreen 画出并应答 */
public final class ExtraMenu {
	public static final int view = 1;

	/** 打开更多游戏画面：SplashScreen 在确认退出画面按右软键时转到它 */
	public static void prepare() {
		show(view);
		SplashScreen.setCurrentKey(7);
		SplashScreen.exitKeyPressed();
		SplashScreen.isRun = true;
	}

	public static void show(int v) {
		SplashScreen.isLogoOver = false;
		SplashScreen.isRun = true;
	}

	public static void paint(Graphics g) {
		SplashScreen.showExitMsg(g);
	}

	/** 退出画面选择退出时结束 MIDlet；其余情况返回菜单 */
	static void update() {
		boolean run = SplashScreen.exitKeyPressed();
		// In state 100, a false result ends the MIDlet; anywhere else, false or a finished logo
		// returns to the menu.
		if (!run && Game.state == 100) {
			Game.quit();
		} else if (!run || SplashScreen.isLogoOver) {
			Game.currentView = 0;
			Game.setState(1);
			MenuScreen.restoreMenu();
		}
	}
}
