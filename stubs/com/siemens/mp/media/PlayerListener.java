/*
 * Stand-in for the Siemens phone's com.siemens.mp.media API, which no registry serves: the
 * listener that SoundManager implements to hear of a player's events.
 */
package com.siemens.mp.media;

public interface PlayerListener {

	void playerUpdate(Player player, String event, Object eventData);
}
