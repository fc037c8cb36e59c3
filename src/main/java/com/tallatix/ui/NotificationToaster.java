/*
 * Joins the title and the message with a line break and shows them in one long toast.
 */
package com.tallatix.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a title and a message as one long toast.
 */
public class NotificationToaster {

	public static void show(Context context, String title, String message) {
		Toast.makeText(context, title + "\n" + message, Toast.LENGTH_LONG).show();
	}
}
