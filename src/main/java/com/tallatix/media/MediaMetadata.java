/*
 * Adds no state or behaviour to MusicPlaybackManager.TrackMetadata; artist, title and artwork pass
 * straight to its constructor.
 */
package com.tallatix.media;

import android.graphics.Bitmap;

/**
 * The playing track as the older KitKat listener reads it from a RemoteController.
 */
public class MediaMetadata extends MusicPlaybackManager.TrackMetadata {

	public MediaMetadata(String artist, String title, Bitmap artwork) {
		super(artist, title, artwork);
	}
}
