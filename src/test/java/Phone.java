import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the MIDlet inside MicroEmulator with no window and record stores in memory, and drives it
 * as a user does: soft-key commands, list selections, number keys and the game timer's steps.
 */
public abstract class Phone {

	/** Offsets of the saved game's little-endian ints (buildState). */
	static final int DAY = 0, FOOD = 27, WATER = 31, SUNLIGHT = 39, HEAT = 43, LAST_SAVED = 55,
			DAY_MINUTES = 59;

	static final int STAGE_MAIN = 2, STAGE_EATING = 3, STAGE_ACTION = 4, STAGE_SLEEPING = 5, STAGE_GAME_OVER = 8;

	VenusFlyTrap midlet;

	DisplayAccess display;

	@Before
	public void startPhone() {
		Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad",
				"target/classes/META-INF/MANIFEST.MF", "VenusFlyTrap"});
		midlet = (VenusFlyTrap) MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Ends the game's threads so that they do not run on beside the next test's MIDlet. */
	@After
	public void stopGame() {
		set("timerRunning", false);
		GameCanvas canvas = (GameCanvas) get("gameCanvas");
		if (canvas != null)
			canvas.running = false;
	}

	Object get(String field) {
		try {
			Field f = VenusFlyTrap.class.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(midlet);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	void set(String field, Object value) {
		try {
			Field f = VenusFlyTrap.class.getDeclaredField(field);
			f.setAccessible(true);
			f.set(midlet, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	Displayable current() {
		return display.getCurrent();
	}

	/**
	 * Checks the condition under the MIDlet's lock: a screen counts as shown only once the thread
	 * that showed it has also made it the one that takes commands.
	 */
	void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!holds(condition)) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			sleep(20);
		}
	}

	boolean holds(BooleanSupplier condition) {
		synchronized (midlet) {
			return condition.getAsBoolean();
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the event queue has handled what was put in it before. */
	void sync() {
		final CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(done::countDown);
		try {
			done.await();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	<T extends Displayable> T screen(Class<T> type, String title) {
		await(title, () -> type.isInstance(current()) && title.equals(current().getTitle()));
		return (T) current();
	}

	List menu() {
		return screen(List.class, "Venus Flytrap");
	}

	/** Waits for the canvas of a screen: 1 and 2 splash, 12 game, 14 loading. */
	GameCanvas canvas(int screenId) {
		await("canvas " + screenId, () -> current() instanceof GameCanvas && midlet.screenId == screenId);
		return (GameCanvas) current();
	}

	static String text(Form form) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < form.size(); i++)
			if (form.get(i) instanceof StringItem)
				text.append(((StringItem) form.get(i)).getText());
		return text.toString();
	}

	static String[] items(List list) {
		String[] items = new String[list.size()];
		for (int i = 0; i < items.length; i++)
			items[i] = list.getString(i);
		return items;
	}

	/** Presses the soft key of the command with this label on the current screen. */
	void command(String label) {
		Displayable screen = current();
		Vector commands = display.getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command c = ((CommandUI) commands.elementAt(i)).getCommand();
			if (c.getLabel().equals(label)) {
				display.commandAction(c, screen);
				return;
			}
		}
		fail("no command " + label + " on " + screen.getTitle());
	}

	/** The game screen's Back soft key: its commands have no label, and Back has priority 1. */
	void gameBack() {
		Vector commands = display.getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command c = ((CommandUI) commands.elementAt(i)).getCommand();
			if (c.getPriority() == 1)
				display.commandAction(c, current());
		}
	}

	void select(String item) {
		List list = (List) current();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(item)) {
				list.setSelectedIndex(i, true);
				display.commandAction(List.SELECT_COMMAND, list);
				return;
			}
		}
		fail("no item " + item);
	}

	void key(char key) {
		display.keyPressed(key);
		sync();
	}

	/** The game screen's back buffer between frames, as drawFrame shows it, one ARGB int a pixel. */
	int[] gameScreen() {
		int[] rgb = new int[128 * 128];
		synchronized (midlet) {
			((javax.microedition.lcdui.Image) get("backBuffer")).getRGB(rgb, 0, 128, 0, 0, 128, 128);
		}
		return rgb;
	}

	int stage() {
		return VenusFlyTrap.getStage(midlet);
	}

	/** Waits until the plant is awake and the game takes keys again. */
	void ready() {
		await("the game to take keys", () -> stage() == STAGE_MAIN && !(Boolean) get("busy")
				&& (Integer) get("keyDelay") <= 0 && ((GameCanvas) get("gameCanvas")).inputEnabled);
	}

	/** New game from the menu, with a name, up to the game screen. */
	void newGame(String name) {
		menu();
		select("New game");
		Form form = screen(Form.class, "Venus Flytrap");
		((TextField) form.get(0)).setString(name);
		command("OK");
		canvas(12);
		ready();
	}

	/** Advances the timer's step counter to exactly n, as the timer does once a second. */
	void steps(int n) {
		synchronized (midlet) {
			while (VenusFlyTrap.nextStepCounter(midlet) != n - 1)
				;
		}
	}

	/** 120 steps make a game tick; the frame that takes it starts the count again. */
	void tick() {
		steps(120);
		await("the tick", () -> (Byte) get("stepCounter") < 120);
	}

	/** Opens the status form with key 0, returns its text and goes back to the game. */
	String status() {
		key('0');
		String text = text(screen(Form.class, "Status"));
		command("Back");
		canvas(12);
		return text;
	}

	/** Back on the game screen, then Yes or No on the quit screen, up to the menu. */
	void quit(String answer) {
		gameBack();
		screen(Form.class, "Exit");
		command(answer);
		menu();
	}

	static boolean exists(String store) {
		String[] stores = RecordStore.listRecordStores();
		return stores != null && Arrays.asList(stores).contains(store);
	}

	/** Store ByteStorageN keeps its data in record N; BooleanStorage1 the flags in record 1. */
	static byte[] record(String store, int n) throws Exception {
		return RecordStore.openRecordStore(store, false).getRecord(n);
	}

	static byte[] record(int n) throws Exception {
		return record("ByteStorage" + n, n);
	}

	static int getInt(byte[] data, int at) {
		return (data[at] & 0xff) | (data[at + 1] & 0xff) << 8 | (data[at + 2] & 0xff) << 16 | data[at + 3] << 24;
	}

	static void putInt(byte[] data, int at, int value) {
		for (int i = 0; i < 4; i++)
			data[at + i] = (byte) (value >>> (8 * i));
	}

	/**
	 * Changes the saved game (pairs of an offset and a value; the day is a byte, the rest are
	 * ints) and continues it from the menu. Unless changed, the saved minute is set in the future,
	 * which counts as no time away.
	 */
	void resume(int... offsetsAndValues) throws Exception {
		byte[] saved = record(1);
		putInt(saved, LAST_SAVED, Integer.MAX_VALUE);
		for (int i = 0; i < offsetsAndValues.length; i += 2) {
			if (offsetsAndValues[i] == DAY)
				saved[DAY] = (byte) offsetsAndValues[i + 1];
			else
				putInt(saved, offsetsAndValues[i], offsetsAndValues[i + 1]);
		}
		RecordStore.openRecordStore("ByteStorage1", false).setRecord(1, saved, 0, saved.length);
		select("Continue");
		canvas(12);
	}

	/** A new game named Fly, saved with Back and No, then changed and continued. */
	void continueWith(int... offsetsAndValues) throws Exception {
		newGame("Fly");
		quit("No");
		resume(offsetsAndValues);
	}
}
