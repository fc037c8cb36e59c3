/*
 * Shows the current track's artist and title with play/pause, next and previous buttons on the
 * lockscreen, and keeps them in step with MusicPlaybackManager. The constructor inflates the
 * layout and registers a PlaybackListener. It then reads the manager's current metadata and state
 * once, so the view is right before any callback arrives. State callbacks swap the play icon and
 * show or hide the skip buttons. Metadata callbacks go through updateTrack, which cross-fades the
 * text when LockscreenController is enabled. Button taps send media key events through the
 * notification listener service, and the listener is removed again in onDetachedFromWindow.
 */
package com.tallatix.lockscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.session.PlaybackState;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallatix.R;
import com.tallatix.media.MusicPlaybackManager;
import com.tallatix.media.MusicPlaybackManager.PlaybackListener;
import com.tallatix.media.MusicPlaybackManager.PlaybackState2;
import com.tallatix.media.MusicPlaybackManager.TrackMetadata;
import com.tallatix.service.NotificationListenerService;
import com.tallatix.service.ServiceUtils;
import com.tallatix.util.AnimationEndListener;

@SuppressLint("NewApi")
public class LockscreenMusicControlView extends LinearLayout {

    /**
     * Kept in a field so that onDetachedFromWindow can remove the same instance that the
     * constructor registered.
     */
    private PlaybackListener playbackListener;
    /**
     * Last track passed to updateTrack. The constructor fills the texts without setting it, so it
     * stays null until then and the first metadata callback always redraws, even when it brings
     * the same track.
     */
    private TrackMetadata currentTrack;

    public LockscreenMusicControlView(Context context) {
        this(context, null);
    }

    public LockscreenMusicControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockscreenMusicControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated children become children of this layout and
        // findViewById on this view finds them.
        inflater.inflate(R.layout.view_lockscreen_music_control, this, true);

        playbackListener = new PlaybackListener() {

            @Override
            public void onPlaybackStateChanged(PlaybackState2 state) {
                // Shows the pause icon only while playing, since a tap would then pause. Any other
                // state (paused, stopped, buffering) shows play.
                if (state.getState() == PlaybackState.STATE_PLAYING) {
                    ((ImageView) findViewById(R.id.view_lockscreen_music_control_play_icon))
                            .setImageResource(R.drawable.ic_media_pause);
                } else {
                    ((ImageView) findViewById(R.id.view_lockscreen_music_control_play_icon))
                            .setImageResource(R.drawable.ic_media_play);
                }

                // Next follows canSkipToNext and previous follows canSkipToPrevious. GONE rather than
                // INVISIBLE lets the remaining controls close the gap.
                if (state.canSkipToNext()) {
                    findViewById(R.id.view_lockscreen_music_control_next).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.view_lockscreen_music_control_next).setVisibility(View.GONE);
                }

                if (state.canSkipToPrevious()) {
                    findViewById(R.id.view_lockscreen_music_control_previous).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.view_lockscreen_music_control_previous).setVisibility(View.GONE);
                }
            }

            @Override
            public void onMetadataChanged(TrackMetadata metadata) {
                updateTrack(metadata);
                Log.d("LockscreenMusicControlView", "Updating metadata info");
            }

        };
        // Stays registered until onDetachedFromWindow removes it.
        MusicPlaybackManager.addListener(playbackListener);

        TrackMetadata meta = MusicPlaybackManager
                .getMetadata();
        // Null metadata leaves the layout's default texts in place.
        if (meta != null) {
            setArtist(meta.getArtist());
            setTitle(meta.getTitle());
        }

        // Applies the same icon and skip-button rules as onPlaybackStateChanged, once, at
        // construction. It dereferences the result directly, so getPlaybackState must not return
        // null here.
        PlaybackState2 playState = MusicPlaybackManager.getPlaybackState();
        if (playState.getState() == PlaybackState.STATE_PLAYING) {
            ((ImageView) findViewById(R.id.view_lockscreen_music_control_play_icon))
                    .setImageResource(R.drawable.ic_media_pause);
        } else {
            ((ImageView) findViewById(R.id.view_lockscreen_music_control_play_icon))
                    .setImageResource(R.drawable.ic_media_play);
        }

        if (playState.canSkipToNext()) {
            findViewById(R.id.view_lockscreen_music_control_next).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.view_lockscreen_music_control_next).setVisibility(View.GONE);
        }

        if (playState.canSkipToPrevious()) {
            findViewById(R.id.view_lockscreen_music_control_previous).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.view_lockscreen_music_control_previous).setVisibility(View.GONE);
        }

        findViewById(R.id.view_lockscreen_music_control_next).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The service is looked up on every tap rather than cached. When it is
                        // null the tap does nothing.
                        NotificationListenerService notificationListener = ServiceUtils
                                .getNotificationListener();
                        if (notificationListener != null) {
                            notificationListener.sendMediaKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
                        }
                    }
                });

        findViewById(R.id.view_lockscreen_music_control_previous).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NotificationListenerService notificationListener = ServiceUtils
                                .getNotificationListener();
                        if (notificationListener != null) {
                            notificationListener.sendMediaKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                        }
                    }
                });

        findViewById(R.id.view_lockscreen_music_control_play).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NotificationListenerService notificationListener = ServiceUtils
                                .getNotificationListener();
                        if (notificationListener != null) {
                            // PLAY_PAUSE toggles, so one button serves both actions. The icon only
                            // changes when the resulting state callback arrives.
                            notificationListener.sendMediaKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                        }
                    }
                });
    }

    /**
     * Does nothing when the track equals currentTrack, so repeated callbacks for the same song do
     * not restart the fade. A null track clears both texts. Example: currentTrack is A and B
     * arrives with the controller enabled. The text fades out over 200 ms, is swapped at the end
     * of that fade, then fades in over 200 ms, about 400 ms in all.
     */
    private void updateTrack(final TrackMetadata track) {
        if (currentTrack == null || !currentTrack.equals(track)) {
            if (LockscreenController.isEnabled()) {
                AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
                fadeOut.setDuration(200);
                final AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(200);

                fadeOut.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The texts are swapped in the fade-out end listener, while the text block
                        // is fully transparent, so the change is not seen.
                        if (track != null) {
                            setArtist(track.getArtist());
                            setTitle(track.getTitle());
                        } else {
                            setArtist("");
                            setTitle("");
                        }
                        findViewById(R.id.lockscreen_music_control_text).startAnimation(fadeIn);
                    }
                });

                findViewById(R.id.lockscreen_music_control_text).startAnimation(fadeOut);
            } else {
                // With the controller disabled, the texts change at once without animation.
                if (track != null) {
                    setArtist(track.getArtist());
                    setTitle(track.getTitle());
                } else {
                    setArtist("");
                    setTitle("");
                }
            }
            // Set right away rather than when the fade ends, so a repeat of the same track during
            // the fade is ignored.
            currentTrack = track;
        }
    }

    private void setArtist(String text) {
        ((TextView) findViewById(R.id.lockscreen_music_control_artist)).setText(text);
    }

    private void setTitle(String text) {
        ((TextView) findViewById(R.id.lockscreen_music_control_title)).setText(text);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the manager from calling into a view that is no longer shown.
        MusicPlaybackManager.removeListener(playbackListener);
    }

}
