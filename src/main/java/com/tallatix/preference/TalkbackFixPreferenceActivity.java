/*
 * Shows a screen with two entries, each opening the system settings page of one fixed package
 * name, set by the two subclasses at the end. When the starting intent carries the "disclaimer"
 * extra set to true, a disclaimer dialog with a single OK button is shown first. onCreateDialog
 * builds a DialogFactory dialog titled with the screen title for id 1 and hands any other id to
 * the base class.
 */
package com.tallatix.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import com.tallatix.PreferenceIds;
import com.tallatix.StringIds;
import com.tallatix.preference.ui.DialogFactory;
import com.tallatix.system.DeviceHelper;

public class TalkbackFixPreferenceActivity extends EnhancedPreferenceActivity
{
	DialogFactory dialogFactory;
	/**
	 * The only id that onCreateDialog answers itself; every other id goes to the base class.
	 */
	private final int dialogId = 1;
	Preference googlePreference;
	Preference samsungPreference;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(context.getText(StringIds.talkback_fix_title));
		dialogFactory = new DialogFactory(this);
		// Both entries are used without a null check, so this layout must define
		// "talkbackfix_google" and "talkbackfix_samsung".
		addPreferencesFromResource(PreferenceIds.talkback_fix_preferences);
		googlePreference = findPreference("talkbackfix_google");
		samsungPreference = findPreference("talkbackfix_samsung");

		Intent intent = getIntent();
		// The disclaimer shows only when the extra is present and true; a missing extra counts as
		// false.
		if (intent.getBooleanExtra("disclaimer", false))
		{
			AlertDialog disclaimerDialog = new AlertDialog.Builder(this).create();
			disclaimerDialog.setTitle(context.getString(StringIds.talkback_fix_title));
			disclaimerDialog.setMessage(context.getString(StringIds.talkback_fix_disclaimer));
			disclaimerDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(android.R.string.ok), new DisclaimerOkListener(this, disclaimerDialog));
			disclaimerDialog.show();
		}

		googlePreference.setOnPreferenceClickListener(new TalkbackGoogleClickListener(this));
		samsungPreference.setOnPreferenceClickListener(new TalkbackSamsungClickListener(this));
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case (dialogId):
				return dialogFactory.create(context.getString(StringIds.talkback_fix_title));
			default:
				return super.onCreateDialog(id);
		}
	}

	static class DisclaimerOkListener implements DialogInterface.OnClickListener
	{
		/**
		 * The arguments are not kept; the click only dismisses the dialog it is given.
		 */
		DisclaimerOkListener(TalkbackFixPreferenceActivity activity, AlertDialog dialog)
		{
		}

		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
		}
	}

	/** Opens the system page of the TalkBack app, where it can be stopped. */
	static class TalkbackAppClickListener implements Preference.OnPreferenceClickListener
	{
		private final TalkbackFixPreferenceActivity activity;
		private final String packageName;

		TalkbackAppClickListener(TalkbackFixPreferenceActivity activity, String packageName)
		{
			this.activity = activity;
			this.packageName = packageName;
		}

		public boolean onPreferenceClick(Preference preference)
		{
			// Hands the fixed package name to DeviceHelper.openAppSettings on every click.
			DeviceHelper.openAppSettings(activity, packageName);
			return true;
		}
	}

	/**
	 * The two subclasses differ only in the package name passed to the base class.
	 */
	static class TalkbackGoogleClickListener extends TalkbackAppClickListener
	{
		TalkbackGoogleClickListener(TalkbackFixPreferenceActivity activity)
		{
			super(activity, "com.google.android.marvin.talkback");
		}
	}

	static class TalkbackSamsungClickListener extends TalkbackAppClickListener
	{
		TalkbackSamsungClickListener(TalkbackFixPreferenceActivity activity)
		{
			super(activity, "com.samsung.android.app.talkback");
		}
	}
}
