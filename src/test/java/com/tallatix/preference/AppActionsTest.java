/*
 * Checks the app's help actions on a plain activity: the contact dialog's topics, the rate prompt
 * and the changelog dialog. Dialog items and buttons are driven through ShadowAlertDialog. Results
 * are read from the started intents, the latest toast and the app's rate-dialog preference flag.
 * JUnit creates a new test instance for each test, so every test gets a fresh activity.
 */
package com.tallatix.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.tallatix.AppInfo;
import com.tallatix.R;
import com.tallatix.view.RateDialogHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppActionsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void contactDialogMailsTheChosenTopic() {
        AppActions.showContactDialog(activity);
        // Item 2 is the bug report topic. The started activity carries the mail intent in
        // EXTRA_INTENT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto data begins with the support address and a percent-encoded subject made of a
        // bug tag, the app name and its version.
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:support@example.com?subject=%5BBUG%5D%20Tallatix%201.0"));
    }

    @Test
    public void withoutAStoreAppTheRateEntrySaysSo() {
        // checkActivities makes starting an activity that nothing resolves fail, as on a device
        // with no store app.
        shadowOf(activity.getApplication()).checkActivities(true);
        AppActions.showContactDialog(activity);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        assertEquals(activity.getString(R.string.storeNotFoundText), ShadowToast.getTextOfLatestToast());
        // The failed launch must not set the rate-dialog flag.
        assertFalse(AppInfo.getPreferences(activity).getBoolean(PreferenceHelper.PREF_FLAG_RATE_DIALOG, false));
    }

    @Test
    public void everyTenthLaunchAsksForARatingThatOpensTheStore() {
        // Nine recorded launches show no prompt, and the tenth does.
        for (int i = 0; i < 9; i++) RateDialogHelper.recordLaunch(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        RateDialogHelper.recordLaunch(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Accepting opens the store page for the app's package and sets the flag.
        assertEquals("market://details?id=com.tallatix", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(AppInfo.getPreferences(activity).getBoolean(PreferenceHelper.PREF_FLAG_RATE_DIALOG, false));
    }

    @Test
    public void changelogShowsTheReleasesOfItsXml() {
        AppActions.showChangelog(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        assertEquals("What's new", shadowOf(dialog).getTitle().toString());
        // The message starts with the first release's version line, followed by a bullet item.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("1.0\n\u2022 "));
    }
}
