/**
 * The game's clock. A continued game first catches up on the time it was away; then the step
 * counter advances once a second for as long as the game runs, and updateFrame turns each 120
 * steps into a game tick.
 */
public class GameTimer extends Thread {

	private static final int STEP_MS = 1000;

	/** A timer still asleep when its game ended stops once a newer one has started. */
	private static GameTimer latest;

	private final VenusFlyTrap midlet;

	GameTimer(VenusFlyTrap midlet) {
		this.midlet = midlet;
		latest = this;
	}

	public void run() {
		if (VenusFlyTrap.hasStoredGame(midlet)) {
			synchronized (midlet) {
				VenusFlyTrap.runCatchUp(midlet);
			}
		}
		while (latest == this && VenusFlyTrap.isTimerRunning(midlet)) {
			try {
				Thread.sleep(STEP_MS);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (midlet) {
				VenusFlyTrap.nextStepCounter(midlet);
			}
		}
	}
}
