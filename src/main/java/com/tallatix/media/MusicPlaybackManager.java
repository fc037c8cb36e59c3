/*
 * Keeps one process-wide record of the media playback state and the current track in static
 * fields, and pushes each change to registered listeners. Callers feed it through updateState and
 * updateMetadata. A stopped or none state clears the track, and metadata arriving in that state is
 * cleared right after it is announced. The query methods read the same shared fields.
 */
package com.tallatix.media;

import android.graphics.Bitmap;
import android.media.session.PlaybackState;

import com.tallatix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicPlaybackManager {
  /**
   * Starts as STATE_NONE with both skips allowed, so isActive and isPlaying are false before any
   * update.
   */
  private static PlaybackState2 playbackState = new PlaybackState2(PlaybackState.STATE_NONE, true,
      true);
  /**
   * A plain list: adding a listener twice delivers each event to it twice, and removeListener
   * drops one occurrence.
   */
  private static List<PlaybackListener> listeners = new ArrayList<PlaybackListener>();
  private static TrackMetadata currentMetadata;

  public static void updateState(int state, boolean canSkipToPrevious, boolean canSkipToNext) {
    PlaybackState2 newState = new PlaybackState2(state, canSkipToPrevious, canSkipToNext);
    LogUtils.logInfo("MusicPlayback", "New playback state : " + state);
    // Listeners hear of a state only when state, canSkipToPrevious or canSkipToNext differ from the current
    // value.
    if (!newState.equals(playbackState)) {
      playbackState = newState;
      for (PlaybackListener listener : listeners) {
        listener.onPlaybackStateChanged(playbackState);
      }
    }
    // A stopped or none state also clears the track and notifies listeners again, even right after
    // the notice above, so a repeated stop still reaches them.
    if (state == PlaybackState.STATE_STOPPED || state == PlaybackState.STATE_NONE) {
      // Clear state
      currentMetadata = null;
      playbackState = newState;
      for (PlaybackListener listener : listeners) {
        listener.onPlaybackStateChanged(playbackState);
      }
    }
  }

  public static void updateMetadata(TrackMetadata metadata) {
    // TrackMetadata.equals compares only artist and title, so new artwork for the same track is
    // not announced.
    if (metadata != null && !metadata.equals(currentMetadata)) {
      LogUtils.logInfo("MusicPlayback", "New metadata : " + metadata);
      currentMetadata = metadata;
      for (PlaybackListener listener : listeners) {
        listener.onMetadataChanged(metadata);
      }
    }

    // Null metadata, or any metadata while stopped or none, drops the current track, and listeners
    // are told there is none.
    if (metadata == null
        || (playbackState != null && (playbackState.getState() == PlaybackState.STATE_STOPPED || playbackState.getState() == PlaybackState.STATE_NONE))) {
      // Example: while the state is STOPPED, a new track is first sent to listeners by the block
      // above and then replaced by null here, so listeners see two calls.
      LogUtils.logInfo("MusicPlayback", "Metadata cleared");
      currentMetadata = null;
      for (PlaybackListener listener : listeners) {
        listener.onMetadataChanged(currentMetadata);
      }
    }
  }

  public static void addListener(PlaybackListener listener) {
    listeners.add(listener);
  }

  public static void removeListener(PlaybackListener listener) {
    listeners.remove(listener);
  }

  /**
   * Buffering counts as playing; paused does not.
   */
  public static boolean isPlaying() {
    return (playbackState.getState() == PlaybackState.STATE_PLAYING || playbackState.getState() == PlaybackState.STATE_BUFFERING);
  }

  /**
   * Anything but stopped, error or none counts as active, so a paused or buffering player is
   * active.
   */
  public static boolean isActive() {
    return (playbackState.getState() != PlaybackState.STATE_STOPPED
        && playbackState.getState() != PlaybackState.STATE_ERROR && playbackState.getState() != PlaybackState.STATE_NONE);
  }

  public static TrackMetadata getMetadata() {
    return currentMetadata;
  }

  public static PlaybackState2 getPlaybackState() {
    return playbackState;
  }

  /**
   * Artist, title and artwork of a track; equality ignores the artwork.
   */
  public static class TrackMetadata {
    private String artist;
    private String title;
    private Bitmap artwork;

    public TrackMetadata(String artist, String title, Bitmap artwork) {
      this.artist = artist;
      this.title = title;
      this.artwork = artwork;
    }

    public String getArtist() {
      return artist;
    }

    public String getTitle() {
      return title;
    }

    public Bitmap getArtwork() {
      return artwork;
    }

    @Override
    public boolean equals(Object o) {
      if (o != null && o instanceof TrackMetadata) {
        TrackMetadata other = (TrackMetadata) o;
        // The other side's artist and title must be non-null, so a track with a null artist or
        // title never compares equal and updateMetadata announces it on every call.
        if (other.artist != null && other.artist.equals(artist)) {
          if (other.title != null && other.title.equals(title)) {
            return true;
          }
        }
      }
      return false;
    }

    @Override
    public String toString() {
      return artist + " - " + title;
    }

  }

  /**
   * A playback code plus whether skipping back and forward are allowed; updateState compares these
   * to decide whether to notify.
   */
  public static class PlaybackState2 {
    private int state;
    private boolean canSkipToPrevious = true;
    private boolean canSkipToNext = true;

    public PlaybackState2(int state, boolean canSkipToPrevious, boolean canSkipToNext) {
      super();
      this.state = state;
      this.canSkipToPrevious = canSkipToPrevious;
      this.canSkipToNext = canSkipToNext;
    }

    public int getState() {
      return state;
    }

    public boolean canSkipToPrevious() {
      return canSkipToPrevious;
    }

    public boolean canSkipToNext() {
      return canSkipToNext;
    }

    /**
     * Equal only when state, canSkipToPrevious and canSkipToNext all match.
     */
    @Override
    public boolean equals(Object o) {
      if ((o != null || this != null)
          && (o != null && this != null && o instanceof PlaybackState2)) {
        PlaybackState2 target = (PlaybackState2) o;
        if (target.canSkipToNext == canSkipToNext && target.canSkipToPrevious == canSkipToPrevious
            && target.state == state)
          return true;
        else
          return false;
      }
      return false;
    }
  }

  /**
   * onMetadataChanged receives null when the track is cleared; both callbacks run on the thread
   * that called the update method.
   */
  public interface PlaybackListener {
    public void onPlaybackStateChanged(PlaybackState2 state);

    public void onMetadataChanged(TrackMetadata trackInfo);
  }
}
