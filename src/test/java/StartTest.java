/*
 * Starts the real MIDlet loop instead of Play's frame stepping, so it polls with sleeps: up to 30
 * seconds (300 × 100 ms) for the menu, then half a second per key.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	// 像模拟器那样启动 MIDlet：标志画面放完后到主菜单，上下键切换菜单项
	@Test
	public void logosThenMenu() throws Exception {
		Emulator.start();
		for (int i = 0; i < 300 && Game.state != 1; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, Game.state);
		assertEquals("更多游戏", MenuScreen.menuItems[2]);
		Thread.sleep(300);
		Emulator.key(-2);
		Thread.sleep(500);
		assertEquals(1, Play.get(MenuScreen.class, null, "selectedIndex"));
		Emulator.key(-1);
		Thread.sleep(500);
		assertEquals(0, Play.get(MenuScreen.class, null, "selectedIndex"));
	}
}
