/*
 * Shows a dismissible bar whose layout is inflated into this LinearLayout. The bar slides down
 * when first drawn. It slides up and collapses to GONE when either button, the bar itself or
 * hide() closes it. A shared closing flag stops a second slide-up from starting while one is
 * running, and the close listener is called once the slide-up ends. Title, summary, background
 * colour and top padding are set on views inside the inflated layout rather than on the bar
 * itself.
 */
package com.tallatix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallatix.R;
import com.tallatix.util.AnimationEndListener;

public class InfoBarView extends LinearLayout {

    /**
     * True from the start of a slide-up until its end callback; both the click handler and hide()
     * check it, so repeated taps don't restart the animation.
     */
    private boolean closing = false;
    private Button button1;
    private Button button2;

    public interface OnCloseListener {
        public void onClose();
    }

    private OnCloseListener onCloseListener;
    /**
     * Stored only for callers to read back; nothing in the view uses it.
     */
    private String infoBarId;

    public InfoBarView(final Context context) {
        this(context, null);
    }

    public InfoBarView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoBarView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflate XML
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_info_bar, this);

        // Fills the parent's width and takes the inflated content's height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        button1 = (Button) findViewById(R.id.upgrade_banner_button_1);
        button2 = (Button) findViewById(R.id.upgrade_banner_button_2);

        // One listener serves both buttons and the whole bar, so a tap on any of them closes it.
        OnClickListener hideInfoBar = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!closing) {
                    Animation animUp = AnimationUtils.loadAnimation(context, R.anim.infobar_slide_up);
                    animUp.setAnimationListener(new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Visibility, listener and flag change only at animation end, so
                            // onClose runs after the bar has fully slid away.
                            InfoBarView.this.setVisibility(View.GONE);
                            if (onCloseListener != null) onCloseListener.onClose();
                            closing = false;
                        }
                    });
                    InfoBarView.this.startAnimation(animUp);
                    closing = true;
                }
            }
        };
        button1.setOnClickListener(hideInfoBar);
        button2.setOnClickListener(hideInfoBar);
        setOnClickListener(hideInfoBar);

        // setAnimation, unlike startAnimation, attaches the slide-down to play when the view is
        // next drawn, so it runs when the bar first appears.
        Animation animDown = AnimationUtils.loadAnimation(context, R.anim.infobar_slide_down);
        setAnimation(animDown);
    }

    public void hide() {
        // Does nothing if the bar is already GONE or a slide-up is under way; otherwise it follows
        // the same path as a tap.
        if (getVisibility() != View.GONE && !closing) {
            Animation animUp = AnimationUtils.loadAnimation(getContext(), R.anim.infobar_slide_up);
            animUp.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    InfoBarView.this.setVisibility(View.GONE);
                    if (onCloseListener != null) onCloseListener.onClose();
                    closing = false;
                }
            });
            InfoBarView.this.startAnimation(animUp);
            closing = true;
        }
    }

    /**
     * Looks the button up again by id instead of using the field set in the constructor; both
     * refer to the same inflated view.
     */
    public Button getButton1() {
        return (Button) findViewById(R.id.upgrade_banner_button_1);
    }

    public Button getButton2() {
        return (Button) findViewById(R.id.upgrade_banner_button_2);
    }

    public String getInfoBarId() {
        return infoBarId;
    }

    public OnCloseListener getOnCloseListener() {
        return onCloseListener;
    }

    @Override
    public void setBackgroundColor(int color) {
        // The colour goes to the inner main view, leaving this layout's own background untouched.
        findViewById(R.id.upgrade_banner_main).setBackgroundColor(color);
    }

    public void setInfoBarId(String id) {
        infoBarId = id;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    @SuppressWarnings("UnusedParameters")
    public void setPosition(int position) {
    }

    public void setPaddingTop(int padding) {
        View mainView = findViewById(R.id.upgrade_banner_main);
        // Only the top padding of the inner main view changes; the other three sides keep their
        // current values.
        mainView.setPadding(mainView.getPaddingLeft(), padding, mainView.getPaddingRight(), mainView.getPaddingBottom());
    }

    public void setSummary(String summary) {
        TextView v = (TextView) findViewById(R.id.message_banner_summary);
        v.setText(summary);
    }

    public void setTitle(String text) {
        TextView v = (TextView) findViewById(R.id.message_banner_title);
        v.setText(text);
    }
}
