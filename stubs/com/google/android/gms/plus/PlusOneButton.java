// Stand-in for the Google Play Services +1 button (com.google.android.gms.plus), which is not
// served. It is a plain button that opens the page given to initialize.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class PlusOneButton extends Button {

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+1");
    }

    /**
     * The real button +1s the URL; this ignores the code and opens it.
     */
    public void initialize(final String url, int activityRequestCode) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }
}
