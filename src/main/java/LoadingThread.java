/**
 * Started once the loading screen shows for a user action: it clears the pending flag, which
 * would otherwise send setScreen back to the loading screen, and shows the screen that was asked
 * for.
 */
public class LoadingThread extends Thread {

	private final VenusFlyTrap midlet;

	LoadingThread(VenusFlyTrap midlet) {
		this.midlet = midlet;
	}

	public void run() {
		synchronized (midlet) {
			VenusFlyTrap.setLoadingPending(midlet, false);
			midlet.setScreen(VenusFlyTrap.getPendingScreen(midlet));
		}
	}
}
