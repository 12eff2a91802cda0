/*
 * Each test drives the MIDlet through one job as a user meets it, using Phone's helpers: soft-key
 * commands, list selections, number keys and forced timer steps. Tests never sleep a fixed time;
 * they wait with await, which checks screens, stages and private fields under the MIDlet's lock.
 * Saved state is checked by reading the record stores directly, with ints decoded little-endian by
 * getInt. Each test starts a fresh MIDlet in Phone's @Before, and stopGame ends the timer and the
 * frame loop afterwards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each of the program's jobs, as a user meets them. */
public class JobsTest extends Phone {

	@Test
	public void startShowsBothSplashScreensThenTheMenu() {
		canvas(1);
		canvas(2);
		// With no saved game the menu has no Continue item, and it only appears after splash
		// canvases 1 and 2 in that order.
		assertArrayEquals(new String[] {"New game", "Score", "Options", "Help", "About", "Exit"}, items(menu()));
	}

	@Test
	public void newGameWithANameStartsTheGame() {
		menu();
		select("New game");
		Form form = screen(Form.class, "Venus Flytrap");
		assertEquals("Name", form.get(0).getLabel());
		((TextField) form.get(0)).setString("Fly");
		command("OK");
		// The game canvas, screen 12, must be current before ready can read its inputEnabled
		// field.
		canvas(12);
		ready();
		assertTrue(status().startsWith("Name:\nFly\nDay:\n1 / 14\n"));
	}

	@Test
	public void numberKeysCareForThePlant() {
		newGame("Fly");
		// The day number, white at the foot of the screen, is not clipped away by the sprites
		int[] screen = gameScreen();
		// Index 100 * 128 = 12800 is the first pixel of row 100, so the stream covers rows 100 to
		// 127, and one opaque white pixel there is enough.
		assertTrue(java.util.Arrays.stream(screen, 100 * 128, 128 * 128).anyMatch(p -> p == 0xffffffff));
		key('9');
		// The stage can be read at once because key calls sync, so the event queue has already
		// handled the press.
		assertEquals(STAGE_ACTION, stage());
		ready();
		assertTrue(status().contains("Water:\n100 / 100\n"));
		key('2');
		assertEquals(STAGE_EATING, stage());
		ready();
		assertTrue(status().contains("Food:\n100 / 100\n"));
		// Key 2 is used up until a tick: it plays the special animation and feeds nothing
		key('2');
		assertTrue((Boolean) get("actionSpecial"));
		ready();
		assertTrue(status().contains("Food:\n100 / 100\n"));
		// A tick that comes during an action counts its two minutes once
		key('6');
		assertEquals(STAGE_ACTION, stage());
		tick();
		assertEquals(2, get("dayMinutes"));
	}

	@Test
	public void keyZeroShowsTheStatusAndBackReturnsToTheGame() {
		newGame("Fly");
		key('0');
		Form form = screen(Form.class, "Status");
		// These are the values of a fresh game before any tick, with Heat measured against 75
		// rather than 100.
		assertEquals("Name:\nFly\nDay:\n1 / 14\nFood:\n90 / 100\nWater:\n90 / 100\nHappiness:\n100 / 100\n"
				+ "Sunlight:\n100 / 100\nEnergy:\n100 / 100\nHeat:\n30 / 75\n", text(form));
		command("Back");
		canvas(12);
		ready();
	}

	@Test
	public void ticksDecayTheStatsAndDeathEndsTheGame() throws Exception {
		newGame("Fly");
		tick();
		assertTrue(status().contains("Food:\n88 / 100\nWater:\n89 / 100\nHappiness:\n97 / 100\n"
				+ "Sunlight:\n99 / 100\nEnergy:\n93 / 100\nHeat:\n32 / 75\n"));
		quit("No");
		// Day is stored as a byte and dayMinutes as an int, so 1438 leaves the next tick to close
		// day 14.
		resume(DAY, 14, DAY_MINUTES, 1438);
		ready();
		// The tick that ends day 14 kills the plant; ten steps later the game is over
		tick();
		assertFalse(VenusFlyTrap.isAlive(midlet));
		steps(10);
		await("game over", () -> stage() == STAGE_GAME_OVER);
		// Index 128 * 128 - 1 = 16383 is the bottom-right pixel, which turns dark green
		// (0xff006400) once the game-over screen is drawn.
		await("the fill in the corner", () -> gameScreen()[128 * 128 - 1] == 0xff006400);
		assertFalse(exists("ByteStorage1"));
		// Ending the game deletes the save, while record 2 keeps the best score, 20, as an int at
		// offset 0.
		assertEquals(20, getInt(record(2), 0));
		key('5');
		assertEquals("New game", menu().getString(0));
	}

	@Test
	public void backSavesTheGameWithANormalOrALongSleep() throws Exception {
		newGame("Fly");
		gameBack();
		assertEquals("Put your plant into a long sleep while you are away?", text(screen(Form.class, "Exit")));
		command("No");
		menu();
		byte[] saved = record(1);
		// Bytes 4 and 7 and the int at offset 51 are read under the names the assertion gives
		// them; No leaves them at 1, 0 and 0.
		assertEquals("waiting, long wait, timer", "1, 0, 0", saved[4] + ", " + saved[7] + ", " + getInt(saved, 51));
		select("Continue");
		canvas(12);
		ready();
		quit("Yes");
		saved = record(1);
		// Yes sets byte 7 to 1 and the int at 51 to 600.
		assertEquals("waiting, long wait, timer", "1, 1, 600", saved[4] + ", " + saved[7] + ", " + getInt(saved, 51));
		// A sleeping plant is saved and left at once
		select("Continue");
		canvas(12);
		// Back is only pressed once the plant sleeps and keyDelay has run out.
		await("sleep", () -> stage() == STAGE_SLEEPING && (Integer) get("keyDelay") <= 0);
		gameBack();
		assertEquals("Continue", menu().getString(0));
	}

	@Test
	public void continueLoadsTheGameAndCatchesUpTheTimeAway() throws Exception {
		newGame("Fly");
		key('9');
		ready();
		quit("No");
		// An hour away: the sleep timer's one step, then three decays
		resume(LAST_SAVED, (int) (System.currentTimeMillis() / 60000L) - 60);
		ready();
		assertTrue(status().startsWith("Name:\nFly\nDay:\n1 / 14\nFood:\n83 / 100\nWater:\n96 / 100\n"));
	}

	@Test
	public void theScoreScreenShowsTheBestAndResetClearsIt() throws Exception {
		menu();
		select("Score");
		// With no score stored, the form shows None and 0.
		assertEquals(" Name:\n  None\n Score:\n  0", text(screen(Form.class, "Score")));
		command("Back");
		newGame("Fly");
		tick();
		tick();
		quit("No");
		// A later game in the same session that scores less keeps the best
		select("New game");
		screen(Form.class, "Venus Flytrap");
		command("Yes");
		// The delete question uses the same title as the name form, so the wait checks that the
		// first item is a TextField.
		await("the name form", () -> current() instanceof Form && ((Form) current()).get(0) instanceof TextField);
		((TextField) ((Form) current()).get(0)).setString("Gnat");
		command("OK");
		canvas(12);
		ready();
		tick();
		quit("No");
		select("Score");
		// Fly's two ticks scored 40 and Gnat's one tick scored less, so Fly stays the best.
		assertEquals(" Name:\n  Fly\n Score:\n  40", text(screen(Form.class, "Score")));
		command("Reset");
		assertEquals("Reset the high score?", text(screen(Form.class, "Reset")));
		command("Yes");
		assertEquals(" Name:\n  None\n Score:\n  0", text(screen(Form.class, "Score")));
		// Reset deletes the whole score store, not just its record.
		assertFalse(exists("ByteStorage2"));
	}

	/**
	 * Reading only the top-left ARGB pixel is enough to tell the sound icon from the cancel icon.
	 */
	static int firstPixel(Image image) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		return rgb[0];
	}

	@Test
	public void optionsToggleTheSoundAndKeepItInvertedWhenLeft() throws Exception {
		menu();
		select("Options");
		List options = screen(List.class, "Options");
		assertArrayEquals(new String[] {"Sound"}, items(options));
		int on = firstPixel(options.getImage(0));
		select("Sound");
		// The icon change shows up only after the list is rebuilt, so the test waits for it.
		await("the cancel icon", () -> firstPixel(((List) current()).getImage(0)) != on);
		assertFalse(VenusFlyTrap.flags[VenusFlyTrap.FLAG_SOUND]);
		command("Back");
		menu();
		// The sound flag is false while the stored byte is 1, so the record holds the inverted
		// value.
		assertEquals(1, record("BooleanStorage1", 1)[0]);
	}

	@Test
	public void helpShowsTheTextAndTheKeys() {
		menu();
		select("Help");
		String help = text(screen(Form.class, "Help"));
		assertTrue(help.startsWith("Keep your Venus flytrap alive for 14 days or more."));
		assertTrue(help.endsWith("\n\n1: Feed a gnat\n2: Feed a fly\n3: Feed a beetle\n4: Fertilize\n5: Warm up\n"
				+ "6: Talk\n7: Play\n8: Prune\n9: Water\n0: Status\nBack: Quit"));
		command("Back");
		menu();
	}

	@Test
	public void aboutShowsTheTextAndTheSuiteVersion() {
		menu();
		select("About");
		Alert about = screen(Alert.class, "About");
		assertEquals("A virtual pet: a Venus flytrap to keep alive.\nVersion\n1.0.0", about.getString());
		// FOREVER keeps the alert up until the user dismisses it.
		assertEquals(Alert.FOREVER, about.getTimeout());
	}

	@Test
	public void exitEndsTheMidlet() {
		menu();
		select("Exit");
		// Exit counts as done once MIDletBridge reports a different current MIDlet.
		await("the launcher", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}

	@Test
	public void eachStagePlaysItsSoundUnlessTheSoundIsOff() throws Exception {
		newGame("Fly");
		key('1');
		// Slot 1 of players is filled once the eating sound loads.
		await("the eating sound", () -> VenusFlyTrap.soundManager.players[1] != null);
		ready();
		quit("No");
		select("Options");
		List options = screen(List.class, "Options");
		select("Sound");
		// Back is only pressed after the options list has been rebuilt with the toggled sound.
		await("the options again", () -> current() != options);
		command("Back");
		menu();
		resume();
		ready();
		key('7');
		await("the action to end", () -> stage() == STAGE_MAIN);
		// With sound off, the talk action never creates player 7.
		assertNull(VenusFlyTrap.soundManager.players[7]);
	}
}
