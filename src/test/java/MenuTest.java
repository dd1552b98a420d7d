/*
 * Main-menu tests. Each test calls menuAt to restart at the menu (state 1) and open one item, then
 * presses keys one frame at a time through Play. It checks private MenuScreen fields, read by
 * reflection, and Game state.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {
	/**
	 * Presses -2 until the private selectedIndex equals index, so an index the menu never reaches
	 * loops forever. The -5 press then opens the chosen item.
	 */
	static void menuAt(int index) throws Exception {
		Play.begin();
		Game.setState(1);
		MenuScreen.restoreMenu();
		Play.frames(2);
		while ((Integer) Play.get(MenuScreen.class, null, "selectedIndex") != index) {
			Play.press(-2);
			Play.frames(1);
		}
		Play.press(-5);
		Play.frames(1);
	}

	// 帮助：分页显示，左右键翻页，右软键返回菜单
	@Test
	public void helpPages() throws Exception {
		menuAt(3);
		assertNotNull(Game.pageLines);
		assertTrue((Integer) Play.get(MenuScreen.class, null, "itemCount") > 1);
		Play.press(-4);
		assertEquals(1, Play.get(MenuScreen.class, null, "selectedIndex"));
		Play.press(-3);
		assertEquals(0, Play.get(MenuScreen.class, null, "selectedIndex"));
		Play.press(-7);
		assertEquals((byte) 0, Play.get(MenuScreen.class, null, "menuState"));
		assertNull(Game.pageLines);
	}

	// 更多游戏：SplashScreen 的更多游戏画面，返回键回到菜单
	@Test
	public void moreGames() throws Exception {
		menuAt(2);
		assertEquals(ExtraMenu.view, Game.currentView);
		assertTrue(SplashScreen.isRun);
		Play.press(-7);
		assertEquals(0, Game.currentView);
		assertEquals(1, Game.state);
	}

	// 退出：确认退出画面（状态 100），选“否”回到菜单
	@Test
	public void exitAnswerNo() throws Exception {
		menuAt(5);
		assertEquals(100, Game.state);
		Play.press(-6);
		assertEquals(1, Game.state);
		assertEquals(5, Play.get(MenuScreen.class, null, "selectedIndex"));
	}
}
