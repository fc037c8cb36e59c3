/*
 * Picks the sound for a notification and plays it, and looks up display titles for stored ringtone
 * URIs. playNotificationSound checks the ringer mode, then takes a URI from the reminder setting
 * or from a per-app, global, then system-default chain, and plays it on the notification stream.
 * Its MediaPlayer is freed either by a 10-second timer or at the end of the call when nothing is
 * playing. The raw unlock sound goes through RawSoundPlayer, and titles fall back to the default
 * notification sound's title.
 */
package com.tallatix.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.tallatix.NotificationItem;
import com.tallatix.R;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.util.CountdownTimer;

import java.io.IOException;

public class RingtoneHelper {

    /**
     * Returns the title of the ringtone whose URI string is stored under KEY. A null or empty
     * value, or a URI for which RingtoneManager returns no Ringtone, gives the default
     * notification sound's title instead.
     */
    public static String getSelectedRingtoneTitle(Context context, String KEY) {
        String uriPath = PreferenceHelper.getPreferenceString(context, KEY);
        String title = "";
        if (uriPath == null || uriPath.isEmpty()) {
            title = getDefaultRingtoneTitle(context);
        } else {
            Uri uri = Uri.parse(uriPath);
            Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
            if (ringtone != null) {
                title = ringtone.getTitle(context);
            } else {
                title = getDefaultRingtoneTitle(context);
            }
        }
        return title;
    }

    public static void playUnlockSound(Context context) {
        // Each call uses a fresh RawSoundPlayer, so overlapping calls do not stop each other's
        // sound; each player releases itself when its sound completes.
        new RawSoundPlayer().play(context, R.raw.unlock);
    }

    public static void playNotificationSound(Context context, NotificationItem notification) {

        Context appContext = context.getApplicationContext();
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        // The player is created before any checks, so the isPlaying check at the end can release
        // it on every path, including silent and vibrate mode.
        final MediaPlayer mp = new MediaPlayer();

        // Sound is skipped in both silent and vibrate ringer modes; only normal mode reaches the
        // URI lookup.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT && (audioManager.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE)) {
            // A reminder with its ringtone switch on takes this branch whatever the per-app sound
            // setting is; every other notification goes through the shouldPlaySound check below.
            if (notification.reminder && PreferenceHelper.getBoolean(appContext, "pref_reminder_ringtone")) {
                String uri = PreferenceHelper.getPreferenceString(appContext, "pref_reminder_ringtone_uri");
                // An empty stored URI means the system default notification sound is used. If no
                // default exists either, uri stays empty and nothing is played.
                if (uri.isEmpty()) {
                    Uri sound = RingtoneManager.getActualDefaultRingtoneUri(appContext, RingtoneManager.TYPE_NOTIFICATION);
                    if (sound != null) uri = sound.toString();
                }
                if (!TextUtils.isEmpty(uri)) {
                    try {
                        Uri newUri;
                        if (uri.isEmpty()) {
                            newUri = RingtoneManager.getActualDefaultRingtoneUri(appContext, RingtoneManager.TYPE_NOTIFICATION);
                        } else
                            newUri = Uri.parse(uri);
                        mp.reset();
                        // On IllegalStateException the player is reset and setDataSource is tried
                        // once more; a second failure falls through to the outer catch blocks.
                        try {
                            mp.setDataSource(appContext, newUri);
                        } catch (IllegalStateException e) {
                            mp.reset();
                            mp.setDataSource(appContext, newUri);
                        }
                        mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                        mp.prepare();
                        mp.start();

                        // Stops playback and frees the player after 10000 ms (10 s), so longer sounds
                        // are cut off at that point.
                        new CountdownTimer(10000) {

                            @Override
                            protected void onFinish() {
                                mp.release();
                            }
                        }.start();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (PreferenceHelper.shouldPlaySound(appContext, notification.packageName)) {
                // The URI is chosen in this order: the per-app value under
                // pref_spec_sound_ringtone_uri, then the global pref_sound_ringtone_uri, then the
                // system default notification sound. For example, an app with no value of its own
                // and an empty global value plays the system default.
                String uri = "";
                if (!PreferenceHelper.getScopedString(appContext, notification.packageName, "pref_spec_sound_ringtone_uri").isEmpty())
                    uri = PreferenceHelper.getScopedString(appContext, notification.packageName, "pref_spec_sound_ringtone_uri");
                else {
                    if (!PreferenceHelper.getPreferenceString(appContext, "pref_sound_ringtone_uri").isEmpty())
                        uri = PreferenceHelper.getPreferenceString(appContext, "pref_sound_ringtone_uri");
                    else {
                        Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(appContext, RingtoneManager.TYPE_NOTIFICATION);
                        if (defaultUri != null) uri = defaultUri.toString();
                    }
                }
                if (!TextUtils.isEmpty(uri)) {
                    try {
                        Uri newUri;
                        if (uri.isEmpty()) {
                            newUri = RingtoneManager.getActualDefaultRingtoneUri(appContext, RingtoneManager.TYPE_NOTIFICATION);
                        } else
                            newUri = Uri.parse(uri);
                        mp.reset();
                        try {
                            mp.setDataSource(appContext, newUri);
                        } catch (IllegalStateException e) {
                            mp.reset();
                            mp.setDataSource(appContext, newUri);
                        }
                        mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                        mp.prepare();
                        mp.start();

                        // Same 10-second cap as the reminder branch.
                        new CountdownTimer(10000) {

                            @Override
                            protected void onFinish() {
                                mp.release();
                            }
                        }.start();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // A player that is not playing now (silent mode, no sound, a failed start) is freed at
        // once; a playing one is freed by its timer.
        if (!mp.isPlaying()) mp.release();
    }

    /**
     * Returns the title of the system default notification sound, or an empty string when
     * RingtoneManager gives no Ringtone for that URI.
     */
    public static String getDefaultRingtoneTitle(Context context) {
        String title = "";
        Uri uri = Settings.System.DEFAULT_NOTIFICATION_URI;
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        if (ringtone != null) {
            title = ringtone.getTitle(context);
        }
        return title;
    }
}
