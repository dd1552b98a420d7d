/*
 * Checks the exit path: menu entry 5 reaches state 100, a press keeps the MIDlet alive, and
 * down(-7) ends it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {
	// 退出画面选“是”，再在更多游戏画面选退出：MIDlet 结束
	@Test
	public void exitEndsMidlet() throws Exception {
		MenuTest.menuAt(5);
		assertEquals(100, Game.state);
		Play.press(-7);
		assertNotNull(CMIDlet.instance);
		Play.down(-7);
		assertNull(CMIDlet.instance);
	}
}
