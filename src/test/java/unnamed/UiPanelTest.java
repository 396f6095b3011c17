package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;

/** The equipInfo records as UiPanel.loadData reads them, through the forge and compound lists. */
public class UiPanelTest {
	@Test
	public void recipesAndRequirements() throws Exception {
		Host.title();
		// Only the records with a material (精铁, 硬皮, 烈焰石) are compound recipes.
		assertEquals(3, UiPanel.itemCount);
		Arrays.fill(Actor.player.inventory, 0L);
		Actor.player.gold[0] = 1000;
		// The sword needs 3 iron ore and 1 精铁.
		Actor.player.addItem(0, 0, 3);
		UiPanel.collectForgeable();
		assertEquals(0, UiPanel.forgeableCount);
		Actor.player.addItem(0, 1, 1);
		UiPanel.collectForgeable();
		assertEquals(1, UiPanel.forgeableCount);
		// Recipe 0, the sword, is the only entry.
		assertEquals(0, UiPanel.forgeable[0]);
		// A compound takes three of its material: 2 hides are not enough, 3 are.
		Arrays.fill(Actor.player.inventory, 0L);
		Actor.player.addItem(0, 29, 2);
		UiPanel.collectCompoundable();
		assertEquals(0, UiPanel.craftableCount);
		Actor.player.addItem(0, 29, 1);
		UiPanel.collectCompoundable();
		assertEquals(1, UiPanel.craftableCount);
	}

	@Test
	public void aStringIsReadWholeFromAStreamThatGivesOneByteARead() throws Exception {
		// Length 3 as a big-endian int, then the bytes. Each read gives at most one byte, so a
		// single read would stop at 'a'.
		ByteArrayInputStream trickle = new ByteArrayInputStream(new byte[] {0, 0, 0, 3, 'a', 'b', 'c'}) {
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		// readString is private, so it is reached by reflection and invoked as static with null.
		Method readString = UiPanel.class.getDeclaredMethod("readString", DataInputStream.class);
		readString.setAccessible(true);
		assertEquals("abc", readString.invoke(null, new DataInputStream(trickle)));
	}
}
