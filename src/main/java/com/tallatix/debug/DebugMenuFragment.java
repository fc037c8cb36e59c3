/*
 * Builds a debug preference screen from R.xml.pref_debug and attaches a click listener to each
 * entry, looked up by key. Most entries start a debug activity. Several reuse
 * BannerRecyclerViewDebugActivity and tell it which page to show through a "page" string extra.
 * Other entries show the lock screen overlay, chain two confirmation dialogs, consume a purchase,
 * or post a sample inbox notification. All listeners are attached in onCreate after the XML is
 * loaded, and onCreateView hides the floating action button that the inherited layout contains.
 */
package com.tallatix.debug;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;
import com.tallatix.R;
import com.tallatix.billing.BillingHelper;
import com.tallatix.lockscreen.LockscreenController;
import com.tallatix.preference.BasePreferenceFragment;
import com.tallatix.tutorial.WelcomeActivity;
import com.tallatix.view.ConfirmationDialog;
import com.tallatix.wallpaper.WallpaperPickActivity;

public class DebugMenuFragment extends BasePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Debug menu");

        // The preferences must be inflated before any findPreference call below. A key missing
        // from the XML makes findPreference return null, and setting a listener on that null
        // throws.
        addPreferencesFromResource(R.xml.pref_debug);

        // Each listener that returns true reports the click as handled, so the preference's own
        // default click handling does not run.
        Preference pref = findPreference("pref_debug_bannerrecyclerview");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(getActivity(), BannerRecyclerViewDebugActivity.class);
                // getActivity() is read when the click happens, not when the listener is built, so
                // the fragment must still be attached at that moment.
                getActivity().startActivity(i);
                return true;
            }
        });

        pref = findPreference("pref_debug_overlaybannerlist");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(getActivity(), OverlayBannerListDebugActivity.class);
                getActivity().startActivity(i);
                return true;
            }
        });

        pref = findPreference("pref_debug_swipeablebannerlist");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(getActivity(), SwipeAbleBannerListDebugActivity.class);
                getActivity().startActivity(i);
                return true;
            }
        });

        pref = findPreference("pref_debug_lockscreenview");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(getActivity(), LockscreenViewDebugActivity.class);
                getActivity().startActivity(i);
                return true;
            }
        });

        pref = findPreference("pref_debug_overlaylockscreenview");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // This entry shows the overlay through LockscreenController instead of starting an
                // activity with an intent.
                LockscreenController.launchOverlay(context);
                return true;
            }
        });

        pref = findPreference("pref_debug_servicetutorial");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(getActivity(), WelcomeActivity.class);
                // Fragment.startActivity goes through the host activity, so this has the same
                // effect as the getActivity().startActivity calls above.
                startActivity(i);
                return true;
            }
        });

        pref = findPreference("pref_debug_bannertutorial");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });


        pref = findPreference("pref_debug_pin");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(getActivity(), PINViewDebugActivity.class);
                startActivity(i);
                return true;
            }
        });

        pref = findPreference("pref_debug_pattern");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(getActivity(), LockPatternDebugActivity.class);
                startActivity(i);
                return true;
            }
        });

        pref = findPreference("pref_debug_musiccontrol");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The remaining banner entries reuse BannerRecyclerViewDebugActivity. The "page"
                // extra picks the page, and the first entry sends the same activity no extra at
                // all.
                Intent i = new Intent(getActivity(), BannerRecyclerViewDebugActivity.class);
                i.putExtra("page", "musiccontrol");
                startActivity(i);
                return true;
            }
        });

        pref = findPreference("pref_debug_upgrade");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The first ConfirmationDialog gets 0 as its second argument. Its click listener
                // dismisses it and then shows a second ConfirmationDialog built with 1, so the two
                // dialogs appear one after the other.
                ConfirmationDialog dialog = new ConfirmationDialog(context, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing before showing the next dialog means only one confirmation
                        // dialog is on screen at a time.
                        dialog.dismiss();
                        new ConfirmationDialog(context, 1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                    }
                });
                dialog.show();
                return true;
            }
        });

        pref = findPreference("pref_debug_consume");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                BillingHelper.consumePurchase(context);
                // The toast follows the call directly and takes no result from it, so it only
                // reports that consumption was requested.
                Toast.makeText(context, "Consuming purchase", Toast.LENGTH_LONG).show();
                return true;
            }
        });

        pref = findPreference("pref_debug_shortcutpanel");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(getActivity(), BannerRecyclerViewDebugActivity.class);
                i.putExtra("page", "shortcutpanel");
                startActivity(i);
                return true;
            }
        });

        pref = findPreference("pref_debug_statusbar");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(getActivity(), BannerRecyclerViewDebugActivity.class);
                i.putExtra("page", "statusbar");
                startActivity(i);
                return true;
            }
        });

        pref = findPreference("pref_debug_ticker");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(getActivity(), BannerRecyclerViewDebugActivity.class);
                i.putExtra("page", "ticker");
                startActivity(i);
                return true;
            }
        });

        pref = findPreference("pref_debug_popup");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(getActivity(), BannerRecyclerViewDebugActivity.class);
                i.putExtra("page", "popup");
                startActivity(i);
                return true;
            }
        });

        pref = findPreference("pref_debug_notifs");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context);

                // InboxStyle lists the three added lines plus the summary text when the
                // notification is expanded. setStyle attaches it to the builder below.
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle()
                        .addLine("String 1")
                        .addLine("String 2")
                        .addLine("String 3")
                        .setSummaryText("+3 more");

                // The later setContentTitle call replaces this title, so the posted notification
                // shows "Content title".
                mBuilder.setContentTitle("5 New mails from John");
                mBuilder.setContentText("Subject");

                mBuilder.setStyle(inboxStyle);
                mBuilder.setContentTitle("Content title");
                mBuilder.setSmallIcon(R.drawable.ic_action_actionbar);
                // The pattern alternates wait and vibrate times in milliseconds: start at once,
                // vibrate 500, pause 500, vibrate 500.
                mBuilder.setVibrate(new long[] { 0, 500, 500, 500});
                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

                // Posting with the fixed id 0 below means each click replaces the previous sample
                // notification instead of adding another one.
                NotificationManager mNotifyMgr =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Builds the notification and issues it.
                mNotifyMgr.notify(0, mBuilder.build());
                return true;
            }
        });

        pref = findPreference("pref_debug_wallpaper");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(context, WallpaperPickActivity.class);

                startActivity(i);
                // Returning false, unlike the other entries, reports the click as unhandled, so
                // the preference's default handling also runs after the activity is started.
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The view from super.onCreateView must contain a FloatingActionButton with this id.
        // Setting it to GONE, rather than INVISIBLE, also removes the space it would take up.
        FloatingActionButton button = (FloatingActionButton) view.findViewById(R.id.button_floating_action);
        button.setVisibility(View.GONE);

        return view;
    }
}
