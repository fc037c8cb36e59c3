/*
 * Notification listener that also follows media playback and reports it to MusicPlaybackManager.
 * When the AppInfo checks in onCreate pass, one of two paths is set up. On Lollipop,
 * MediaSessionManager provides the active sessions; the first controller is followed through a
 * ControllerCallback that is rebound whenever the session list changes. On KitKat, a
 * RemoteController registered with AudioManager delivers OnClientUpdateListener callbacks. Both
 * paths reduce updates to TrackMetadata and a PlaybackState code with skip flags;
 * sendMediaKeyEvent uses the same path, and onDestroy unregisters what was registered.
 */
package com.tallatix.service;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.crash.report.CrashReporter;
import com.tallatix.AppInfo;
import com.tallatix.media.MusicPlaybackManager;
import com.tallatix.media.MusicPlaybackManager.TrackMetadata;
import com.tallatix.system.DeviceHelper;
import com.tallatix.util.LogUtils;

import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class NotificationListenerKitKat extends NotificationListenerService
		implements RemoteController.OnClientUpdateListener {
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever the service is not running.
	 */
	protected static NotificationListenerKitKat kitKatInstance = null;

	public static NotificationListenerKitKat getKitKatInstance() {
		return kitKatInstance;
	}

	/**
	 * Bound to the controller it was created for and its package. Every callback does nothing
	 * unless that package is still first in the active list.
	 */
	private class ControllerCallback extends MediaController.Callback {
		private MediaController controller;
		private String packageName;

		public ControllerCallback(MediaController controller) {
			this.controller = controller;
			this.packageName = controller.getPackageName();
		}

		/**
		 * Compares package names rather than objects, so the check still passes after the list is
		 * rebuilt with a new controller for the same package. For example, once package B moves
		 * ahead of A, callbacks bound to A do nothing.
		 */
		private boolean isActiveController() {
			MediaController currentController = getActiveController();
			return currentController != null
					&& this.packageName.equals(currentController
							.getPackageName());
		}

		@Override
		public void onAudioInfoChanged(MediaController.PlaybackInfo info) {
			super.onAudioInfoChanged(info);
			if (isActiveController()) {
				LogUtils.logDebug(
						NotificationListenerKitKat.class.getSimpleName(),
						"Audio info changed : " + info);
			}
		}

		@Override
		public void onExtrasChanged(Bundle extras) {
			super.onExtrasChanged(extras);
			if (isActiveController()) {
				LogUtils.logDebug(
						NotificationListenerKitKat.class.getSimpleName(),
						"Extras changed : " + extras);
			}
		}

		@Override
		public void onMetadataChanged(MediaMetadata metadata) {
			super.onMetadataChanged(metadata);
			if (isActiveController()) {
				if (metadata != null) {
					try {
						LogUtils.logDebug(
								NotificationListenerKitKat.class.getSimpleName(),
								"Metadata changed : "
										+ metadata
												.getString(MediaMetadata.METADATA_KEY_ARTIST));

						// Prefers the ART bitmap and falls back to ALBUM_ART; when both are
						// missing, TrackMetadata gets a null bitmap.
						Bitmap bitmap = metadata
								.getBitmap(MediaMetadata.METADATA_KEY_ART);
						if (bitmap == null) {
							bitmap = metadata
									.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
						}

						MusicPlaybackManager
								.updateMetadata(new TrackMetadata(
										metadata.getString(MediaMetadata.METADATA_KEY_ARTIST),
										metadata.getString(MediaMetadata.METADATA_KEY_TITLE),
										bitmap));
					} catch (OutOfMemoryError t) {
						// If decoding the artwork runs out of memory, the metadata is cleared
						// instead and the error is reported, so the service keeps running.
						MusicPlaybackManager
								.updateMetadata(
										null);
						CrashReporter
								.getInstance().core
								.logException(t);
					}
				} else {
					MusicPlaybackManager
							.updateMetadata(
									null);
				}
			}
		}

		@Override
		public void onPlaybackStateChanged(PlaybackState state) {
			super.onPlaybackStateChanged(state);
			// A session that clears its state sends null, which leaves the last state in place.
			if (isActiveController() && state != null) {
				LogUtils.logDebug(
						NotificationListenerKitKat.class.getSimpleName(),
						"Playback state changed " + state);
				// Tests the bits in the action mask. A mask holding only ACTION_SKIP_TO_NEXT gives
				// supportsPrevious false and supportsNext true.
				boolean supportsPrevious = (state.getActions() 
						& PlaybackState.ACTION_SKIP_TO_PREVIOUS) == PlaybackState.ACTION_SKIP_TO_PREVIOUS;
				boolean supportsNext = (state.getActions() 
						& PlaybackState.ACTION_SKIP_TO_NEXT) == PlaybackState.ACTION_SKIP_TO_NEXT;
				MusicPlaybackManager.updateState(state.getState(),
						supportsPrevious, supportsNext);
			}
		}

		@Override
		public void onQueueChanged(List<MediaSession.QueueItem> queue) {
			super.onQueueChanged(queue);
			if (isActiveController()) {
				LogUtils.logDebug(
						NotificationListenerKitKat.class.getSimpleName(),
						"Queue changed : " + queue);
			}
		}

		@Override
		public void onQueueTitleChanged(CharSequence title) {
			super.onQueueTitleChanged(title);
			if (isActiveController()) {
				LogUtils.logDebug(
						NotificationListenerKitKat.class.getSimpleName(),
						"Queue title changed : " + title);
			}
		}

		@Override
		public void onSessionDestroyed() {
			super.onSessionDestroyed();
			if (isActiveController()) {
				LogUtils.logInfo(
						NotificationListenerKitKat.class.getSimpleName(),
						"Session destroyed");
				// Applies the same reset as onClientChange when clearing: no metadata, STATE_NONE,
				// and both skips reported as available.
				MusicPlaybackManager
						.updateMetadata(
								null);
				MusicPlaybackManager
						.updateState(PlaybackState.STATE_NONE,
								true, true);
			}
		}

		@Override
		public void onSessionEvent(String event, Bundle extras) {
			super.onSessionEvent(event, extras);
			if (isActiveController()) {
				LogUtils.logDebug(
						NotificationListenerKitKat.class.getSimpleName(),
						"Session event : " + event + ", " + extras);
			}
		}

	}

	private RemoteController remoteController;
	private List<MediaController> activeControllers;
	private MediaSessionManager.OnActiveSessionsChangedListener sessionsListener;
	private Context appContext;
	private ControllerCallback controllerCallback;

	// Maps a RemoteControlClient play state to the matching PlaybackState value
	private int mapPlaybackState(int remoteControllerState) {
		// Values not listed here, such as stopped, paused or playing, pass through unchanged
		// because both APIs give them the same numbers.
		int state = remoteControllerState;
		if (remoteControllerState == RemoteControlClient.PLAYSTATE_ERROR) {
			state = PlaybackState.STATE_ERROR;
		} else if (remoteControllerState == RemoteControlClient.PLAYSTATE_BUFFERING) {
			state = PlaybackState.STATE_BUFFERING;
		} else if (remoteControllerState == RemoteControlClient.PLAYSTATE_SKIPPING_FORWARDS) {
			state = PlaybackState.STATE_SKIPPING_TO_NEXT;
		} else if (remoteControllerState == RemoteControlClient.PLAYSTATE_SKIPPING_BACKWARDS) {
			state = PlaybackState.STATE_SKIPPING_TO_PREVIOUS;
		}
		return state;
	}

	private void initKitKatControls() {
		LogUtils.logDebug(NotificationListenerKitKat.class.getSimpleName(),
				"Init KitKat music controls");

		// On KitKat, use the audio manager's RemoteController to get music
		// playback info
		remoteController = new RemoteController(appContext, this);
		// If registration fails, no artwork size is set, but the field still holds the controller,
		// so onDestroy still unregisters it.
		AudioManager audioManager = (AudioManager) appContext
				.getSystemService(Context.AUDIO_SERVICE);
		if (!audioManager.registerRemoteController(remoteController)) {
			LogUtils.logError(NotificationListenerKitKat.class.getSimpleName(),
					"Error while registering the remote controller");
		} else {
			// Asks for artwork scaled to 512 by 512 pixels.
			remoteController.setArtworkConfiguration(512, 512);
		}
	}

	private void initLollipopControls() {
		LogUtils.logDebug(NotificationListenerKitKat.class.getSimpleName(),
				"Init Lollipop music controls");

		// On Lollipop, use a MediaSessionManager to get the active playback
		// session
		final MediaSessionManager mediaSessionManager = (MediaSessionManager) appContext
				.getSystemService(Context.MEDIA_SESSION_SERVICE);

		sessionsListener = new MediaSessionManager.OnActiveSessionsChangedListener() {

			@Override
			public void onActiveSessionsChanged(
					final List<MediaController> controllers) {
				// Builds a list of package names for the log, e.g. "a, b, ".
				String messageText = "";
				for (MediaController c : controllers) {
					messageText += c.getPackageName() + ", ";
				}

				LogUtils.logInfo(NotificationListenerKitKat.class
						.getSimpleName(),
						"Media controller list changed : " + messageText);

				// The new list replaces the old one. The callback then leaves its old controller, is
				// rebound and the state is pulled from the new first controller.
				activeControllers = controllers;
				refreshActiveController();
				updatePlaybackState();
			}
		};

		// Both calls pass this service's ComponentName, which the session API accepts only for an
		// enabled notification listener. The first list is then handled the same way the listener
		// handles later ones.
		mediaSessionManager.addOnActiveSessionsChangedListener(
				sessionsListener, new ComponentName(appContext, getClass()));
		activeControllers = mediaSessionManager
				.getActiveSessions(new ComponentName(appContext, getClass()));

		refreshActiveController();
		updatePlaybackState();
	}

	/**
	 * Reads the current state and metadata directly, since the callback only reports changes made
	 * after it is registered. With no controller or a null state, nothing is sent; metadata is
	 * sent only after a non-null state.
	 */
	private void updatePlaybackState() {

		MediaController controller = getActiveController();
		if (controller != null) {
			PlaybackState state = controller.getPlaybackState();
			if (state != null) {
				boolean supportsPrevious = (state.getActions()
						& PlaybackState.ACTION_SKIP_TO_PREVIOUS) == PlaybackState.ACTION_SKIP_TO_PREVIOUS;
				boolean supportsNext = (state
						.getActions() & PlaybackState.ACTION_SKIP_TO_NEXT) == PlaybackState.ACTION_SKIP_TO_NEXT;
				MusicPlaybackManager.updateState(state.getState(),
						supportsPrevious, supportsNext);

				LogUtils.logInfo(
						NotificationListenerKitKat.class.getSimpleName(),
						"Original playback state : " + state.getState());

				if (controller.getMetadata() != null) {
					LogUtils.logInfo(
							NotificationListenerKitKat.class.getSimpleName(),
							"Metadata already set : "
									+ controller
											.getMetadata()
											.getString(
													MediaMetadata.METADATA_KEY_TITLE));

					Bitmap bitmap = controller.getMetadata().getBitmap(
							MediaMetadata.METADATA_KEY_ART);
					if (bitmap == null) {
						bitmap = controller.getMetadata().getBitmap(
								MediaMetadata.METADATA_KEY_ALBUM_ART);
					}

					MusicPlaybackManager
							.updateMetadata(new TrackMetadata(
									controller
											.getMetadata()
											.getString(
													MediaMetadata.METADATA_KEY_ARTIST),
									controller
											.getMetadata()
											.getString(
													MediaMetadata.METADATA_KEY_TITLE),
									bitmap));
				}
			}
		}
	}

	/**
	 * Removes the callback from the controller it was registered on, which the new list may no
	 * longer hold, then registers a new one on the first controller.
	 */
	private void refreshActiveController() {
		if (controllerCallback != null) {
			controllerCallback.controller.unregisterCallback(controllerCallback);
		}

		// With an empty list no new callback is created, and the field keeps the callback that was
		// just unregistered.
		MediaController controller = getActiveController();
		if (controller != null) {
			controllerCallback = new ControllerCallback(controller);
			controller.registerCallback(controllerCallback);
		}
	}

	private MediaController getActiveController() {
		// The first controller in the list counts as the active one; null when there is no list or
		// it is empty.
		return activeControllers != null && !activeControllers.isEmpty() ? activeControllers
				.get(0) : null;
	}

	@Override
	public boolean sendMediaKeyEvent(int keyEventCode) {
		// On Lollipop the result is false when there is no controller, and true only when both the
		// down and the up events are dispatched.
		boolean success = false;
		if (DeviceHelper.isLollipop()) {
			MediaController controller = getActiveController();
			if (controller != null) {
				// Use a down and up event
				KeyEvent eventDown = new KeyEvent(KeyEvent.ACTION_DOWN,
						keyEventCode);
				boolean doneDown = controller.dispatchMediaButtonEvent(eventDown);

				KeyEvent eventUp = new KeyEvent(KeyEvent.ACTION_UP,
						keyEventCode);
				boolean doneUp = controller.dispatchMediaButtonEvent(eventUp);

				success = doneDown && doneUp;
			}
		} else {
			// This path uses remoteController, which exists only after initKitKatControls has run.
			success = true;
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode);
			boolean doneDown = remoteController.sendMediaKeyEvent(event);
			KeyEvent eventUp = new KeyEvent(KeyEvent.ACTION_UP, keyEventCode);
			boolean doneUp = remoteController.sendMediaKeyEvent(eventUp);
			if (!doneDown || !doneUp) {
				// One of the key events could not be sent to the remote
				// receiver
				success = false;
			}
		}

		return success;
	}

	@Override
	public void onClientChange(boolean clearing) {
		LogUtils.logInfo(NotificationListenerKitKat.class.getSimpleName(),
				"Client changed");

		// Only a clearing change resets the shared state; a new client is expected to send its own
		// metadata and state.
		if (clearing) {
			MusicPlaybackManager.updateMetadata(null);
			MusicPlaybackManager.updateState(PlaybackState.STATE_NONE, true,
					true);
		}

	}

	@Override
	public void onClientMetadataUpdate(RemoteController.MetadataEditor data) {
		// Artist falls back to the album artist, then to "Unknown"; the title falls back to
		// "Unknown", and the artwork to null.
		String artist = data.getString(MediaMetadataRetriever.METADATA_KEY_ARTIST,
				data.getString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST,
						"Unknown"));
		String title = data.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, "Unknown");
		Bitmap icon = data.getBitmap(RemoteController.MetadataEditor.BITMAP_KEY_ARTWORK, null);

		TrackMetadata metadata = new TrackMetadata(artist, title, icon);
		MusicPlaybackManager.updateMetadata(metadata);
	}

	@Override
	public void onClientPlaybackStateUpdate(int state) {
		// On this path both skip actions are always reported as available, since
		// onClientTransportControlUpdate ignores the transport flags.
		MusicPlaybackManager.updateState(mapPlaybackState(state), true, true);
	}

	@Override
	public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs,
			long currentPosMs, float speed) {
		MusicPlaybackManager.updateState(mapPlaybackState(state), true, true);
	}

	@Override
	public void onClientTransportControlUpdate(int transportControlFlags) {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		kitKatInstance = this;
		appContext = getApplicationContext();

		// Media tracking is set up only when these app checks pass and the device is Lollipop or
		// KitKat; otherwise none of the media fields are set.
		if (AppInfo.isAnyKnownApp(appContext)
				&& !AppInfo.isNotifierPro(appContext)
				&& !AppInfo.isWp7Notifications(appContext)) {
			if (DeviceHelper.isLollipop()) {
				initLollipopControls();
			} else if (DeviceHelper.isKitKat()) {
				initKitKatControls();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		kitKatInstance = null;

		// Unregister the session listener and the controller callback, or the remote controller
		if (DeviceHelper.isLollipop()) {
			MediaSessionManager mediaSessionManager = (MediaSessionManager) appContext
					.getSystemService(Context.MEDIA_SESSION_SERVICE);

			// The listener, the callback and the controller stay null when init did not run, so
			// there is nothing to unregister.
			if (sessionsListener != null) {
				mediaSessionManager
						.removeOnActiveSessionsChangedListener(sessionsListener);
			}
			if (controllerCallback != null) {
				controllerCallback.controller.unregisterCallback(controllerCallback);
			}
		} else {
			if (remoteController != null) {
				AudioManager audioManager = (AudioManager) appContext
						.getSystemService(Context.AUDIO_SERVICE);
				audioManager.unregisterRemoteController(remoteController);
			}
		}

	}

}
