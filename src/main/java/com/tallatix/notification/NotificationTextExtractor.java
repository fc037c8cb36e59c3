/*
 * Fills a NotificationItem's text fields, first from the notification's extras bundle. Only when
 * that yields no title, big title, message or text lines does it inflate the posting app's
 * RemoteViews in that app's own package context and collect every TextView with ViewCollector.
 * Clickable or hidden views, whitespace, clock times, small plain numbers and action labels are
 * then dropped. The largest-font text that remains becomes the title and the rest become message
 * lines. Every text passes through truncateText, which caps it at 250 characters plus an ellipsis.
 */
package com.tallatix.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.crash.report.ErrorReporter;
import com.tallatix.NotificationItem;
import com.tallatix.system.DeviceHelper;
import com.tallatix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public final class NotificationTextExtractor {
    /**
     * Returns the TextView with the greatest text size in pixels. Ties keep the earlier view, and
     * an empty list gives null, which is why the caller checks the size first.
     */
    private TextView findLargestText(ArrayList<TextView> textViews) {
        TextView largestText = null;
        for (TextView textView : textViews) {
            if (largestText == null || textView.getTextSize() > largestText.getTextSize()) {
                largestText = textView;
            }
        }
        return largestText;
    }

    /**
     * A 300-character text becomes its first 250 characters plus "..." (253 in all). The
     * concatenation yields a plain String, so styling spans are dropped from truncated text.
     * Shorter text is returned unchanged, and null stays null.
     */
    private CharSequence truncateText(CharSequence text) {
        if (text == null) {
            return null;
        } else if (text.length() > 250) {
            return text.subSequence(0, 250) + "...";
        }

        return text;
    }

    private void removeSubtexts(Context context, ArrayList<TextView> textViews) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Converts 12sp to pixels with the display metrics, for example 24 px at a scaled density
        // of 2; the number check below needs an exact float match with it.
        float subtextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12F, metrics);
        // Walks backwards so removals don't shift the indices still to be visited.
        for (int index = textViews.size() - 1; index >= 0; index--) {
            TextView textView = textViews.get(index);
            String text = textView.getText().toString();
            // Matches empty or whitespace-only text.
            if (text.matches("^(\\s*|)$")) {
                LogUtils.logInfo("Extractor", "Removing subtext : " + textView.getText());
                textViews.remove(index);
            } else if (text.matches("^\\d{1,2}:\\d{1,2}(\\s?\\w{2}|)$")) {
                LogUtils.logInfo("Extractor", "Removing subtext : " + textView.getText());
                textViews.remove(index);
            } else if (text.matches("^(0|[1-9][0-9]*)$") && textView.getTextSize() == subtextSize) {
                // Plain numbers are only removed when shown at the subtext size
                LogUtils.logInfo("Extractor", "Removing subtext : " + textView.getText());
                textViews.remove(index);
            }
        }
    }

    /**
     * Extracts notification texts from the notification object's extra data
     */
    private void extractFromExtras(@NonNull NotificationItem item, @NonNull Bundle extras) {
        // Each field takes the truncated bundle value, or null when the key is absent, so earlier
        // values are always overwritten.
        try {
            item.titleBigText = this.truncateText(extras.getCharSequence(Notification.EXTRA_TITLE_BIG));
            item.titleText = this.truncateText(extras.getCharSequence((Notification.EXTRA_TITLE)));
            item.infoText = this.truncateText(extras.getCharSequence(Notification.EXTRA_INFO_TEXT));
            item.subText = this.truncateText(extras.getCharSequence(Notification.EXTRA_SUB_TEXT));
            item.summaryText = this.truncateText(extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT));
            item.messageText = this.truncateText(extras.getCharSequence(Notification.EXTRA_TEXT));
            item.bigText = this.truncateText(extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
            // Null or empty lines are skipped. messageTextLines is set only when at least one line
            // survives; otherwise it keeps its previous value.
            CharSequence[] textLines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            if (textLines != null) {
                ArrayList<CharSequence> extractedText = new ArrayList<>();
                for (CharSequence textLine : textLines) {
                    if (!TextUtils.isEmpty(textLine)) {
                        extractedText.add(truncateText(textLine));
                    }
                }
                if (extractedText.size() > 0) {
                    item.messageTextLines = extractedText.toArray(new CharSequence[extractedText.size()]);
                }
            }
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError is reported and swallowed; fields assigned before it keep their
            // values and extractText carries on.
            ErrorReporter.getInstance().reporter.logException(e);
        }
    }

    /**
     * For each action, removes at most one TextView whose text equals the action title, scanning
     * from the end so the last match goes. Every element of actionObjects is cast to
     * NotificationItem.NotificationAction.
     */
    private void removeActionTexts(Object[] actionObjects, ArrayList<TextView> textViews) {
        // Remove action texts
        if (actionObjects != null) {
            for (Object item : actionObjects) {
                for (int index = textViews.size() - 1; index >= 0; index--) {
                    TextView textView = textViews.get(index);
                    CharSequence text = textView.getText();
                    if (text != null && text.equals(((NotificationItem.NotificationAction) item).title)) {
                        LogUtils.logInfo("Extractor", "Removing action text : " + text);
                        textViews.remove(index);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Inflates the notification's remote views and processes all TextViews found via the ViewCollector.
     * Largest text will be the title, the rest the message content.
     */
    private void extractFromRemoteViews(@NonNull Context context, @NonNull NotificationItem item) {
        ViewGroup rootView;
        try {
            RemoteViews remoteViews;
            // The expanded layout is used when DeviceHelper.isJellyBean() holds and the item has
            // one; otherwise the collapsed contentView is used.
            if (DeviceHelper.isJellyBean() && item.bigContentView != null)
                remoteViews = item.bigContentView;
            else
                remoteViews = item.contentView;

            Context packageContext;
            try {
                // The layout belongs to the posting package, so it is inflated with that package's
                // context, opened with CONTEXT_RESTRICTED. A missing package ends extraction with
                // the item unchanged.
                packageContext = context.createPackageContext(item.packageName,
                        Context.CONTEXT_RESTRICTED);
            } catch (PackageManager.NameNotFoundException ignored) {
                LogUtils.logWarning("Extractor", "Failed to create notification's context");
                return;
            }

            LayoutInflater inflater = (LayoutInflater) packageContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflating the layout id gives the bare views; reapply then replays the recorded
            // actions on them so the TextViews hold the notification's real text. Any exception
            // here also leaves the item untouched.
            rootView = (ViewGroup) inflater.inflate(remoteViews.getLayoutId(), null);
            remoteViews.reapply(packageContext, rootView);
        } catch (Exception e) {
            LogUtils.logDebug("Extractor", "RemoteView error : " + e.getMessage());
            return;
        }

        ViewCollector<TextView> viewCollector = new ViewCollector<>(TextView.class);
        ArrayList<TextView> textViews = viewCollector.collectViews(rootView);
        // The filter order is clickable or hidden views, then subtexts, then action labels, so
        // only body text is left when the title is chosen.
        removeClickableTexts(textViews);
        removeSubtexts(context, textViews);
        removeActionTexts(item.actions, textViews);

        if (textViews.size() == 0) {
            return;
        }
        // The largest remaining text becomes the title, replacing any title taken from extras. The
        // rest, in tree order, become message lines.
        TextView textViewTitle = findLargestText(textViews);
        textViews.remove(textViewTitle);
        item.titleText = this.truncateText(textViewTitle.getText());

        if (textViews.size() == 0) {
            return;
        }
        CharSequence[] textLines = new CharSequence[textViews.size()];
        for (int i = 0; i < textLines.length; i++) {
            textLines[i] = this.truncateText(textViews.get(i).getText());
            LogUtils.logInfo("Extractor", "Extracted text " + textLines[i]);
        }

        List<CharSequence> extractedText = new ArrayList<>();
        for (int i = 0; i < textLines.length; i++) {
            if (textLines[i] != null) {
                extractedText.add(textLines[i]);
            }
        }
        item.messageTextLines = extractedText.toArray(new CharSequence[extractedText.size()]);
    }

    /**
     * Removes every view that is clickable or not visible. The loop walks backwards so each
     * removal doesn't shift the indices still to be visited.
     */
    private void removeClickableTexts(ArrayList<TextView> textViews) {
        for (int index = textViews.size() - 1; index >= 0; index--) {
            TextView textView = textViews.get(index);
            if (textView.isClickable() || textView.getVisibility() != View.VISIBLE) {
                LogUtils.logInfo("Extractor", "Removing clickable text : " + textView.getText());
                textViews.remove(index);
            }
        }
    }

    /**
     * Extracts notification text either from the data contained in the notification
     * or from the notification's view representation
     *
     * @param context Context for accessing resources
     * @param item The notification item storing the notification data
     */
    @SuppressLint("InlinedApi")
    public void extractText(Context context, NotificationItem item) {
        // Extras are tried first, and views are inflated only when the extras gave no title, big
        // title, message text or text lines. Sub, info and summary text do not count, so a
        // notification carrying only those still goes through its views.
        Bundle extras = item.extras;
        if (extras != null) {
            extractFromExtras(item, extras);
        }

        final boolean hasTexts = (!TextUtils.isEmpty(item.titleText)
                || !TextUtils.isEmpty(item.titleBigText)
                || !TextUtils.isEmpty(item.messageText)
                || item.messageTextLines != null);

        if (!hasTexts) {
            extractFromRemoteViews(context, item);
        }
    }

    /**
     * Utility class used for collecting all views with the type defined by @param <T>
     * @param <T> Class type for detected views.
     */
    private static class ViewCollector<T extends View> {
        /**
         * Matches pile up in this one list across recursive calls, and the same list is returned.
         * A second collectViews call on one instance would append to the first results, which is
         * why extractFromRemoteViews makes a fresh collector each time.
         */
        private final ArrayList<T> mViews = new ArrayList<>();
        private final Class<T> mViewClass;

        /**
         * Constructs a ViewCollector that searches for the given T kind of view
         * @param viewClass View class to detect and collect
         */
        public ViewCollector(Class<T> viewClass) {
            mViewClass = viewClass;
        }

        /**
         * Recursively collects the matching views into a single list
         * @param parent The root view from where the search will start
         * @return The ArrayList containing all the desired views
         */
        public ArrayList<T> collectViews(ViewGroup parent) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View v = parent.getChildAt(i);
                if (v == null) continue;
                // A matching view is added and not descended into; only non-matching ViewGroups
                // are searched, giving depth-first order. The unchecked cast is backed by this
                // isAssignableFrom test.
                if (mViewClass.isAssignableFrom(v.getClass())) {
                    mViews.add((T) v);
                } else if (v instanceof ViewGroup) {
                    collectViews((ViewGroup) v);
                }
            }
            return mViews;
        }
    }
}
