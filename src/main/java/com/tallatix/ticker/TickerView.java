/*
 * setContent splits the message into screen-width pieces up front and queues them behind the
 * title. showNextLine shows one piece, schedules itself on the main thread after the configured
 * delay, and calls the end listener once the queue is empty. Both preferences are stored as
 * strings and parsed as integers on each use.
 */
package com.tallatix.ticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.R;
import com.tallatix.preference.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The ticker strip: an icon and one line at a time. setContent shows the title, then the text cut
 * into lines that fit the screen (at most pref_ticker_maxlines), each for pref_ticker_speed ms, and
 * then tells its OnScrollEndListener.
 */
public class TickerView extends FrameLayout {

    private ImageView icon;
    private TextView text;
    private List<String> lines = new ArrayList<>();
    private Handler handler = new Handler(Looper.getMainLooper());
    private OnScrollEndListener onScrollEndListener;

    public interface OnScrollEndListener {
        void onScrollEnd();
    }

    public TickerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.ticker_view, this);
        icon = (ImageView) findViewById(R.id.ticker_icon);
        text = (TextView) findViewById(R.id.ticker_text);
    }

    public void setIconBitmap(Bitmap bitmap) {
        icon.setImageBitmap(bitmap);
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setOnScrollEndListener(OnScrollEndListener listener) {
        onScrollEndListener = listener;
    }

    public void setContent(String title, String message) {
        int maxLines = Integer.parseInt(PreferenceHelper.getPreferenceString(getContext(), "pref_ticker_maxlines"));
        // This is the screen width less 48 dp; at 1080 px and density 3 that leaves 936 px.
        float width = getResources().getDisplayMetrics().widthPixels - getResources().getDisplayMetrics().density * 48;
        lines.clear();
        lines.add(title);
        // The title takes one place, so the loop stops after maxLines text pieces. With 2, the
        // queue holds the title plus two pieces, and any rest of the message is dropped.
        while (!message.isEmpty() && lines.size() <= maxLines) {
            // breakText returns how many characters fit in the width. At least 1 is taken, so the
            // loop always moves on even when no character fits.
            int count = Math.max(1, text.getPaint().breakText(message, true, width, null));
            lines.add(message.substring(0, count));
            // Trimming drops the space at each break, so the next line does not start with it.
            message = message.substring(count).trim();
        }
        showNextLine();
    }

    private void showNextLine() {
        // The listener is called only after the last line has been shown for its full delay.
        if (lines.isEmpty()) {
            if (onScrollEndListener != null) {
                onScrollEndListener.onScrollEnd();
            }
            return;
        }
        // Taking from the front shows the title first, then the pieces in order.
        text.setText(lines.remove(0));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNextLine();
            }
        }, Integer.parseInt(PreferenceHelper.getPreferenceString(getContext(), "pref_ticker_speed")));
    }
}
