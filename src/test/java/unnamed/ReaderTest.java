package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The resource readers over the pack layout: count, offsets from the end of the table, data. */
public class ReaderTest {
	@BeforeClass
	public static void device() {
		// No title is opened in these tests, so the device is set up once for the class.
		Host.setUp();
	}

	@Test
	public void tablesLoadByTypeThroughDataLoader() {
		DataLoader loader = DataLoader.getInstance();
		// The second argument picks the entry: 0 is an int array, 1 a string table and 2 an int
		// table.
		loader.load("/testres/tables.bin", 0);
		assertArrayEquals(new int[] {30, -4}, DataLoader.getIntData());
		loader.load("/testres/tables.bin", 1);
		String[][] strings = DataLoader.getStringTable();
		assertEquals("木剑", strings[0][0]);
		assertEquals("10", strings[0][1]);
		// An empty cell reads as "", not null.
		assertEquals("", strings[1][1]);
		loader.load("/testres/tables.bin", 2);
		assertArrayEquals(new int[] {5, 6, 7}, DataLoader.getIntTable()[0]);
	}

	@Test
	public void theLastEntryEndsAtTheSentinel() throws Exception {
		Image image = ResourceIO.loadImage("/testres/images.bin", 1);
		assertEquals(3, image.getWidth());
		assertEquals(5, image.getHeight());
		int[] pixel = new int[1];
		// This is the bottom right pixel of the 3 by 5 image, with alpha masked off.
		image.getRGB(pixel, 0, 1, 2, 4, 1, 1);
		assertEquals(0x0000ff, pixel[0] & 0xffffff);
		byte[] last = ResourceIO.readResource("/testres/images.bin", 1);
		InputStream in = ResourceIO.openStream("/testres/images.bin", 1);
		// The stream starts at the entry and ends with it: it matches readResource byte for byte,
		// then gives -1.
		for (int i = 0; i < last.length; i++) {
			assertEquals(last[i], ResourceIO.readByte(in));
		}
		assertEquals(-1, in.read());
	}

	@Test
	public void fieldsAreLittleEndian() throws Exception {
		byte[] data = {(byte) 0xfe, (byte) 0xff, (byte) 0xff, (byte) 0xff, 1, 2};
		// The bytes fe ff ff ff are 0xfffffffe, which is -2 as an int. Two bytes give unsigned
		// 0xfffe, and readShort gives signed -2.
		assertEquals(-2, ResourceIO.readField(data, 0, 4));
		assertEquals(0xfffe, ResourceIO.readField(data, 0, 2));
		// From offset 2, the bytes ff ff 01 02 read low byte first give 0x0201ffff.
		assertEquals(0x0201ffffL, ResourceIO.readLong(data, 2, 4));
		InputStream in = new java.io.ByteArrayInputStream(data);
		assertEquals(-2, ResourceIO.readShort(in));
	}

	private static java.lang.reflect.Field field(String name) throws Exception {
		java.lang.reflect.Field field = TileMap.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	@Test
	public void aMapLoadedAfterAnotherIsDrawnWholeWithoutAttributeBlocks() throws Exception {
		Image screen = Image.createImage(240, 298);
		TileMap opening = new TileMap(240, 298);
		opening.loadMap(0, 0, 1);
		opening.paint(screen.getGraphics());
		assertEquals(0x303850, pixel(screen, 24, 24));
		// The town over the field's layer, neither with flip bits; the town's cell (1, 1) is
		// empty, so the field's grass shows through it.
		TileMap town = new TileMap(240, 298);
		town.loadMap(2, 1, 2);
		// These are cleared through reflection so that paint runs without attribute blocks.
		field("attrs").set(town, null);
		field("attrsMinimap").set(town, null);
		((byte[]) field("tileData").get(town))[31] = -1;
		town.paint(screen.getGraphics());
		assertEquals(0x9a8a6a, pixel(screen, 40, 24));
		// The screen kept the first paint, so the field's pixel shows through the town's empty
		// cell.
		assertEquals(0x4a7a3a, pixel(screen, 24, 24));
		// A scene with no map layer has nothing to release.
		TileMap none = new TileMap(240, 298);
		none.loadMap(0, 0, 0);
		// This must return without throwing.
		none.release();
	}

	@Test
	public void aMissingResourceReadsAsNull() {
		assertNull(ResourceIO.openStream("/testres/none.bin", 0));
		assertNull(ResourceIO.readResource("/testres/none.bin", 0));
	}

	/** The pixel's colour, each channel cut to its top two bits: 0xc00000 is red, 0xc0c0c0 white. */
	private static int colour(Image image, int x, int y) {
		return pixel(image, x, y) & 0xc0c0c0;
	}

	@Test
	public void aPackedSpriteReadThreeBytesAtATimePaintsWholeAndTurned() throws Exception {
		// One 4x2 region; colours 1, 2 and 3 are red, green and blue; rows 1 2 2 2 and 2 2 2 3.
		byte[] data = new byte[51];
		byte[] head = {1, 0, 0, 0, 0, 0, 0, 4, 2, 1, 1, 0, 0, 0, (byte) 0xff, (byte) 0xf0, (byte) 0xf0, 0x0f, (byte) 0xf0};
		System.arraycopy(head, 0, data, 0, head.length);
		byte[] tail = {4, 0, 2, 0, 0x12, 0x22, 0x22, 0x23};
		System.arraycopy(tail, 0, data, 43, tail.length);
		InputStream in = new FilterInputStream(new ByteArrayInputStream(data)) {
			public int read(byte[] b, int off, int len) throws IOException {
				// At most 3 bytes come per read, so the loader must loop over short reads to get
				// whole fields.
				return super.read(b, off, Math.min(len, 3));
			}
		};
		Sprite sprite = PackedSprite.load(in, 0);
		Image image = Image.createImage(8, 8);
		Graphics g = image.getGraphics();
		sprite.paintFrame(g, 0, 0, 0, 0, 0);
		assertEquals(0xc00000, colour(image, 0, 0));
		assertEquals(0x0000c0, colour(image, 3, 1));
		// A quarter turn to the left (0x1000), then a mirror (0x8000): 2 wide, 4 high.
		sprite.paintFrame(g, 0, 4, 0x9000, 0, 0);
		assertEquals(0x0000c0, colour(image, 0, 4));
		assertEquals(0xc00000, colour(image, 1, 7));
		// Mutable images start white, so (2, 4), right of the 2 pixel wide turned frame, stays
		// white.
		assertEquals(0xc0c0c0, colour(image, 2, 4));
	}
}
