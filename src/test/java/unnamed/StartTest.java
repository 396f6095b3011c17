package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The start: splash, loading, intro and the title menu with its keys. */
public class StartTest {
	@Test
	public void theGameStartsAndReachesTheTitleMenu() throws Exception {
		GameCanvas canvas = Host.title();
		// State 31 is the title menu, and sound starts off.
		assertEquals(31, Config.gameState);
		assertEquals("开始游戏", Config.menuItems[1]);
		assertFalse(Config.soundOn);
		// The first Return shows the entries, Down moves the marker, Return opens the help page.
		Host.press(canvas, -5);
		assertEquals(1, UiPanel.dialogState);
		Host.press(canvas, -2);
		Host.press(canvas, -2);
		Host.press(canvas, -5);
		// One frame lets the help page open before menuAction is read.
		Host.frames(canvas, 1);
		assertEquals(1, Config.menuAction);
		// The right soft key comes back to the entries.
		Host.press(canvas, -7);
		assertEquals(0, Config.menuAction);
		assertEquals(1, UiPanel.dialogState);
	}
}
