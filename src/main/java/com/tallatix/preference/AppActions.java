/*
 * Static helpers behind the app's settings screens: a contact dialog that either opens the store
 * page for rating or builds a feedback email with a log attached, a settings shortcut that picks
 * its target by API level, sharing, the changelog and the debug screen. In the feedback path,
 * showContactDialog passes the chosen item index to sendFeedbackEmail, which waits on
 * LogUtils.generateLogFile before starting the email chooser. rateApp records
 * PreferenceHelper.PREF_FLAG_RATE_DIALOG in the shared preferences once the store intent starts.
 * The two URL builders share one placeholder scheme and differ only in their template.
 */
package com.tallatix.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.tallatix.AppInfo;
import com.tallatix.R;
import com.tallatix.debug.DebugActivity;
import com.tallatix.util.LogUtils;

import java.io.File;

public class AppActions {
    /**
     * which is the index of the item tapped in showContactDialog; index 0 hands off to rateApp and
     * composes no email, any other index builds a mailto intent.
     */
    private static void sendFeedbackEmail(final Activity activity, int which) {
        if (which == 0) {
            rateApp(activity);
        } else {
            // Stays empty if the package lookup fails, so the subject then ends with the app name
            // and a trailing space.
            String version = "";
            try {
                PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String message = activity.getString(R.string.about_contact_message_help) + "\n"
                    + "\n";

            // ACTION_SENDTO with mailto data limits the chooser to apps that handle email
            // addresses.
            final Intent intent = new Intent(Intent.ACTION_SENDTO);

            String uriText = "mailto:" + activity.getString(R.string.app_contact);

            // Set appropriate subject
            String subject = "";
            // Maps the dialog index to a subject tag: 1 gives "[DISLIKE]", 2 "[BUG]", 3 "[HELP]",
            // and any index past the list gives no tag.
            switch (which) {
                case 0:
                    subject = "[LOVE]";
                    break;
                case 1:
                    subject = "[DISLIKE]";
                    break;
                case 2:
                    subject = "[BUG]";
                    break;
                case 3:
                    subject = "[HELP]";
                    break;
                default:
                    subject = "";
                    break;
            }

            // Each part is percent-encoded so spaces and brackets survive the query string.
            // Example: which 2, app name "Foo", version "1.2" give the subject "[BUG] Foo 1.2".
            uriText += "?subject=" + Uri.encode(subject) + Uri.encode(" ")
                    + Uri.encode(activity.getString(R.string.app_name) + " " + version)
                    + "&body=" + Uri.encode(message);

            Uri uri = Uri.parse(uriText);

            intent.setData(uri);

            // Attach the log file, if any, then open the chooser
            LogUtils.generateLogFile(activity, new LogUtils.LogFileCallback() {
                @Override
                public void onLogFileGenerated(File file) {
                    // A null file leaves the intent without EXTRA_STREAM, and the email is still
                    // offered.
                    if (file != null) {
                        Uri attachment = Uri.parse("file://" + file.getAbsolutePath());
                        intent.putExtra(Intent.EXTRA_STREAM, attachment);
                    }

                    // The chooser opens only from inside this callback, so nothing is shown until
                    // log generation reports back.
                    activity.startActivityForResult(Intent.createChooser(intent,
                            activity.getString(R.string.about_feedback)), 0);
                }
            });

        }
    }

    /**
     * The order of this array fixes the which values that sendFeedbackEmail maps to subjects;
     * index 0 goes to the rating path.
     */
    public static void showContactDialog(final Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setItems(new CharSequence[]{
                        activity.getString(R.string.contact_love),
                        activity.getString(R.string.contact_dislike),
                        activity.getString(R.string.contact_bug),
                        activity.getString(R.string.contact_help)

                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendFeedbackEmail(activity, which);
                    }
                }).create();
        dialog.show();
    }

    public static void showChangelog(Context context) {
        com.velnotix.ChangeLog changeLog = new com.velnotix.ChangeLog(context);
        changeLog.showDialog();
    }

    /**
     * On API 18 and above this opens the notification listener access screen, below that the
     * accessibility settings. NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of
     * the back stack and the recents list; a device without the screen gets a toast instead of a
     * crash.
     */
    public static void openNotificationSettings(Context activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent notificationListenerSettings = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            notificationListenerSettings.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            try {
                activity.startActivity(notificationListenerSettings);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, activity.getString(R.string.toast_service_settings_not_found), Toast.LENGTH_LONG).show();
            }
        } else {
            Intent accessibilitySettings = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            accessibilitySettings.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            try {
                activity.startActivity(accessibilitySettings);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, activity.getString(R.string.toast_service_settings_not_found), Toast.LENGTH_LONG).show();
            }
        }

    }

    public static void openDebugActivity(Context context) {
        context.startActivity(new Intent(context, DebugActivity.class));
    }

    /**
     * Substitutes packageName for the [PACKAGE] placeholder in the web listing template. Example:
     * "com.example.app" yields a URL ending in "details?id=com.example.app".
     */
    public static String getPlayStoreUrl(Context context, String packageName) {

        String playStoreUrl = "https://play.google.com/store/apps/details?id=[PACKAGE]";
        String url = null;

        if (playStoreUrl.contains("[PACKAGE]")) {
            url = playStoreUrl.replace("[PACKAGE]", packageName);
        } else {
            url = playStoreUrl;
        }

        return url;
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared link uses the package named in R.string.app_package, which need not be the
        // running package name.
        intent.putExtra(Intent.EXTRA_TEXT, getPlayStoreUrl(context, context.getString(R.string.app_package)));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Check out this app!");
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    public static void rateApp(Context context) {
        String url = getMarketUrl(context, context.getString(R.string.app_package));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // NEW_TASK lets this start from a non-Activity Context such as an application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.storeNotFoundText, Toast.LENGTH_LONG).show();
            return;
        }
        // Runs only after startActivity returns. If no store app handles the market URI, a toast
        // says so and the flag stays unset.
        AppInfo.getPreferences(context).edit().putBoolean(PreferenceHelper.PREF_FLAG_RATE_DIALOG, true).commit();
    }

    /**
     * Same substitution as getPlayStoreUrl, but with the market: scheme, which only installed
     * store apps resolve. That is why rateApp catches ActivityNotFoundException.
     */
    public static String getMarketUrl(Context context, String packageName) {
        String playStoreUrl = "market://details?id=[PACKAGE]";
        String url = null;

        if (playStoreUrl.contains("[PACKAGE]")) {
            url = playStoreUrl.replace("[PACKAGE]", packageName);
        } else {
            url = playStoreUrl;
        }

        return url;
    }
}
