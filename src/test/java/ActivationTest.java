/*
 * Runs the activation flow at the end of the demo against a local stub server on port 8787. Checks
 * that a refused request leaves the player logged out and that the back key returns to the menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ActivationTest {
	// 试玩结束（第 1 关）要求激活：确认两次后向替身激活服务器请求，被拒绝后显示失败，返回键回到菜单
	@Test
	public void refusedActivationReturnsToMenu() throws Exception {
		Process server = new ProcessBuilder("python3", "stubs/activation_server.py", "8787").start();
		try {
			Play.begin();
			Thread.sleep(500);
			Game.prepareGame();
			Game.flagTable[44] = 1;
			Game.enterStage(1);
			assertEquals(3, Game.state);
			Play.press(-6);
			Play.press(-6);
			// Polls for up to 100 x 100 ms, which is 10 seconds, because the request completes on
			// another thread.
			for (int i = 0; i < 100 && !SplashScreen.getBuyFailMessage().equals(Play.get(SplashScreen.class, null, "message")); i++) {
				Thread.sleep(100);
			}
			assertEquals(SplashScreen.getBuyFailMessage(), Play.get(SplashScreen.class, null, "message"));
			assertFalse(SplashScreen.isLogin);
			Play.press(-7);
			Play.press(-7);
			assertEquals(1, Game.state);
		} finally {
			server.destroy();
		}
	}
}
