/*
 * Stand-in for the Siemens phone's com.siemens.mp.media API, which no registry serves. It holds
 * only what SoundManager calls and hands the sound on to the emulator's javax.microedition.media.
 */
package com.siemens.mp.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.MediaException;

public class Manager {

	/**
	 * Creates a MIDI player for the resource at the locator, e.g. "/sounds/3.mid".
	 */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		InputStream stream = Manager.class.getResourceAsStream(locator);
		if (stream == null)
			throw new IOException("No resource " + locator);
		return new Player(javax.microedition.media.Manager.createPlayer(stream, "audio/midi"));
	}
}
