/*
 * Asks the user to rate the app through a dialog that cannot be cancelled. recordLaunch counts
 * calls in a static field, which lives only as long as the process. Once the count reaches ten, it
 * opens the dialog and starts counting again. The dialog's three buttons dismiss it, store a flag
 * asking not to be prompted again, or hand off to the rating action.
 */
package com.tallatix.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.tallatix.AppInfo;
import com.tallatix.R;
import com.tallatix.preference.AppActions;

public class RateDialogHelper
{
    private static int launchCount = 0;

    // Shows the rate dialog on every tenth call
    public static void recordLaunch(final Activity activity)
    {
        launchCount++;
        // The count restarts at zero before the dialog shows, so the next dialog needs ten more
        // calls.
        if (launchCount >= 10)
        {
            launchCount = 0;
            showRateDialog(activity);
        }
    }

    public static void showRateDialog(final Activity activity)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        // Because the dialog is not cancelable, back presses and outside taps do nothing, and the
        // user must pick one of the three buttons.
        dialog.setMessage(activity.getString(R.string.dialog_rate_message, activity.getString(R.string.app_name)))
                .setTitle(activity.getString(R.string.about_rate_title))
                .setIcon(R.drawable.ic_launcher)
                .setCancelable(false)
                .setNegativeButton(activity.getString(R.string.dialog_rate_later), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                })
                .setNeutralButton(activity.getString(R.string.dialog_rate_no), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Stores pref_flag_rate_dialog = true with a synchronous commit before
                        // closing the dialog.
                        SharedPreferences.Editor e = AppInfo.getPreferences(activity).edit();
                        e.putBoolean("pref_flag_rate_dialog", true);
                        e.commit();
                        dialog.cancel();
                    }
                })
                .setPositiveButton(activity.getString(R.string.dialog_rate_yes), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // AlertDialog closes itself after a button's listener returns, so no
                        // explicit dismiss is needed here.
                        AppActions.rateApp(activity);
                    }
                });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        // The message view is looked up after show(), once the dialog's content view exists.
        // setTextSize(16) is in scaled pixels (sp).
        TextView messageview = (TextView) alertDialog.findViewById(android.R.id.message);
        messageview.setTextSize(16);
    }
}
