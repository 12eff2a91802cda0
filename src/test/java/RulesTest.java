/*
 * Each test checks a game rule through play: it edits a saved game's fields with continueWith or
 * resume, then reads the results from the status form, the stage or the record stores. The rules
 * covered are stat caps per difficulty, difficulty set by heat, sleep brought on by low sunlight,
 * catching up after a long sleep, saving and loading, and the checks before a new game starts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** The rules that the jobs rest on, met through the game as a user plays it. */
public class RulesTest extends Phone {

	@Test
	public void actionsAreCappedPerDifficultyAndAnUnavailableOnePlaysTheSpecialAnimation() throws Exception {
		// At heat 20 the stat maximum is 50, so key 3 takes food from 45 only up to 50.
		continueWith(HEAT, 20, FOOD, 45);
		ready();
		key('3');
		ready();
		assertTrue(status().contains("Food:\n50 / 50\n"));
		// Food is full at difficulty 1: key 1 has nothing to give
		key('1');
		assertEquals(STAGE_EATING, stage());
		assertTrue((Boolean) get("actionSpecial"));
		ready();
		quit("No");
		// At heat 100 the food maximum is 200, so key 1 takes food from 199 only up to 200.
		resume(HEAT, 100, FOOD, 199);
		ready();
		key('1');
		ready();
		assertTrue(status().contains("Food:\n200 / 200\n"));
	}

	@Test
	public void difficultyFollowsTheHeatAndClampsTheStats() throws Exception {
		continueWith(HEAT, 25);
		ready();
		assertTrue(status().contains("Food:\n50 / 50\nWater:\n50 / 50\nHappiness:\n50 / 50\nSunlight:\n50 / 50\n"));
		quit("No");
		// At heat 76 food 250 is clamped to 200, water has a maximum of 100 and happiness a
		// maximum of 30.
		resume(HEAT, 76, FOOD, 250);
		ready();
		assertTrue(status().contains("Food:\n200 / 200\nWater:\n50 / 100\nHappiness:\n30 / 30\n"));
	}

	@Test
	public void aTickWithTheLastSunlightPutsThePlantToSleepUntilItsTimerRunsOut() throws Exception {
		continueWith(SUNLIGHT, 1, FOOD, 40, WATER, 40);
		ready();
		tick();
		await("sleep", () -> stage() == STAGE_SLEEPING);
		key('0');
		// The sleep timer shows 00:38, so the 19 ticks below, at 2 each, run it out.
		assertEquals("Your plant is sleeping.\nIt wakes up in\n00:38.", text(screen(Form.class, "Status")));
		command("Back");
		canvas(12);
		// Each sleeping tick turns food and water into sunlight and takes 2 off the timer
		for (int i = 0; i < 19; i++)
			tick();
		ready();
		assertTrue(status().contains("Sunlight:\n38 / 100\n"));
	}

	@Test
	public void aLongSleepCatchesUpHoursAwayButADayAwayKillsThePlant() throws Exception {
		newGame("Fly");
		quit("Yes");
		int now = (int) (System.currentTimeMillis() / 60000L);
		// 400 minutes away in a long sleep still leaves the plant alive; 1500 minutes kills it.
		resume(LAST_SAVED, now - 400);
		await("sleep", () -> stage() == STAGE_SLEEPING && (Integer) get("keyDelay") <= 0);
		assertTrue(VenusFlyTrap.isAlive(midlet));
		gameBack();
		menu();
		resume(LAST_SAVED, now - 1500);
		await("the plant to die", () -> !VenusFlyTrap.isAlive(midlet));
	}

	@Test
	public void aSavedGameLoadsAsItWasAndTheScoreIsKeptWithTheName() throws Exception {
		newGame("Fly");
		key('5');
		ready();
		tick();
		String before = status();
		quit("No");
		byte[] best = record(2);
		assertEquals(20, getInt(best, 0));
		// Record 2 stores the name as raw bytes after the 4-byte score, and the save keeps it at
		// offset 71.
		assertEquals("Fly", new String(best, 4, best.length - 4));
		assertEquals("Fly", new String(record(1), 71, 3));
		select("Continue");
		canvas(12);
		ready();
		assertEquals(before, status());
	}

	@Test
	public void newGameAsksBeforeDeletingASaveAndWantsAName() throws Exception {
		newGame("Fly");
		quit("No");
		select("New game");
		assertEquals("A saved plant exists. Delete it and start a new game?",
				text(screen(Form.class, "Venus Flytrap")));
		command("Yes");
		await("the name form", () -> current() instanceof Form && ((Form) current()).get(0) instanceof TextField);
		// Yes deletes the save before any name is typed.
		assertFalse(exists("ByteStorage1"));
		command("OK");
		// OK with an empty name shows an alert instead of starting the game.
		Alert alert = screen(Alert.class, "No name");
		assertEquals("Please enter a name for your plant.", alert.getString());
	}
}
