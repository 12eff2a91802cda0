import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas of every canvas screen: the splash screens, the game and the loading screen. While it
 * runs, a frame loop lets the MIDlet update a frame and repaints it. Once a screen's delay has
 * passed, the loop stops and hands the screen's action to the MIDlet.
 */
public class GameCanvas extends Canvas implements Runnable {

	private static final int FRAME_MS = 100;

	private final VenusFlyTrap midlet;

	private final int delay, action;

	public boolean
		inputEnabled,
		running;

	/**
	 * delay is in ms, 0 for none; action is what handleAction receives once the delay has passed.
	 */
	GameCanvas(VenusFlyTrap midlet, int delay, int action) {
		this.midlet = midlet;
		this.delay = delay;
		this.action = action;
	}

	/**
	 * Starts the frame loop when run is set and it is not running yet, and lets key presses
	 * through when input is set.
	 */
	public void setActive(boolean run, boolean input) {
		inputEnabled = input;
		if (run && !running) {
			running = true;
			new Thread(this).start();
		}
		running = run;
	}

	public void run() {
		long start = System.currentTimeMillis();
		while (running) {
			synchronized (midlet) {
				if (!running)
					break;
				if (delay > 0 && System.currentTimeMillis() - start >= delay) {
					running = false;
					midlet.handleAction(action, false);
					break;
				}
				midlet.updateFrame();
			}
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(FRAME_MS);
			} catch (InterruptedException e) {
				running = false;
			}
		}
	}

	protected void paint(Graphics g) {
		midlet.drawFrame(g);
	}

	protected void keyPressed(int keyCode) {
		synchronized (midlet) {
			if (inputEnabled)
				midlet.handleTimedKey(keyCode);
		}
	}
}
