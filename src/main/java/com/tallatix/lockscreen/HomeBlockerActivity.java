/*
 * Acts as a Home handler that never stays open: it always calls finish at the end of onCreate. If
 * no lockscreen instance exists and the screen is on, it forwards to the launcher package saved
 * under homehelper_launcher. If none is saved, it opens the launcher chooser with a toast.
 * Otherwise it brings LockscreenActivity back to the front.
 */
package com.tallatix.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tallatix.LockscreenPrefs;
import com.tallatix.StringIds;
import com.tallatix.preference.HomeBlockerPreferenceActivity;
import com.tallatix.system.ScreenStateReceiver;

public class HomeBlockerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (LockscreenActivity.getInstance() == null && ScreenStateReceiver.screenOn) {
            String launcher = LockscreenPrefs.getString(getApplicationContext(), "homehelper_launcher");

            // An empty or missing saved launcher sends the user to pick one, so later Home presses
            // can be forwarded.
            if (TextUtils.isEmpty(launcher)) {
                startActivity(new Intent(getApplicationContext(), HomeBlockerPreferenceActivity.class));
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(StringIds.homeblocker_choose_launcher), Toast.LENGTH_LONG).show();
            } else {
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.setPackage(launcher);
                // If the saved package no longer resolves a home activity, nothing is started and
                // this Home press has no visible effect.
                if(getPackageManager().resolveActivity(homeIntent, 0) != null) {
                	super.startActivity(new Intent(homeIntent));
                }
            }
        } else {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.setClassName(getApplicationContext().getPackageName(), "com.tallatix.lockscreen.LockscreenActivity");
            // CLEAR_TOP and REORDER_TO_FRONT bring the existing lockscreen forward rather than
            // stacking another copy, and NO_HISTORY keeps it off the back stack once left.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            super.startActivity(homeIntent);
        }

        finish();
    }
}
