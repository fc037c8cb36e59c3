/*
 * Plays one raw resource at a time on the alarm stream. Each play call first releases any player
 * left in the single field, then builds, prepares and starts a new one, which releases itself when
 * playback completes.
 */
package com.tallatix.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class RawSoundPlayer {
    private MediaPlayer player;

    public void release() {
        if (player != null) {
            player.release();
            // Clearing the field lets release be called more than once, from play and from the
            // completion listener, without touching a player that was already released.
            player = null;
        }
    }

    public void play(Context context, int resId) {
        release();
        AssetFileDescriptor assetFileDescriptor = context.getResources().openRawResourceFd(resId);
        player = new MediaPlayer();
        player.reset();
        try {
            player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            // prepare is synchronous, so start below only runs once the sound is loaded; an error
            // from any of these steps is printed and that sound does not play.
            player.prepare();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    release();
                }
            });
            player.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
