import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * MicroEmulator's device without a window, as org.microemu.app.Headless sets it up: fonts,
 * images and the record store work once it is ready.
 */
final class Phone {

	static Common emulator;

	static synchronized void ready() {
		// The emulator is set up once per JVM, and later calls reuse it.
		if (emulator != null) {
			return;
		}
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent displayComponent = new NoUiDisplayComponent();
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			public InputStream getResourceAsStream(String name) {
				// Resources are looked up through the running MIDlet's class, so the game's loader
				// finds them.
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		emulator = new Common(context);
		init(null);
	}

	private static void init(String midlet) {
		ArrayList params = new ArrayList();
		// "--rms memory" keeps record stores in memory: the save survives restart() within this
		// JVM but not across runs.
		params.add("--rms");
		params.add("memory");
		if (midlet != null) {
			params.add(midlet);
		}
		emulator.initParams(params, new DeviceEntry("Default device",
				null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
	}

	/** The canvas of the GameMIDlet that MicroEmulator started, as its class loader made it. */
	static Object canvas;

	/** Starts GameMIDlet as the phone does, with no save yet, and waits for its canvas. */
	static void start() throws Exception {
		ready();
		try {
			// Deleting the store gives each start a game with no save. The exception only means
			// there was none.
			javax.microedition.rms.RecordStore.deleteRecordStore("HPGameSave");
		} catch (javax.microedition.rms.RecordStoreException e) {
			// There is no save yet.
		}
		restart();
	}

	/** Starts GameMIDlet again, as the phone does after it was closed; the save stays. */
	static synchronized void restart() throws Exception {
		// The running game loop is stopped before a new MIDlet is started.
		if (canvas != null) {
			set("running", Boolean.FALSE);
		}
		init("GameMIDlet");
		emulator.initMIDlet(true);
		Class midlet = MIDletBridge.getCurrentMIDlet().getClass();
		canvas = midlet.getField("gameCanvas").get(null);
		set("frameDelay", new Long(5));
	}

	static Field field(String name) throws Exception {
		// getDeclaredField sees private fields of the canvas's own class, but not inherited ones.
		Field f = canvas.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object get(String name) throws Exception {
		return field(name).get(canvas);
	}

	static int number(String name) throws Exception {
		return ((Number) get(name)).intValue();
	}

	static void set(String name, Object value) throws Exception {
		field(name).set(canvas, value);
	}

	/** Calls one of the canvas's own methods. */
	static Object call(String name, Class[] types, Object[] args) throws Exception {
		java.lang.reflect.Method m = canvas.getClass().getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(canvas, args);
	}

	/** Reads a field of an object of the game's classes. */
	static Object of(Object object, String name) throws Exception {
		// getField sees only public fields, inherited ones included.
		Field f = object.getClass().getField(name);
		return f.get(object);
	}

	static int number(Object object, String name) throws Exception {
		return ((Number) of(object, name)).intValue();
	}

	static void put(Object object, String name, Object value) throws Exception {
		object.getClass().getField(name).set(object, value);
	}

	/** The actor in slot i of the mission being played. */
	static Object actor(int i) throws Exception {
		return java.lang.reflect.Array.get(get("actors"), i);
	}

	/**
	 * Stops the game's updates, then waits for the frame that may be running to end: paint and
	 * callSerially both run on MicroEmulator's event thread, one after the other.
	 */
	static void pause() throws Exception {
		set("active", Boolean.FALSE);
		final Object done = new Object();
		// The lock is taken before callSerially. The runnable cannot notify until wait releases
		// it, so the notify cannot be missed.
		synchronized (done) {
			javax.microedition.lcdui.Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
				public void run() {
					synchronized (done) {
						done.notify();
					}
				}
			});
			// After 20 seconds this returns without an error, even if the frame has not ended.
			done.wait(20000);
		}
	}

	/** Waits until the game has run n more frames. */
	static void frames(int n) throws Exception {
		// Counts from the current frame, so frames(1) always waits for one new frame.
		int end = number("frameCount") + n;
		long limit = System.currentTimeMillis() + 20000;
		while (number("frameCount") < end) {
			if (System.currentTimeMillis() > limit) {
				throw new AssertionError("the game stopped at state " + number("gameState"));
			}
			Thread.sleep(1);
		}
	}

	/** Waits, up to the given number of frames, until the game is in the given state. */
	static void until(int state, int maxFrames) throws Exception {
		// The state is checked before each frame, so a state already reached costs no frames.
		for (int i = 0; i < maxFrames && number("gameState") != state; i++) {
			frames(1);
		}
		if (number("gameState") != state) {
			throw new AssertionError("expected state " + state + ", still " + number("gameState"));
		}
	}

	/** Starts a fresh game and enters a mission as the unlocked level select does. */
	static void play(int mission) throws Exception {
		start();
		pause();
		set("levelSelectMode", Boolean.TRUE);
		set("selectedLevel", new Byte((byte) mission));
		set("loadStep", new Byte((byte) 0));
		// Stats are reset first. Then from state 8 with loadStep 0 the mission loads into state 9.
		call("resetStats", new Class[0], new Object[0]);
		set("gameState", new Byte((byte) 8));
		set("active", Boolean.TRUE);
		until(9, 100);
	}

	static void hold(int keyCode) throws Exception {
		canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, keyCode);
	}

	static void release(int keyCode) throws Exception {
		canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, keyCode);
	}

	/** Presses and releases a key, one frame each, through the canvas as the phone does. */
	static void press(int keyCode) throws Exception {
		hold(keyCode);
		// Each press takes four frames: two held, two released, so the game sees both edges.
		frames(2);
		release(keyCode);
		frames(2);
	}
}
