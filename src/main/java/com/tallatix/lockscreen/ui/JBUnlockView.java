/*
 * Shows a glow-pad unlock control. The constructor inflates it and picks the pad's target set from
 * the left-handle preference: camera, google, or a ringer set that matches the current ringer
 * mode. Triggers go to a GlowPadTriggerListener built with this view. On detach, the receiver
 * field is unregistered if it is set.
 */
package com.tallatix.lockscreen.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fima.glowpadview.GlowPadView;
import com.tallatix.ArrayResIds;
import com.tallatix.LayoutIds;
import com.tallatix.LockscreenPrefs;
import com.tallatix.ViewIds;

public class JBUnlockView extends LinearLayout {

    private Context context;
    GlowPadView glowPad;
    UnlockCallback unlockListener;
    private BroadcastReceiver receiver;

    public JBUnlockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JBUnlockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(LayoutIds.view_jb_unlock, this, true);

        glowPad = (GlowPadView) findViewById(ViewIds.glow_pad);

        // A value other than camera, google or ringer, or null, leaves the targets defined by the
        // inflated layout.
        String leftHandle = LockscreenPrefs.getString(context, "pref_lockscreen_left_handle");

        if ("camera".equals(leftHandle)) {
            glowPad.setTargetResources(ArrayResIds.targets_camera);
        } else if ("google".equals(leftHandle)) {
            glowPad.setTargetResources(ArrayResIds.targets_google);
        } else if ("ringer".equals(leftHandle)) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // The targets match the ringer mode at construction only.
            switch (audioManager.getRingerMode()) {
                // A ringer mode outside silent, vibrate and normal matches no case, and the
                // layout's targets stay.
                case AudioManager.RINGER_MODE_SILENT:
                    glowPad.setTargetResources(ArrayResIds.targets_ringer_silent);
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    glowPad.setTargetResources(ArrayResIds.targets_ringer_vibrate);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    glowPad.setTargetResources(ArrayResIds.targets_ringer_normal);
            }
        }

        glowPad.setOnTriggerListener(new GlowPadTriggerListener(this, context));

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // unregisterReceiver must use the same context as the registration, so the stored context
        // is used.
        if (receiver != null)
            context.unregisterReceiver(receiver);
    }
}
