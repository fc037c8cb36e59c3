/*
 * Builds an alert dialog with the given title and a single OK button whose null listener just
 * closes it; the dialog is returned unshown for the caller to show.
 */
package com.tallatix.preference.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Plain titled dialogs with an OK button.
 */
public class DialogFactory {

	private final Context context;

	public DialogFactory(Context context) {
		this.context = context;
	}

	public Dialog create(String title) {
		return new AlertDialog.Builder(context).setTitle(title).setPositiveButton(android.R.string.ok, null).create();
	}
}
