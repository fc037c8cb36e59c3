/*
 * AlertDialog whose title, message and buttons are all set in the constructor from a type code.
 * Callers only create and show it, and the listener they pass is attached to the positive button.
 */
package com.tallatix.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tallatix.R;

/**
 * The upgrade confirmations: type 0 asks to upgrade to the full version, type 1 confirms the
 * upgrade. The listener gets the positive button.
 */
public class ConfirmationDialog extends AlertDialog
{
    public ConfirmationDialog(Context context, int type, DialogInterface.OnClickListener listener)
    {
        super(context);
        // Only 0 selects the purchase prompt; 1, or any other value, builds the upgraded notice.
        if (type == 0)
        {
            setTitle(context.getString(R.string.message_pro_title));
            setMessage(context.getString(R.string.message_pro_feature));
            setButton(BUTTON_POSITIVE, context.getString(R.string.message_pro_purchase), listener);
            // The cast picks the setButton overload that takes a click listener. With null there,
            // Cancel only dismisses the dialog.
            setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
        }
        else
        {
            setTitle(context.getString(R.string.dialog_upgraded_title));
            setMessage(context.getString(R.string.dialog_upgraded_text, context.getString(R.string.app_name)));
            // The upgraded notice has only an OK button, and it receives the same listener.
            setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), listener);
        }
    }
}
