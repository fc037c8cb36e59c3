/*
 * Shows the upgrade screen. onCreate sets the title and, on API 14 and above, an action bar with
 * up navigation and a custom background. It then inflates the upgrade layout, fills in the icon
 * and an app-specific upgrade text, registers a PurchaseListener with the static ActivityHelper,
 * and wires the buy button to a ButtonClickListener. Every onResume shows a dialog while both
 * AppInfo.isUpgradeNeeded and ActivityHelper.upgradeRequired hold. Activity results go to
 * ActivityHelper first, the analytics session follows onStart/onStop, and onDestroy clears the
 * listener that onCreate registered.
 */
package com.tallatix.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.tallatix.AppInfo;
import com.tallatix.DrawableIds;
import com.tallatix.ViewIds;
import com.tallatix.LayoutIds;
import com.tallatix.StringIds;
import com.tallatix.billing.ActivityHelper;
import com.tallatix.utils.ResourceUtils;

public class Upgrade2Activity extends Activity {
    /**
     * Points at this activity; it is assigned in onCreate, which the lifecycle always runs before
     * onResume reads it.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setTitle(context.getText(StringIds.upgrade_title));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setBackgroundDrawable(getResources().getDrawable(DrawableIds.actionbar_background));
        }

        setContentView(LayoutIds.activity_upgrade);

        ImageView appIcon = (ImageView) findViewById(ViewIds.upgrade_image);
        TextView upgradeInfo = (TextView) findViewById(ViewIds.upgrade_text);
        Button buyButton = (Button) findViewById(ViewIds.upgrade_button);
        appIcon.setImageResource(DrawableIds.upgrade_image);

        // Set upgrade information for this application
        int upgradeStringId = ResourceUtils.getStringId(context, "upgrade_"+context.getString(StringIds.upgrade_key));
        // The resource name is "upgrade_" plus the upgrade_key string, so a key of, say, pro looks
        // up a string named upgrade_pro. An id of 0 is treated as not found, and the layout's own
        // text is kept.
        if(upgradeStringId != 0){
            upgradeInfo.setText(context.getString(upgradeStringId));
        }

        // The listener is stored statically in ActivityHelper and holds this activity, so it stays
        // registered until onDestroy sets it back to null.
        ActivityHelper.setListener(new PurchaseListener(this));

        buyButton.setOnClickListener(new ButtonClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both checks must hold. Because this runs on every resume, coming back from another
        // screen shows the dialog again. It is cancelable, so Back closes it without reaching
        // DialogOkListener.
        if (AppInfo.isUpgradeNeeded(context) && ActivityHelper.upgradeRequired) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(StringIds.upgrade_dialog_message))
                    .setTitle(getString(StringIds.upgrade_dialog_title))
                    .setIcon(DrawableIds.upgrade_dialog_icon)
                    .setCancelable(true)
                    .setPositiveButton(context.getString(android.R.string.ok), new DialogOkListener(this));

            builder.create().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ActivityHelper gets the result first; only the results it reports as unhandled reach the
        // framework.
        if (!ActivityHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen, but the item still goes to super and its result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Start Google Analytics
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so each visible period is tracked as one session.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the static reference set in onCreate, so ActivityHelper no longer calls into a
        // destroyed activity.
        ActivityHelper.setListener(null);
    }
}
