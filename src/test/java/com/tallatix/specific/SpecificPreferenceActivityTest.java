package com.tallatix.specific;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.SwitchCompat;
import android.widget.Button;
import android.widget.EditText;

import com.tallatix.R;
import com.tallatix.preference.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static com.tallatix.preference.CustomPreferencesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpecificPreferenceActivityTest {

    private static final String APP = "com.example.app";

    private SpecificPreferenceActivity open() {
        PackageInfo app = new PackageInfo();
        app.packageName = APP;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = APP;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecificPreferenceActivity.class).putExtra("packageName", APP);
        SpecificPreferenceActivity activity = Robolectric.buildActivity(SpecificPreferenceActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void perAppChoicesOverrideTheGlobalOnes() {
        SpecificPreferenceActivity activity = open();
        assertFalse(find(activity, "pref_spec_sound_ringtone_uri").isEnabled());
        click(activity, "pref_spec_sound_notification");
        choose(1);
        assertTrue(PreferenceHelper.shouldPlaySound(activity, APP));
        assertFalse(PreferenceHelper.shouldPlaySound(activity, "com.example.other"));
        assertTrue(find(activity, "pref_spec_sound_ringtone_uri").isEnabled());
        click(activity, "pref_spec_display_privacy");
        choose(3);
        assertEquals("hidecontent", PreferenceHelper.getDisplayPrivacy(activity, APP));
        click(activity, "pref_spec_display_wake_screen");
        choose(2);
        assertFalse(PreferenceHelper.shouldWakeScreen(activity, APP));
    }

    @Test
    public void filterWordsAndTheEnableSwitchAreKeptForTheApp() {
        SpecificPreferenceActivity activity = open();
        click(activity, "pref_spec_filter");
        ((EditText) dialog().findViewById(R.id.dialog_filter_text)).setText("lottery");
        ((Button) dialog().findViewById(R.id.dialog_filter_button)).performClick();
        ok();
        assertEquals("lottery", PreferenceHelper.getScopedString(activity, APP, "pref_spec_filter"));
        SwitchCompat enabled = find(activity.findViewById(R.id.toolbar_actionbar), SwitchCompat.class);
        assertTrue(enabled.isChecked());
        enabled.performClick();
        assertFalse(PreferenceHelper.getScopedBoolean(activity, APP, "pref_spec_enabled"));
        assertFalse(find(activity, "pref_spec_filter").isEnabled());
    }
}
