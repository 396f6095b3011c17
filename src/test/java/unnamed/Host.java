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

/** The headless MicroEmulator device, set up once per JVM as org.microemu.app.Headless does. */
final class Host {
	private static Common common;

	static synchronized Common setUp() {
		if (common == null) {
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
			common.initParams(new ArrayList(Arrays.asList(new String[] {"--quiet", "--rms", "memory", "--resizableDevice", "240", "320"})),
					new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		}
		return common;
	}

	private Host() {
	}
}
