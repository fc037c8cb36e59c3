/*
 * Drives three lock screen pieces through their debug screens under Robolectric and checks what
 * they show. The music test registers a player session with the media session service only after
 * the app has booted and its notification listener has started. It then pushes playback state and
 * metadata through the controller's shadow and reads the music control views. The pattern test
 * sends touch events into the pattern grid twice and reads the stored preference. The immersive
 * test checks the window's flags and system UI visibility, checks that the static instance is
 * cleared on destroy, and checks that the dismiss variant finishes when its done button is
 * clicked.
 */
package com.tallatix.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.Capture;
import com.tallatix.R;
import com.tallatix.debug.BannerRecyclerViewDebugActivity;
import com.tallatix.debug.LockPatternDebugActivity;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.service.NotificationListenerKitKat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockscreenPartsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void musicControlsFollowThePlayersTrackAndState() {
        // The session is created only to supply a token. The controller's package name is set
        // through its shadow before the controller is added to the session manager, so the
        // listener sees a named player.
        MediaController player = new MediaController(context, new MediaSession(context, "player").getSessionToken());
        shadowOf(player).setPackageName("com.example.player");
        Capture.boot();
        Robolectric.setupService(NotificationListenerKitKat.class);
        // The controller is added only after boot and the listener service exist. The playing
        // state, with skip-to-next as its only action, is sent before the page opens, and the
        // later check on the previous button relies on it.
        shadowOf((MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(player);
        shadowOf(player).executeOnPlaybackStateChanged(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 0, 1).setActions(PlaybackState.ACTION_SKIP_TO_NEXT).build());
        // The extra selects the music control page of the debug activity. setup runs create, start
        // and resume, so the page is live before the metadata arrives.
        ActivityController<BannerRecyclerViewDebugActivity> controller = Robolectric.buildActivity(BannerRecyclerViewDebugActivity.class,
                new Intent(context, BannerRecyclerViewDebugActivity.class).putExtra("page", "musiccontrol")).setup();
        BannerRecyclerViewDebugActivity activity = controller.get();

        shadowOf(player).executeOnMetadataChanged(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Band").putString(MediaMetadata.METADATA_KEY_TITLE, "Song").build());
        // The views are read only after the main looper has been idled, because updates posted to
        // it do not run until then.
        ShadowLooper.idleMainLooper();
        assertEquals("Song", ((TextView) activity.findViewById(R.id.lockscreen_music_control_title)).getText().toString());
        assertEquals("Band", ((TextView) activity.findViewById(R.id.lockscreen_music_control_artist)).getText().toString());
        // Previous is hidden because the state allowed only ACTION_SKIP_TO_NEXT. The play icon
        // shows the pause drawable because the state is playing.
        assertEquals(View.GONE, activity.findViewById(R.id.view_lockscreen_music_control_previous).getVisibility());
        ImageView play = activity.findViewById(R.id.view_lockscreen_music_control_play_icon);
        assertEquals(R.drawable.ic_media_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Once its screen is closed, the control no longer follows the player.
        controller.pause().stop().destroy();
        shadowOf(player).executeOnPlaybackStateChanged(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PAUSED, 0, 1).build());
        ShadowLooper.idleMainLooper();
        // play is the view reference taken before destroy. Its drawable is still the pause icon
        // even though the newest state is paused.
        assertEquals(R.drawable.ic_media_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    /** The finger goes through the top row of dots, then down to the right-hand middle one. */
    private static void drawPattern(View grid) {
        // The grid is treated as three by three cells, and dividing by six gives half a cell. So
        // w, 3w and 5w are the column centres, and h and 3h are the centres of the first two rows.
        // On a 600 px wide grid, w is 100 and the column centres fall at 100, 300 and 500.
        float w = grid.getWidth() / 6f, h = grid.getHeight() / 6f;
        float[][] points = {{w, h}, {3 * w, h}, {5 * w, h}, {5 * w, 3 * h}};
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
        for (int i = 1; i < points.length; i++) {
            // Moves are spaced 20 ms apart from the shared down time. The up at t + 100 comes
            // after the last move at t + 60 and lands on the final dot.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, points[3][0], points[3][1], 0));
    }

    @Test
    public void aPatternDrawnTwiceOnThePatternScreenIsStored() {
        // visible() attaches the window so the grid gets a measured size. Idling then lets layout
        // finish before drawPattern reads the width and height.
        LockPatternDebugActivity activity = Robolectric.buildActivity(LockPatternDebugActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        View grid = activity.findViewById(R.id.lockPatternView);

        drawPattern(grid);
        // After the first drawing, the screen asks for confirmation instead of storing the
        // pattern.
        assertEquals(context.getString(R.string.lockscreen_security_pattern_confirm),
                ((TextView) activity.findViewById(R.id.patternViewText)).getText().toString());
        drawPattern(grid);

        // Dots are numbered row by row from 0. The top row is therefore 0, 1 and 2, and the
        // right-hand middle dot is 1 × 3 + 2 = 5, which gives the string 0125.
        assertEquals("0125", PreferenceHelper.getRawString(context, "security_pattern", ""));
    }

    @Test
    public void immersiveScreenShowsOverTheLockScreenWithoutBarsAndItsDismissVariantCloses() {
        ActivityController<ImmersiveActivity> controller = Robolectric.buildActivity(ImmersiveActivity.class).setup();
        ImmersiveActivity plain = controller.get();
        // The lock screen flags are read from the window attributes after setup.
        int flags = plain.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0);
        // Masking with both flags checks that each is set, whatever the other bits hold.
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        assertEquals(hidden, plain.getWindow().getDecorView().getSystemUiVisibility() & hidden);
        controller.pause().stop().destroy();
        // Destroying the activity must clear the static instance.
        assertNull(ImmersiveActivity.getInstance());

        // The dismiss extra builds a second instance, whose done button finishes it.
        ImmersiveActivity dismiss = Robolectric.buildActivity(ImmersiveActivity.class,
                new Intent(context, ImmersiveActivity.class).putExtra("dismiss", true)).setup().get();
        dismiss.findViewById(R.id.done).performClick();

        assertTrue(dismiss.isFinishing());
    }
}
