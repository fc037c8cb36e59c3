/*
 * Static bridge from the older code's media calls to MusicPlaybackManager. Metadata is passed on
 * unchanged. Play states are translated from RemoteControlClient numbering to PlaybackState
 * numbering before they are stored. The key lock reads back whether the manager reports that it is
 * playing.
 */
package com.tallatix.media;

import android.media.RemoteControlClient;
import android.media.session.PlaybackState;

/**
 * The older code's media state, kept by MusicPlaybackManager. While music plays the hardware keys
 * are "locked" to it: the older lock screen lets the volume keys through and shows the track.
 */
public class HardwareKeyPolicy {

	public static void setMetadata(MediaMetadata metadata) {
		MusicPlaybackManager.updateMetadata(metadata);
	}

	/**
	 * Takes a RemoteControlClient PLAYSTATE_* value.
	 */
	@SuppressWarnings("deprecation")
	public static void setPlaybackState(int state) {
		// Remaps in place only the states whose numbers differ between the two APIs, and any value
		// not matched passes through unchanged.
		switch (state) {
			case RemoteControlClient.PLAYSTATE_BUFFERING:
				state = PlaybackState.STATE_BUFFERING;
				break;
			case RemoteControlClient.PLAYSTATE_ERROR:
				state = PlaybackState.STATE_ERROR;
				break;
			case RemoteControlClient.PLAYSTATE_SKIPPING_FORWARDS:
				state = PlaybackState.STATE_SKIPPING_TO_NEXT;
				break;
			case RemoteControlClient.PLAYSTATE_SKIPPING_BACKWARDS:
				state = PlaybackState.STATE_SKIPPING_TO_PREVIOUS;
				break;
		}
		// The other states (stopped, paused, playing, fast forwarding, rewinding) have the same values.
		MusicPlaybackManager.updateState(state, true, true);
	}

	public static boolean isKeyLocked() {
		return MusicPlaybackManager.isPlaying();
	}
}
