/*
 * Adds media control to the notification listener. It registers a RemoteController with
 * AudioManager when created and unregisters it when destroyed. Track metadata and playback state
 * from the active media client are forwarded to HardwareKeyPolicy, and clearing the client resets
 * the stored metadata. handleMediaKeyEvent sends a press and a release of a key through the same
 * controller. kitKatInstance mirrors the base instance field for this subclass and is set and
 * cleared with the service lifecycle.
 */
package com.tallatix;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.util.Log;
import android.view.KeyEvent;

import com.tallatix.media.HardwareKeyPolicy;
import com.tallatix.media.MediaMetadata;

public class NotificationListenerKitKat extends NotificationListener implements RemoteController.OnClientUpdateListener {

	private RemoteController remoteController;
	private Context context;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null while no service runs.
	 */
	protected static NotificationListenerKitKat kitKatInstance = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		kitKatInstance = this;
		context = getApplicationContext();

		// Create remote controller
		remoteController = new RemoteController(context, this);

		// Register remote controller
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Registration must succeed before any client updates or key events can flow.
		boolean result = audioManager.registerRemoteController(remoteController);

		// A failed registration throws, so onCreate does not finish.
		if (!result)
			throw new RuntimeException("Error while registering RemoteController!");

		// Set bitmap size for album art
		remoteController.setArtworkConfiguration(1024, 1024);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		kitKatInstance = null;
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
				.unregisterRemoteController(remoteController);
	}

	@Override
	public void onClientChange(boolean clearing) {
		Log.d("NotificationListenerKitKat", "onClientChange : " + clearing);
		// A value of true means the media client went away, so the stored metadata is cleared.
		if (clearing) {
			HardwareKeyPolicy.setMetadata(null);
		}
	}

	@Override
	public void onClientMetadataUpdate(
			android.media.RemoteController.MetadataEditor metadataEditor) {
		
		// Extract metadata from editor
		String artist = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ARTIST,
				metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST,"Unknown"));
		// The artist falls back to the album artist and then to "Unknown". The title falls back to
		// "Unknown".
		String title = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE,"Unknown");
		// Null when the client provides no artwork.
		Bitmap bitmap = metadataEditor.getBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,null);

		// Push to the hardware key policy
		HardwareKeyPolicy.setMetadata(new MediaMetadata(artist, title, bitmap));
	}

	@Override
	public void onClientPlaybackStateUpdate(int state) {
		// Forwards the playback state to HardwareKeyPolicy.
		HardwareKeyPolicy.setPlaybackState(state);
	}

	@Override
	public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs,
			long currentPosMs, float speed) {
		// Only the state is passed on. Position, time and speed are not forwarded.
		HardwareKeyPolicy.setPlaybackState(state);
	}

	@Override
	public void onClientTransportControlUpdate(int transportControlFlags) {
		Log.d("NotificationListenerKitKat", "onClientTransportControlUpdate : " + transportControlFlags);
	}
	
	public static NotificationListenerKitKat getKitKatInstance() {
		return kitKatInstance;
	}

	@Override
	public final boolean handleMediaKeyEvent(int key) {
		
		// Create down and up actions
		KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, key);
		// A down event followed by an up event forms one key press. The up event is sent even if
		// the down event was rejected, and the method returns true only when both were accepted.
		boolean downSent = remoteController.sendMediaKeyEvent(downEvent);
		
		KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, key);
		boolean upSent = remoteController.sendMediaKeyEvent(upEvent);
		
		return downSent && upSent;
	}
}
