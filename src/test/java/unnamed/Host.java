package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.EmulatorContext;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.DisplayComponent;
import org.microemu.MIDletContext;
import org.microemu.util.MemoryRecordStoreManager;

import javax.microedition.lcdui.Image;

import com.obvilio.engine.GameMIDlet;

/** The headless MicroEmulator device, set up once per JVM as org.microemu.app.Headless does. */
final class Host {
	private static Common common;

	static synchronized Common setUp() {
		if (common == null) {
			// Resources are served from the class of the current MIDlet, which start() sets.
			EmulatorContext context = new EmulatorContext() {
				final DisplayComponent displayComponent = new NoUiDisplayComponent();
				final InputMethod inputMethod = new J2SEInputMethod();
				final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
				final FontManager fontManager = new J2SEFontManager();

				public DisplayComponent getDisplayComponent() { return displayComponent; }
				public InputMethod getDeviceInputMethod() { return inputMethod; }
				public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
				public FontManager getDeviceFontManager() { return fontManager; }
				public InputStream getResourceAsStream(String name) {
					return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
				}
				public boolean platformRequest(String url) { return false; }
			};
			common = new Common(context);
			// Memory record stores and a 240 x 320 device, the size the game draws to.
			common.initParams(new ArrayList(Arrays.asList(new String[] {"--quiet", "--rms", "memory", "--resizableDevice", "240", "320"})),
					new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		}
		return common;
	}

	/**
	 * A new GameMIDlet with empty record stores. It is not made current, so only the test paints
	 * its canvas: frames and keys run on the test thread.
	 */
	static GameCanvas start() throws Exception {
		// Every start gets new empty record stores, so saves never carry over between tests.
		setUp().setRecordStoreManager(new MemoryRecordStoreManager());
		// As in a fresh VM, no dialogue is left open by an earlier test.
		Stage.dialogOpen = Stage.menuOpen = Stage.busy = TaskHandler.bUserSend = false;
		// The intro starts from its first frame: left midway, it would reuse the prologue's buffer.
		java.lang.reflect.Field intro = UiPanel.class.getDeclaredField("hiddenOffset");
		intro.setAccessible(true);
		intro.setInt(null, -82);
		MIDletContext context = new MIDletContext();
		// The MIDlet constructor needs a thread context. The finally clears it again even if the
		// constructor throws.
		MIDletBridge.setThreadMIDletContext(context);
		try {
			GameMIDlet midlet = new GameMIDlet();
			MIDletBridge.setCurrentMIDlet(midlet);
			// The canvas is read from a private field of GameMIDlet.
			java.lang.reflect.Field field = GameMIDlet.class.getDeclaredField("canvas");
			field.setAccessible(true);
			return (GameCanvas) field.get(midlet);
		} finally {
			MIDletBridge.setThreadMIDletContext(null);
		}
	}

	static Image screen;

	static void frames(GameCanvas canvas, int count) {
		if (screen == null) {
			screen = Image.createImage(240, 320);
		}
		for (int i = 0; i < count; ++i) {
			// Each paint runs one frame of the game.
			canvas.paint(screen.getGraphics());
		}
	}

	/** Holds the key for one frame, as a person's press is seen by the next paint. */
	static void press(GameCanvas canvas, int keyCode) {
		// The release comes a frame after the press, so the key is seen exactly once.
		canvas.keyPressed(keyCode);
		frames(canvas, 1);
		canvas.keyReleased(keyCode);
		frames(canvas, 1);
	}

	/** Frames until the state is reached, at most limit frames. */
	static boolean until(GameCanvas canvas, int state, int limit) {
		for (int i = 0; i < limit && Config.gameState != state; ++i) {
			frames(canvas, 1);
		}
		return Config.gameState == state;
	}

	/** Splash (no sound), loading and the intro, skipped with Return: the title menu is up. */
	static GameCanvas title() throws Exception {
		return title(-7);
	}

	/** The same with the splash's soft key: -6 turns the sound on, -7 leaves it off. */
	static GameCanvas title(int soundKey) throws Exception {
		GameCanvas canvas = start();
		// The splash takes about 35 frames before it asks about sound.
		frames(canvas, 35);
		press(canvas, soundKey);
		frames(canvas, 60);
		// Loading ends in state 1, and Return in the intro leads to the title, state 31.
		until(canvas, 1, 100);
		frames(canvas, 2);
		press(canvas, -5);
		until(canvas, 31, 10);
		frames(canvas, 2);
		return canvas;
	}

	private Host() {
	}
}
