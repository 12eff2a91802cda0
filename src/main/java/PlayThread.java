/**
 * Plays a sound that must not overlap itself: it gives the players that SoundManager.play has
 * just stopped a moment to stop, then loads and starts the requested sound.
 */
public class PlayThread extends Thread {

	private static final int STOP_MS = 100;

	private final SoundManager manager;

	private final int index;

	PlayThread(SoundManager manager) {
		this.manager = manager;
		index = manager.currentIndex;
	}

	public void run() {
		try {
			Thread.sleep(STOP_MS);
		} catch (InterruptedException e) {
			return;
		}
		manager.loadPlayer(index);
		manager.startPlayer(index);
	}
}
