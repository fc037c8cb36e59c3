/*
 * Checks that the notification listener follows a media session and turns the app's next-track
 * broadcast into media button presses for that player. The player is a MediaController built on a
 * token that wraps a dynamic proxy for ISessionController, so key events sent to it end up in a
 * list. After boot and listener start, the controller is added to the session manager's shadow.
 * Playback state and metadata are pushed through the controller's shadow, and Capture.idle lets
 * the app react before each check. Finally the state is cleared and the controller list emptied,
 * and the player must have no callbacks left.
 */
package com.tallatix.media;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.view.KeyEvent;

import com.tallatix.Capture;
import com.tallatix.service.NotificationListenerKitKat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaKeyReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listenerFollowsThePlayerAndMusicKeysReachIt() {
        final List<String> keys = new ArrayList<>();
        // The player's side of its session: it records the keys it gets.
        ISessionController session = (ISessionController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ISessionController.class}, (proxy, method, args) -> {
                    // The KeyEvent is the second argument of sendMediaButton. It is recorded as
                    // action:keycode, and the call reports success.
                    if (method.getName().equals("sendMediaButton")) {
                        KeyEvent event = (KeyEvent) args[1];
                        keys.add(event.getAction() + ":" + event.getKeyCode());
                        return true;
                    }
                    // asBinder gets a fresh Binder, and every other call returns the default for
                    // its return type, such as null, false or 0.
                    return method.getName().equals("asBinder") ? new Binder() : ReflectionHelpers.defaultValueForType(method.getReturnType().getName());
                });
        // The Token constructor taking an int and the session interface is called by reflection to
        // wrap the proxy.
        MediaController player = new MediaController(context, ReflectionHelpers.callConstructor(MediaSession.Token.class,
                ClassParameter.from(int.class, 0), ClassParameter.from(ISessionController.class, session)));
        shadowOf(player).setPackageName("com.example.player");
        Capture.boot();
        Robolectric.setupService(NotificationListenerKitKat.class);
        MediaSessionManager sessions = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        shadowOf(sessions).addController(player);
        Capture.idle();

        shadowOf(player).executeOnPlaybackStateChanged(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 0, 1).setActions(PlaybackState.ACTION_SKIP_TO_NEXT).build());
        shadowOf(player).executeOnMetadataChanged(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Band").putString(MediaMetadata.METADATA_KEY_TITLE, "Song").build());
        Capture.idle();
        assertEquals("Song", MusicPlaybackManager.getMetadata().getTitle());

        // The next-track broadcast must produce exactly one down and then one up of
        // KEYCODE_MEDIA_NEXT.
        context.sendBroadcast(new Intent("com.tallatix.media.NEXT"));
        Capture.idle();

        assertEquals(Arrays.asList(KeyEvent.ACTION_DOWN + ":" + KeyEvent.KEYCODE_MEDIA_NEXT,
                KeyEvent.ACTION_UP + ":" + KeyEvent.KEYCODE_MEDIA_NEXT), keys);

        // The player clears its state, then its session leaves the list: the listener lets go of it.
        shadowOf(player).executeOnPlaybackStateChanged(null);
        Capture.idle();
        shadowOf(sessions).clearControllers();
        // The controllers are cleared only after the null state has been processed, and by then
        // the listener must have removed every callback it registered.
        assertTrue(shadowOf(player).getCallbacks().isEmpty());
    }
}
