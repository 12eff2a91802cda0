/*
 * Stand-in for the Siemens phone's com.siemens.mp.media API, which no registry serves. It holds
 * only what SoundManager calls and hands each call on to a javax.microedition.media player.
 */
package com.siemens.mp.media;

import javax.microedition.media.MediaException;

public class Player implements javax.microedition.media.PlayerListener {

	public static final int STARTED = javax.microedition.media.Player.STARTED;

	private final javax.microedition.media.Player player;

	private PlayerListener listener;

	Player(javax.microedition.media.Player player) {
		this.player = player;
		player.addPlayerListener(this);
	}

	public int getState() {
		return player.getState();
	}

	public void prefetch() throws MediaException {
		player.prefetch();
	}

	public void start() throws MediaException {
		player.start();
	}

	public void stop() throws MediaException {
		player.stop();
	}

	public void close() {
		player.close();
	}

	public void setLoopCount(int count) {
		player.setLoopCount(count);
	}

	public void addPlayerListener(PlayerListener listener) {
		this.listener = listener;
	}

	/**
	 * Passes the emulator player's events on with this player as their source.
	 */
	public void playerUpdate(javax.microedition.media.Player source, String event, Object eventData) {
		if (listener != null)
			listener.playerUpdate(this, event, eventData);
	}
}
