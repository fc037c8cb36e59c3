/*
 * Shows and dismisses InfoBarView banners inside a parent ViewGroup, keyed by an id. A bar whose
 * id is stored as true in preferences counts as dismissed and is not shown again. Closing an
 * untimed bar or calling dismissInfoBar stores that flag. Showing reuses an existing child with
 * the same id rather than adding another, and one static timer is shared by all bars.
 */
package com.tallatix.util;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tallatix.AppInfo;
import com.tallatix.R;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.view.InfoBarView;

public class InfoBarUtils {

	/**
	 * Holds the auto-hide timer of the latest timed bar, so each show call cancels a hide still
	 * pending from any earlier bar, even one with another id.
	 */
	private static CountdownTimer countdownTimer = null;
	
	public static InfoBarView showInfoBar(Context context, String infoBarId, View parent, String summary) {
		return showInfoBar(context, infoBarId, parent, summary, 0);
	}

	/**
	 * Defaults are the primary dark app colour, no auto-hide, and one "OK" button with no click
	 * listener.
	 */
	public static InfoBarView showInfoBar(Context context, String infoBarId, View parent, String summary, int position) {
		return showInfoBar(context, infoBarId, parent, summary, position, context.getResources().getColor(R.color.app_color_primary_dark), 0, "OK", null, null, null);
	}

	public static InfoBarView showInfoBar(Context context, String infoBarId, View parent, String summary, int position, int color) {
		return showInfoBar(context, infoBarId, parent, summary, position, color, 0, "OK", null, null, null);
	}

	/**
	 * parent must be a ViewGroup, since it is cast for the child search and for addView. A
	 * hideTimer of 0 keeps the bar until it is closed and shows its buttons; any other value
	 * starts the timer and hides both buttons. A null infoBarId skips the dismissed-flag check and
	 * write.
	 */
	public static InfoBarView showInfoBar(final Context context, final String infoBarId, final View parent, String summary, int position, int color, int hideTimer, String button1Text, String button2Text, View.OnClickListener onButton1Click, View.OnClickListener onButton2Click) {
		LogUtils.logDebug("InfoBarUtils", "InfoBar show : " + infoBarId + ", " + summary);
		if (parent == null) {
			return null;
		}
		if (infoBarId != null && PreferenceHelper.getRawBoolean(context, infoBarId, false)) {
			return null;
		}

		InfoBarView infoBarView = null;
		boolean update = false;
		// Search for an existing InfoBarView; the last match is used
		for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
			View v = ((ViewGroup) parent).getChildAt(i);
			if (v instanceof InfoBarView) {
				InfoBarView iv = (InfoBarView) v;
				if (TextUtils.equals(iv.getInfoBarId(), infoBarId)) {
					infoBarView = iv;
					update = true;
				}
			}
		}
		// Create a new InfoBarView when none exists
		if (infoBarView == null) {
			infoBarView = new InfoBarView(context);
		}
		// Set the data
		infoBarView.setSummary(summary);
		infoBarView.setBackgroundColor(color);
		infoBarView.setPosition(position);
		infoBarView.setInfoBarId(infoBarId);
		final InfoBarView shownView = infoBarView;
		// Timed bars keep this listener, so closing one only removes the view and leaves its id
		// undismissed.
		infoBarView.setOnCloseListener(new InfoBarView.OnCloseListener() {
			@Override
			public void onClose() {
				((ViewGroup) parent).removeView(shownView);
			}
		});
		// InfoBar disapearing after specified amount of time
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		if (hideTimer != 0) {
			countdownTimer = new CountdownTimer(hideTimer) {
				@Override
				protected void onFinish() {
					shownView.hide();
				}
			};
			countdownTimer.start();
			infoBarView.getButton1().setVisibility(View.GONE);
			infoBarView.getButton2().setVisibility(View.GONE);
		} else {
			// Button 1
			if (!TextUtils.isEmpty(button1Text)) {
				infoBarView.getButton1().setVisibility(View.VISIBLE);
				infoBarView.getButton1().setText(button1Text);
				// Without a new listener, a reused bar keeps the listener it had from an earlier
				// call.
				if (onButton1Click != null) {
					infoBarView.getButton1().setOnClickListener(onButton1Click);
				}
			} else {
				infoBarView.getButton1().setVisibility(View.GONE);
			}
			// Button 2
			if (!TextUtils.isEmpty(button2Text)) {
				infoBarView.getButton2().setVisibility(View.VISIBLE);
				infoBarView.getButton2().setText(button2Text);
				if (onButton2Click != null) {
					infoBarView.getButton2().setOnClickListener(onButton2Click);
				}
			} else {
				infoBarView.getButton2().setVisibility(View.GONE);
			}
			// Closing an untimed bar also records its id, so later calls with that id return null.
			infoBarView.setOnCloseListener(new InfoBarView.OnCloseListener() {
				@Override
				public void onClose() {
					((ViewGroup) parent).removeView(shownView);
					if (infoBarId != null) {
						PreferenceHelper.putBoolean(context, infoBarId, true);
					}
				}
			});
		}
		// Showing InfoBar
		if (!update) {
			// A new bar is added as the last child at full width. A reused bar stays where it is,
			// and only its animation is cleared.
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			((ViewGroup) parent).addView(infoBarView, lp);
		} else {
			infoBarView.clearAnimation();
		}
		return infoBarView;
	}

	/**
	 * Hides the last child InfoBarView whose id is infoBarId, and always marks infoBarId as
	 * dismissed. It does this even when no such bar is shown. The fragment's view must be a
	 * ViewGroup.
	 */
	public static void dismissInfoBar(Fragment fragment, String infoBarId) {
		InfoBarView infoBarView = null;
		for (int i = 0; i < ((ViewGroup) fragment.getView()).getChildCount(); i++) {
			View v = ((ViewGroup) fragment.getView()).getChildAt(i);
			if (v instanceof InfoBarView) {
				InfoBarView iv = (InfoBarView) v;
				if (TextUtils.equals(iv.getInfoBarId(), infoBarId)) {
					infoBarView = iv;
				}
			}
		}
		if (infoBarView != null) {
			infoBarView.hide();
		}
		// Reads the flag through AppInfo's preferences but writes it through PreferenceHelper, and
		// skips the write when the flag is already true.
		if (!AppInfo.getPreferences(fragment.getActivity()).getBoolean(infoBarId, false)) {
			PreferenceHelper.putBoolean(fragment.getActivity(), infoBarId, true);
		}
	}
}
