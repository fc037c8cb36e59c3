/*
 * Shows one notification as a banner that can be swiped sideways, and fills it from a
 * NotificationItem. The inflated content layout is the middle of three pager pages, and the pages
 * on either side are empty. When the pager settles on one of them, the page listener calls
 * OnSwipeListener, and it fades the banner while it is dragged. bindNotification writes text,
 * actions, count and time into a target BannerView, applies the stored theme, then starts
 * IconLoadTask. That task resolves icons and a per-app accent color on a worker thread and applies
 * them back on the UI thread. Layout settings are read only by applyLayout, which runs at the end
 * of the constructor, and setTheme must run before bindNotification.
 */
package com.tallatix.view;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallatix.AppInfo;
import com.tallatix.NotificationItem;
import com.tallatix.R;
import com.tallatix.banner.BannerViewPager;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.system.DeviceHelper;
import com.tallatix.util.BannerUtils;
import com.tallatix.util.BitmapUtils;
import com.tallatix.util.HtmlUtils;
import com.tallatix.util.LogUtils;
import com.tallatix.util.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Overrides setBackground, setBackgroundColor, setBackgroundResource and the click setters so that
 * they act on inner views, not on this LinearLayout itself.
 */
public class BannerView extends LinearLayout {
	/**
	 * Carries one binding into IconLoadTask. bindNotification sets notification and bannerView on
	 * the UI thread, prepareIcons fills largeIcon and smallIcon on the worker thread, and
	 * applyIcons reads all four.
	 */
	private static class BannerRequest {
		public BannerView bannerView;
		NotificationItem notification;
		public Bitmap largeIcon;
		public Bitmap smallIcon;
	}

	/**
	 * Has three pages, and only position 1 has a view. Positions 0 and 2 produce null, so a swipe
	 * reveals an empty page, and settling there is what triggers the swipe callbacks.
	 */
	private class BannerPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View container, int position, Object object) {
			ViewGroup view = (ViewGroup) container;
			view.removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// The fixed count 3 puts one empty swipe target on each side of the content page.
			return 3;
		}

		@Override
		public Object instantiateItem(View container, int position) {

			RelativeLayout view = null;

			// The same contentView object is added each time page 1 is built. destroyItem removes
			// it from the container, so it has no parent when it is added again.
			if (position == 1) {
				view = contentView;
				ViewGroup viewGroup = (ViewGroup) container;
				viewGroup.addView(view, 0);
			}

			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * The page listener calls onSwipeLeft when scrolling goes idle on page 0 and onSwipeRight when
	 * it goes idle on page 2.
	 */
	public static interface OnSwipeListener {
		public void onSwipeLeft();

		public void onSwipeRight();
	}
	
	/**
	 * setExpanded calls this only when the expanded state really changes, and passes the new
	 * state.
	 */
	public static interface ExpandListener {
		public void onExpandedChanged(boolean expanded);
	}
	
	/**
	 * Each action button built in bindNotification calls this with the item, the clicked view and
	 * that action's PendingIntent. The banner never sends the intent itself.
	 */
	public static interface ActionClickListener {
		public void onActionClick(NotificationItem item, View view, PendingIntent actionIntent);
	}

	/**
	 * A raw AsyncTask: doInBackground runs prepareIcons off the UI thread and onPostExecute runs
	 * applyIcons on it. As an inner class it reads context and theme from the BannerView that
	 * started it, which may not be request.bannerView.
	 */
	private class IconLoadTask extends
			AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			// execute is given a BannerRequest[], which Java passes as the varargs array itself,
			// so this cast holds. Only element 0 is used.
			return prepareIcons((BannerRequest[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			applyIcons((BannerRequest)result);
		}

		protected BannerRequest prepareIcons(BannerRequest... params) {
			BannerRequest request = params[0];
			// The large picture is copied only when contact pictures are enabled (the default
			// follows the license state) or for music controls. Otherwise largeIcon stays null,
			// and applyIcons takes its icon-only branch.
			if ( PreferenceHelper.getRawBoolean(context, "pref_display_contactpicture",
							AppInfo.isLicensed(context)) || request.notification.musicControl) {
					request.largeIcon = request.notification.largeIcon;
			}

			// This small icon may be replaced by the app icon a few lines below.
			request.smallIcon = request.notification.getSmallIcon(context);
			
			Drawable appIconDrawable = DeviceHelper.loadAppIcon(context, request.notification.packageName);
			Bitmap appIcon = BitmapUtils.drawableToBitmap(appIconDrawable);
		
			// A color of 0 counts as unset. The value is stored per package, and applyIcons reads
			// it back. If the color is 0 and there is no app icon, nothing is written and any
			// earlier stored color stays in force.
			if (request.notification.color != 0) {
				// Let's store the notification color for this app if it is set
				PreferenceHelper.putScopedInt(context, request.notification.packageName, "pref_accent_color", request.notification.color);
			} else {
				if (appIcon != null) {
					// Otherwise derive the accent color for this app from its icon
					PreferenceHelper.putScopedInt(context, request.notification.packageName, "pref_accent_color", BitmapUtils.getVibrantColor(appIcon));
				}
			}
			
			// With this preference on, the app icon replaces the small icon. If the app icon is
			// null, smallIcon becomes null, and applyIcons falls back to loading the app icon or
			// hiding the badge.
			if ( PreferenceHelper.getBoolean(context, "pref_display_appicon")) {
				request.smallIcon = appIcon;
			} 

			return request;
		}

		/**
		 * Picks one of three icon layouts: the private keyguard case, a large picture with a small
		 * badge, or a single icon. Then it applies the accent color and the reminder clock.
		 */
		protected void applyIcons(BannerRequest request) {

			// Hidden content on the keyguard: unless the app's privacy setting is "showall", a
			// notification whose visibility is anything other than public never shows the large
			// picture. It shows only the small icon, or the app icon, in the main slot.
			if (!PreferenceHelper.getDisplayPrivacy(context, request.notification.packageName).equals("showall")
					&& DeviceHelper.shouldUseKeyguard(context) && request.notification.visibility != Notification.VISIBILITY_PUBLIC) {
				// Private notifications on the keyguard don't show the large picture
				request.bannerView.setHideSmallIcon(true);
				// The small icon goes into the main icon slot, not into the badge.
				if (request.smallIcon != null) {
					request.bannerView.setIcon(new BitmapDrawable(
							getResources(), request.smallIcon));
					request.bannerView.setHideSmallIcon(true);
				} else {
					// With no small icon, the app icon drawable is loaded here on the UI thread.
					request.bannerView.setIcon(DeviceHelper
							.loadAppIcon(context,
									request.notification.packageName));
				}
			} else if (request.largeIcon != null) {
				// Show large and small icon
				boolean circled = theme.circleIcons == 1;

				request.bannerView.setPictureCircled(new BitmapDrawable(
						getResources(), request.largeIcon), circled);
				// The small icon becomes a badge over the picture. Without one, the badge is
				// hidden.
				if (request.smallIcon != null) {
					request.bannerView.setSmallIcon(new BitmapDrawable(
							getResources(), request.smallIcon));
				} else {
					request.bannerView.setHideSmallIcon(true);
				}
			} else {
				// Same handling as the private keyguard branch: a single main icon and no badge.
				request.bannerView.setHideSmallIcon(true);
				if (request.smallIcon != null) {
					request.bannerView.setIcon(new BitmapDrawable(
							getResources(), request.smallIcon));
					request.bannerView.setHideSmallIcon(true);
				} else {
					request.bannerView.setIcon(DeviceHelper
							.loadAppIcon(context,
									request.notification.packageName));
				}
			}
			
			// If an accent color is stored for this app, we apply it
			int accentColor = PreferenceHelper.getRawScopedInt(context, request.notification.packageName, "pref_accent_color", 0);
			// For example, an app with no notification color and no loadable icon has nothing
			// stored, so it gets DEFAULT_ACCENT_COLOR.
			if (accentColor != 0) {
				request.bannerView.setAccentColor(accentColor);
			} else {
				request.bannerView.setAccentColor(DEFAULT_ACCENT_COLOR);
			}
			
			// Mark reminders with a clock icon
			if (request.notification.reminder) {
				request.bannerView.setHideSmallIcon(false);
				request.bannerView.setSmallIconResource(R.drawable.ic_action_clock);
			}
			
			super.onPostExecute(request);
		}

	}

	/**
	 * Used by applyIcons when no accent color is stored for the package.
	 */
	public static final int DEFAULT_ACCENT_COLOR = Color.parseColor("#AAAAAA");
	
	/**
	 * The constructor's context, used for preferences, resources and icon loading, including for
	 * other BannerViews bound through this one.
	 */
	private Context context;
	private ExpandListener expandListener;
	private ActionClickListener actionClickListener;

	/**
	 * inflate with attachToRoot true returns the root, so this field holds this BannerView itself.
	 */
	private LinearLayout pagerContainer;
	private ViewGroup pager;
	/**
	 * Inflated without a parent and handed to the pager as page 1. All the text and icon fields
	 * below are looked up inside it.
	 */
	private RelativeLayout contentView;
	private TextView titleView;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;
	private TextView summaryView;
	private LinearLayout summaryContainer;
	private View summaryDivider;
	private TextView timeView;
	private RelativeLayout iconLayout;
	private View centerView;
	private LinearLayout backgroundLayout;
	private LinearLayout contentLayout;
	private ImageView iconView;
	private CircleImageView pictureView;
	private ImageView smallIconView;
	private LinearLayout actionsLayout;
	private View actionsDivider;
	private LinearLayout actionsContainer;

	/**
	 * title, text, summary and time are cached for the getters. Only setTitle, setText, setSummary
	 * and setTime write them, so text from setLineText is not reflected in getText.
	 */
	private CharSequence title;
	private CharSequence text;
	private CharSequence summary;
	private CharSequence time;

	/**
	 * The badge shows only when this is above 1, and updateCount clamps it to 99.
	 */
	private int count = 1;

	/**
	 * Caps both how many line views setLineText and setTextLines fill (at most five exist) and how
	 * many lines textView1 wraps to in setText.
	 */
	private int maxLines = 5;
	private boolean displayActions = true;
	private boolean lockscreen = true;
	/**
	 * applyLayout recognises "big" and "small". Any other value keeps the sizes from the layout
	 * XML.
	 */
	private String size = "normal";
	private boolean hideIcon = false;
	private boolean hideSmallIcon = false;
	private boolean fullWidth = false;
	/**
	 * A percentage from 0 to 100, which applyBackgroundAlpha scales to 0..255.
	 */
	private int backgroundAlpha = 100;

	private boolean expanded = false;

	private OnSwipeListener swipeListener;
	/**
	 * When set, dragging toward page 0 does not fade the banner.
	 */
	private boolean swipeRightToOpen = false;

	/**
	 * Read by bindNotification (applyTheme) and by applyIcons. It has no default, so setTheme must
	 * come first.
	 */
	private NotificationTheme theme;

	public BannerView(Context context) {
		this(context, null);
	}

	public BannerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Runs in a fixed order: inflate, look up the views, attach the adapter and listener, select
	 * page 1, then applyLayout. Because applyLayout runs here, it always sees the field defaults
	 * (lockscreen true, size "normal").
	 */
	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Setup instance variables
		this.context = context;

		// Initialize views
		
		LayoutInflater inflater = LayoutInflater.from(context);

		pagerContainer = (LinearLayout)inflater.inflate(R.layout.view_banner_pager, this, true);
		
		// The layout must declare this as a BannerViewPager, because it is cast to that type
		// further down.
		pager = (ViewGroup) pagerContainer.findViewById(R.id.banner_pager);

		// Because it has no parent at inflation, the root's own layout_ attributes are not kept.
		// The pager sizes this page.
		contentView = (RelativeLayout) inflater.inflate(
				R.layout.banner, null);

		titleView = (TextView) contentView
				.findViewById(R.id.banner_title);

		textView1 = (TextView) contentView
				.findViewById(R.id.banner_text_1);
		textView2 = (TextView) contentView
				.findViewById(R.id.banner_text_2);
		textView3 = (TextView) contentView
				.findViewById(R.id.banner_text_3);
		textView4 = (TextView) contentView
				.findViewById(R.id.banner_text_4);
		textView5 = (TextView) contentView
				.findViewById(R.id.banner_text_5);

		summaryView = (TextView) contentView
				.findViewById(R.id.banner_summary);
		summaryContainer = (LinearLayout) contentView
				.findViewById(R.id.banner_summary_container);
		summaryDivider = contentView
				.findViewById(R.id.banner_summary_divider);

		timeView = (TextView) contentView
				.findViewById(R.id.banner_time);

		iconLayout = (RelativeLayout) contentView
				.findViewById(R.id.banner_icon_layout);

		centerView = contentView
				.findViewById(R.id.banner_center);
		
		backgroundLayout = (LinearLayout) contentView
				.findViewById(R.id.banner_background);

		contentLayout = (LinearLayout) contentView
				.findViewById(R.id.banner_content);

		iconView = (ImageView) contentView
				.findViewById(R.id.banner_icon);

		pictureView = (CircleImageView) contentView
				.findViewById(R.id.banner_picture);

		smallIconView = (ImageView) contentView
				.findViewById(R.id.banner_small_icon);

		actionsLayout = (LinearLayout) contentView
				.findViewById(R.id.banner_actions);
		actionsDivider = contentView
				.findViewById(R.id.banner_actions_divider);
		actionsContainer = (LinearLayout) contentView
				.findViewById(R.id.banner_actions_container);

		BannerPagerAdapter pagerAdapter = new BannerPagerAdapter();

		OnPageChangeListener pageListener = new OnPageChangeListener() {
			// Holds the last selected page, so that onPageScrollStateChanged knows which edge the
			// drag settled on.
			int currentPage = 1;

			private boolean scrolling = false;
			private boolean wasScrolling = false;

			@Override
			public void onPageScrollStateChanged(int state) {
				// If the pager is idle, first check position
				// and handle nessesary steps
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					// The pager stays on the empty page. clear() is what moves it back to page 1
					// for reuse.
					if (currentPage == 0) {
						if (swipeListener != null)
							swipeListener.onSwipeLeft();

					} else if (currentPage == 2) {
						if (swipeListener != null)
							swipeListener.onSwipeRight();
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				if (positionOffset == 0) {
					scrolling = false;
				} else {
					scrolling = true;
				}

				if (scrolling != wasScrolling) {
					// Scroll state changed
					wasScrolling = scrolling;
				}

				// At position 0 the drag is between the empty left page and the content, and the
				// offset falls from 1 toward 0. Alpha is then 3·offset − 2: offset 0.9 gives 0.7,
				// and offset 2/3 gives 0. At position 1, alpha is 1 − 3·offset: offset 0.1 gives
				// 0.7, and offset 1/3 gives 0.
				if (positionOffset != 0) {
					// Fade the banner out
					if (position == 0) {
						if (!swipeRightToOpen) {
							if (positionOffset
									- (1 - positionOffset) * 2 < 1) {
								setAlpha(positionOffset
										- (1 - positionOffset) * 2);
							} else {
								setAlpha(1.0f);
							}
						}
					} else if (position == 1) {
						if (1 - positionOffset * 3 < 1) {
							setAlpha(1 - positionOffset * 3);
						} else {
							setAlpha(1.0f);
						}
					}
				} else {
					// An offset of 0 means the pager is resting on a page, so full opacity is
					// restored.
					setAlpha(1.0f);
				}

			}

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
			}

		};

		BannerViewPager bannerViewPager = (BannerViewPager) pager;

		bannerViewPager.setAdapter(pagerAdapter);
		bannerViewPager.setOnPageChangeListener(pageListener);

		// Starting on the middle page leaves an empty page on both sides to swipe toward.
		bannerViewPager.setCurrentItem(1);

		// Apply the layout parameters
		applyLayout();
	}

	/**
	 * Maps 0..4 to the five line views. Any other position gives null.
	 */
	private TextView textAt(int pos) {
		TextView resultView = null;
		if (pos == 0)
			resultView = textView1;
		else if (pos == 1)
			resultView = textView2;
		else if (pos == 2)
			resultView = textView3;
		else if (pos == 3)
			resultView = textView4;
		else if (pos == 4)
			resultView = textView5;

		return resultView;
	}
	
	/**
	 * The oval has no intrinsic size, so it fills whatever bounds the view it is set on gives it.
	 */
	private ShapeDrawable createDot(int color) {
		ShapeDrawable dot = new ShapeDrawable();
		dot.setShape(new OvalShape());
		dot.getPaint().setColor(color);
		
		return dot;
	}

	// Apply the layout parameters
	private void applyLayout() {
		// The normal height is set first. The "big" and "small" branches below overwrite it when
		// lockscreen is off.
		if (!lockscreen) {
			centerView.getLayoutParams().height = context.getResources()
					.getDimensionPixelSize(R.dimen.banner_window_height_normal);
		}

		// "big" and "small" make the icon area a square of the matching window height and set
		// title, line and time text sizes in pixels from dimens.
		if (!size.equals("normal")) {
			if (size.equals("big")) {
				iconLayout.getLayoutParams().height = context.getResources()
						.getDimensionPixelSize(
								R.dimen.banner_window_height_big);
				iconLayout.getLayoutParams().width = context.getResources()
						.getDimensionPixelSize(
								R.dimen.banner_window_height_big);
				if (!lockscreen) {
					centerView
							.getLayoutParams().height = context
							.getResources()
							.getDimensionPixelSize(
									R.dimen.banner_window_height_big);
				}

				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
						.getResources().getDimensionPixelSize(
								R.dimen.banner_title_size_big));

				textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
						.getResources().getDimensionPixelSize(
								R.dimen.banner_text_size_big));
				textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
						.getResources().getDimensionPixelSize(
								R.dimen.banner_text_size_big));
				textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
						.getResources().getDimensionPixelSize(
								R.dimen.banner_text_size_big));
				textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
						.getResources().getDimensionPixelSize(
								R.dimen.banner_text_size_big));
				textView5.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
						.getResources().getDimensionPixelSize(
								R.dimen.banner_text_size_big));

				timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
						.getResources().getDimensionPixelSize(
								R.dimen.banner_time_size_big));
			} else if (size.equals("small")) {
				iconLayout.getLayoutParams().height = context.getResources()
						.getDimensionPixelSize(
								R.dimen.banner_window_height_small);
				iconLayout
						.getLayoutParams().width = context
						.getResources()
						.getDimensionPixelSize(
								R.dimen.banner_window_height_small);
				if (!lockscreen) {
					centerView
							.getLayoutParams().height = context
							.getResources()
							.getDimensionPixelSize(
									R.dimen.banner_window_height_small);
				}

				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
						.getResources().getDimensionPixelSize(
								R.dimen.banner_title_size_small));

				textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
						.getResources().getDimensionPixelSize(
								R.dimen.banner_text_size_small));
				textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
						.getResources().getDimensionPixelSize(
								R.dimen.banner_text_size_small));
				textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
						.getResources().getDimensionPixelSize(
								R.dimen.banner_text_size_small));
				textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
						.getResources().getDimensionPixelSize(
								R.dimen.banner_text_size_small));
				textView5.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
						.getResources().getDimensionPixelSize(
								R.dimen.banner_text_size_small));

				timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
						.getResources().getDimensionPixelSize(
								R.dimen.banner_time_size_small));
			}
		}

		// Apply other layout parameters
		if (lockscreen) {
			LogUtils.logDebug("BannerView",
					"Applying lockscreen layout params");
			LinearLayout centerLayout = (LinearLayout) contentView
					.findViewById(R.id.banner_center);
			centerLayout.setGravity(Gravity.TOP);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM;
			LinearLayout bottomIcons = (LinearLayout) contentView
					.findViewById(R.id.banner_bottom_icons);
			bottomIcons.setLayoutParams(params);
		}

		// Makes the content column fill the parent's width instead of its XML width.
		if (fullWidth) {
			LogUtils.logDebug("BannerView",
					"Adapter banner display for fullscreen");

			LinearLayout linearLayout = (LinearLayout) contentView
					.findViewById(R.id.banner_content);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearLayout
					.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			linearLayout.setLayoutParams(params);
			linearLayout = (LinearLayout) contentView
					.findViewById(R.id.banner_content);
			params = (RelativeLayout.LayoutParams) linearLayout
					.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			linearLayout.setLayoutParams(params);
		}

		if (hideSmallIcon) {
			smallIconView.setVisibility(View.GONE);
		} else {
			smallIconView.setVisibility(View.VISIBLE);
		}

		// hideIcon takes effect only when lockscreen is off.
		if (!lockscreen && hideIcon) {
			iconLayout.setVisibility(View.GONE);
		}
		
		// Both steps come last, after any layout changes above.
		applyBackgroundAlpha();

		updateCount();
	}
	
	private void applyBackgroundAlpha() {
		LinearLayout layout = (LinearLayout) contentView
				.findViewById(R.id.banner_content);
		// For example, 50 gives 12750 / 100 = 127 with integer division. The default 100 gives
		// 255, which the check below skips.
		int actualAlpha = (backgroundAlpha* 255) / 100;
		
		// This acts on the banner_content background, not on backgroundLayout. A missing
		// background is left alone.
		if(layout.getBackground() != null && actualAlpha != 255)
			layout.getBackground().setAlpha(actualAlpha);
	}

	private void updateCount() {
		if (count > 1) {
			getCountView().setVisibility(VISIBLE);
			// For example, a count of 150 is stored back as 99 and shown as "99". A count of 0 or
			// 1 hides the badge.
			if (count > 99) {
				count = 99;
			}
			getCountView().setText(String.valueOf(count));
		} else {
			getCountView().setVisibility(GONE);
		}
	}

	// Return the count view
	private TextView getCountView() {
		// Looked up on every call rather than kept in a field.
		return (TextView) contentView
				.findViewById(R.id.banner_count_icon);
	}

	public void clear() {
		// pager is set in the constructor, so this guard always passes after construction. Moving
		// to page 1 without animation centres a banner again after a swipe left it on an empty
		// page.
		if (pager != null) {
			BannerViewPager viewPager = (BannerViewPager) pager;
			viewPager.setCurrentItem(1, false);

			setIcon(null);
			setSmallIcon(null);
			setPicture(null);

			setSummary(null);

			// Only the extra lines are hidden. title, textView1 and the time view keep their text
			// until they are set again.
			textView2.setVisibility(View.GONE);
			textView3.setVisibility(View.GONE);
			textView4.setVisibility(View.GONE);
			textView5.setVisibility(View.GONE);
		}
	}

	public void setLineText(int pos, CharSequence text) {
		if (pos == 0) {
			textView1.setEllipsize(TruncateAt.MARQUEE);
		}

		if (pos < maxLines) {
			TextView view = textAt(pos);
			view.setSingleLine();
			view.setVisibility(View.VISIBLE);
			view.setText(text);
		}
	}
	
	public void setCustomBackground(int color, boolean roundedCorners) {
		if(roundedCorners) {
			// Create a rounded rectangle
			LogUtils.logDebug("BannerView", "Creating custom background");
			float cornerRadius = getResources().getDimensionPixelSize(R.dimen.notification_background_corner_radius);
			// RoundRectShape takes an x and y radius per corner, so eight equal values round all
			// four corners the same. The null inner rectangle makes it a filled shape.
			float[] radii = {cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
			ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(radii, null, null ) );
			shapeDrawable.getPaint().setColor(color);
			backgroundLayout.setBackground(shapeDrawable);
		} else {
			backgroundLayout.setBackgroundColor(color);
		}
	}
	
	public void setPictureCircled(Drawable icon, boolean circled) {
		pictureView.setShowAsCircle(circled);
		setPicture(icon);
	}

	/**
	 * Writes into bannerView, which may be this view or another one. The values it reads
	 * (maxLines, theme, swipeRightToOpen, actionClickListener and the context) come from this
	 * instance. clear runs first so nothing is left from the previous item, and load runs before
	 * any of the item's fields are read.
	 */
	public void bindNotification(NotificationItem notification,
			BannerView bannerView, boolean showActions, boolean showSummary, boolean lockscreenPadding) {
		bannerView.clear();
		notification.load(context);
		
		bannerView.setMaxLines(this.maxLines);
		
		// The big title takes priority over the plain title. If both are empty, the title view
		// keeps whatever text it had.
		if (!TextUtils.isEmpty(notification.titleBigText)) {
			bannerView.setTitle(HtmlUtils.htmlToText(notification.titleBigText.toString()));
		} else if (!TextUtils.isEmpty(notification.titleText)) {
			bannerView.setTitle(HtmlUtils.htmlToText(notification.titleText.toString()));
		}

		// Grouping needs the preference on and a lines array whose length is not 1. An empty array
		// also takes this branch and fills no lines.
		if (notification.messageTextLines != null && notification.messageTextLines.length != 1 && PreferenceHelper.getBoolean(context, "pref_group")) {
			CharSequence[] lines = notification.messageTextLines;
			if(notification.packageName.equals("com.whatsapp"))
			{
				// The lines are reversed in a copy, so the item keeps its order across rebinds.
				// For this one package the newest line then comes first.
				List<CharSequence> list = new ArrayList<CharSequence>(Arrays.asList(lines));
	             
	            Collections.reverse(list);
	            lines = list.toArray(new CharSequence[list.size()]);
			}
			// At most five lines are written, and setLineText caps them further at maxLines.
			for (int i = 0; i < 5 && i < lines.length; i++) {
				
				
				bannerView.setLineText(
						i,
						HtmlUtils.htmlToText(lines[i].toString()));
			}
		} else if (notification.messageTextLines != null && notification.messageTextLines.length > 0)
		{
			// The title and text are sometimes merged into the first line,
			// separated by non-breaking spaces, so we split the two.
			String lineZero = HtmlUtils.htmlToText(notification.messageTextLines[0].toString()).toString();
			// For this one package name, the last line is used instead of the first.
			if(notification.packageName.equals("com.whatsapp"))
			{
				lineZero = HtmlUtils.htmlToText(notification.messageTextLines[notification.messageTextLines.length-1].toString()).toString();
			}
			int separatorIndex = lineZero.indexOf("\u00A0\u00A0 ");
			if (separatorIndex != -1) {
				// Found separator!
				bannerView.setTitle(lineZero.substring(0, separatorIndex));
				bannerView.setText(lineZero.substring(separatorIndex+3));
			} else {
				// No separator
				bannerView.setText(lineZero);
			} 
		}else if (!TextUtils.isEmpty(notification.bigText)) {
			bannerView.setText(HtmlUtils.htmlToText(notification.bigText.toString()));
		} else if (!TextUtils.isEmpty(notification.messageText)) {
			bannerView.setText(HtmlUtils.htmlToText(notification.messageText.toString()));
		}
		
		bannerView.setCount(notification.number);

		// The summary text is preferred over the subtext. If both are empty, the summary stays
		// hidden because clear already reset it.
		if (showSummary) {
			if (!TextUtils.isEmpty(notification.summaryText)) {
				bannerView.setSummary(HtmlUtils.htmlToText(notification.summaryText
						.toString()));
			} else if (!TextUtils.isEmpty(notification.subText)) {
				bannerView.setSummary(HtmlUtils.htmlToText(notification.subText
						.toString()));
			}
		} else {
			bannerView.setSummary(null);
		}
		
		// The grouping is (musicControl OR (showActions AND pref AND licensed)) AND actions
		// present. A null actions array always hides the action row.
		if (((notification.musicControl) || (showActions && PreferenceHelper.getBoolean(context, "pref_display_actions") && AppInfo.isLicensed(context)))
				&& notification.actions != null) {
			bannerView.setDisplayActions(true);
			
			// Old buttons are removed first, so rebinding the same view does not add more of them.
			bannerView.getActionsLayout().removeAllViews();
			
			for (int i = 0; i < notification.actions.length; i++) {
				final BannerActionView actionView = new BannerActionView(context);
				actionView.setTitle(notification.actions[i].title);
				// Music controls show icon-only buttons. The action's icon id is resolved against
				// this view's own Resources.
				if (notification.musicControl) {				
					actionView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
					actionView.findViewById(R.id.title).setVisibility(View.GONE);
					Bitmap bitmap = BitmapUtils.drawableToBitmap(getResources().getDrawable(notification.actions[i].icon));
					actionView.setIcon(bitmap);
				} else {
					actionView.findViewById(R.id.icon).setVisibility(View.GONE);
					actionView.findViewById(R.id.title).setVisibility(View.VISIBLE);
				}
				
				// A weight of 1.0 on each button makes them share the row equally.
				LinearLayout.LayoutParams actionViewParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
						1.0f);
				// Each button captures its own copy of the intent. actionClickListener is read
				// when the click happens, not when the button is built.
				final PendingIntent intent = notification.actions[i].actionIntent;
				actionView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (actionClickListener != null) {
							actionClickListener.onActionClick(notification, v, intent);
						}
					}
				});
				bannerView.getActionsLayout().addView(actionView, actionViewParams);
			}
		} else {
			bannerView.setDisplayActions(false);
		}
		
		// A reminder with reminder info shows that text instead of the notification time.
		if (notification.reminder && !TextUtils.isEmpty(notification.reminderInfo)) {
			bannerView.setTime(notification.reminderInfo);
		} else {
			bannerView.setTime(TimeUtils.getTimeOrDateString(context, notification.when));
		}
		
		if (DeviceHelper.shouldUseKeyguard(context)) {
			BannerUtils.populateBanner(context, notification, bannerView);
		}

		// applyTheme runs after the actions are added, because it styles only the buttons that
		// exist at that moment.
		bannerView.applyTheme(theme, lockscreenPadding);
		// setBackgroundColor goes through setCustomBackground without rounded corners, and it runs
		// after the theme, so it replaces the theme's background.
		if (AppInfo.isWp7Notifications(context)) {
			bannerView.setBackgroundColor(PreferenceHelper.getTickerColor(context, notification));
		}
		
		BannerRequest request = new BannerRequest();
		request.notification = notification;
		request.bannerView = bannerView;

		// This only ever turns swipe-right-to-open on. A banner that was enabled earlier keeps it.
		if (swipeRightToOpen) {
			bannerView.setSwipeRightToOpen(true);
		}
		
		// The icons and accent color appear after this method returns, once the task's
		// onPostExecute runs.
		new IconLoadTask().execute(new BannerRequest[] { request });

	}
	
	@SuppressLint("NewApi")
	public void applyTheme(NotificationTheme theme, boolean lockscreenPadding) {
		if (theme.background != null) {
			setBackground(theme.background.getConstantState().newDrawable());
		}
		if (theme.textColor != 0) {
			setTextColor(theme.textColor);
		}
		if (theme.titleColor != 0) {
			setTitleColor(theme.titleColor);
		}
		if (theme.actionBackground != null) {
			for (int i = 0; i < actionsLayout.getChildCount(); i++) {
				BannerActionView view = (BannerActionView) actionsLayout.getChildAt(i);
				view.setBackground(theme.actionBackground.getConstantState().newDrawable());
			}
		}
		if (theme.actionColor != 0) {
			for (int i = 0; i < actionsLayout.getChildCount(); i++) {
				BannerActionView view = (BannerActionView) actionsLayout.getChildAt(i);
				view.setTextColor(theme.actionColor);
			}
		}
		if (theme.actionsDivider != null) {
			actionsDivider.setBackground(theme.actionsDivider);
		}
		if (theme.summaryDivider != null) {
			summaryDivider.setBackground(theme.summaryDivider);
		}
		if (lockscreenPadding) {
			contentView.setPadding(getPaddingLeft() + theme.lockscreenHorizontalPadding, getPaddingTop() + theme.lockscreenVerticalPadding, 
					getPaddingRight() + theme.lockscreenHorizontalPadding, getPaddingBottom() + theme.lockscreenVerticalPadding);
		} else {
			contentView.setPadding(getPaddingLeft() + theme.horizontalPadding, getPaddingTop() + theme.verticalPadding, 
					getPaddingRight() + theme.horizontalPadding, getPaddingBottom() + theme.verticalPadding);
		}
	}

	/**
	 * Scales by 2% around the center over 50 ms. Fill-after keeps the last frame. Calls that
	 * repeat the current state do nothing, so the listener fires only on a real change.
	 */
	public void setExpanded(boolean expanded) {
		if (expanded) {
			if (!this.expanded) {
				this.expanded = true;
				ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.02f,
						1.0f, 1.02f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(50);
				scaleAnimation.setFillEnabled(true);
				scaleAnimation.setFillAfter(true);
	
				startAnimation(scaleAnimation);
				if (expandListener != null) {
					expandListener.onExpandedChanged(expanded);
				}
			}
		} else {
			if (this.expanded) {
				this.expanded = false;
				ScaleAnimation scaleAnimation = new ScaleAnimation(1.02f, 1.0f,
						1.02f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(50);
				scaleAnimation.setFillEnabled(true);
				scaleAnimation.setFillAfter(true);
				
				startAnimation(scaleAnimation);
				if (expandListener != null) {
					expandListener.onExpandedChanged(expanded);
				}
			}
		}
	}

	public LinearLayout getActionsLayout() {
		return actionsLayout;
	}

	public OnSwipeListener getOnSwipeListener() {
		return swipeListener;
	}

	public String getSize() {
		return size;
	}

	public CharSequence getSummary() {
		return summary;
	}

	public CharSequence getText() {
		return text;
	}

	public CharSequence getTime() {
		return time;
	}

	public CharSequence getTitle() {
		return title;
	}
	
	/**
	 * 4 dp becomes pixels through the display density: at a density of 2.0 it is 8 px. That
	 * padding keeps the icon inset inside the border dot. The same color also colors the small
	 * icon badge and the count badge.
	 */
	public void setAccentColor(int color) {
		float dp = 4f;
	    Resources r = getResources();
	    float px = TypedValue.applyDimension(
	                                                   TypedValue.COMPLEX_UNIT_DIP, 
	                                                   dp, 
	                                                   r.getDisplayMetrics()
	                                               );
	    
	    Rect padding = new Rect((int)px, (int)px, (int)px, (int)px);
	    
	    ShapeDrawable iconBorderBackground = createDot(color);
	    iconBorderBackground.setPadding(padding);
	    
		iconLayout.findViewById(R.id.banner_icon_border).setBackground(iconBorderBackground);
		
        smallIconView.setBackground(createDot(color));
        
        getCountView().setBackground(createDot(color));
	}

	@Override
	public void setBackground(Drawable background) {
		// Routed to the inner background layout, so theme and custom backgrounds draw behind the
		// banner content.
		backgroundLayout.setBackground(background);
	}
	
	public void setBackgroundAlpha(int backgroundAlpha) {
		// Only stored here. applyBackgroundAlpha reads it, and that runs only from applyLayout.
		this.backgroundAlpha = backgroundAlpha;
	}

	@Override
	public void setBackgroundColor(int color) {
		setCustomBackground(color, false);
	}

	@Override
	public void setBackgroundResource(int resid) {
		backgroundLayout.setBackgroundResource(resid);
	}

	public void setCount(int count) {
		this.count = count;
		updateCount();
	}

	public void setDisplayActions(boolean displayActions) {
		// Shows or hides the whole actions container, including its divider.
		if (displayActions) {
			this.displayActions = true;
			actionsContainer.setVisibility(View.VISIBLE);
		} else {
			this.displayActions = false;
			actionsContainer.setVisibility(View.GONE);
		}
	}

	public void setFullWidth(boolean fullWidth) {
		this.fullWidth = fullWidth;
	}

	public void setHideIcon(boolean hideIcon) {
		this.hideIcon = hideIcon;
	}

	public void setHideSmallIcon(boolean hideSmallIcon) {
		// The visibility changes right away, and the stored flag is what applyLayout reads.
		this.hideSmallIcon = hideSmallIcon;
		if (hideSmallIcon) {
			smallIconView.setVisibility(View.GONE);
		} else {
			smallIconView.setVisibility(View.VISIBLE);
		}
	}

	public void setIcon(Drawable drawable) {
		iconView.setImageDrawable(drawable);
	}

	public void setIconResource(int resourceId) {
		iconView.setImageResource(resourceId);
	}
	
	public void setLockscreen(boolean lockscreen) {
		this.lockscreen = lockscreen;
	}

	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}

	public void setOnActionClickListener(ActionClickListener listener) {
		actionClickListener = listener;
	}

	@Override
	public void setOnClickListener(OnClickListener clickListener) {
		// Clicks are taken on the content layout, not on this outer view.
		contentLayout.setOnClickListener(clickListener);
	}

	public void setOnExpandedListener(ExpandListener listener) {
		expandListener = listener;
	}

	public void setOnIconClickListener(OnClickListener clickListener) {
		iconLayout.setOnClickListener(clickListener);
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener clickListener) {
		contentLayout.setLongClickable(true);
		contentLayout.setOnLongClickListener(clickListener);
	}

	public void setOnSwipeListener(OnSwipeListener swipeListener) {
		this.swipeListener = swipeListener;
	}

	public void setPicture(Drawable drawable) {
		pictureView.setImageDrawable(drawable);
	}

	public void setPictureResource(int resourceId) {
		pictureView.setImageResource(resourceId);
	}

	public void setSingleLine(boolean value) {
		// Sets 1 line or the full five lines. It affects only later setText, setLineText and
		// setTextLines calls.
		this.maxLines = value ? 1 : 5;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setSmallIcon(Drawable drawable) {
		// Passing null hides the badge but leaves its old drawable in place.
		if (drawable != null) {
			smallIconView.setVisibility(View.VISIBLE);
			smallIconView.setImageDrawable(drawable);
		} else {
			smallIconView.setVisibility(View.GONE);
		}
	}

	public void setSmallIconResource(int resourceId) {
		if (resourceId != 0) {
			smallIconView.setVisibility(View.VISIBLE);
			smallIconView.setImageResource(resourceId);
		} else {
			smallIconView.setVisibility(View.GONE);
		}
	}

	public void setSummary(CharSequence summary) {
		this.summary = summary;
		if (summary != null && !TextUtils.isEmpty(summary)) {
			summaryView.setText(summary);
			summaryContainer.setVisibility(View.VISIBLE);
		} else {
			summaryView.setText("");
			summaryContainer.setVisibility(View.GONE);
		}
	}

	public void setSwipeRightToOpen(boolean enabled) {
		swipeRightToOpen = enabled;
	}

	public void setText(CharSequence text) {
		// textView1 becomes a multi-line view that ends with an ellipsis, capped at maxLines, and
		// the extra lines are hidden. This undoes a grouped display from setLineText.
		this.text = text;
		textView1.setSingleLine(false);
		textView1.setEllipsize(TruncateAt.END);
		textView1.setMaxLines(maxLines);
		textView1.setText(text);
		textView2.setVisibility(View.GONE);
		textView3.setVisibility(View.GONE);
		textView4.setVisibility(View.GONE);
		textView5.setVisibility(View.GONE);
	}
	
	public void setTextColor(int color) {
		titleView.setTextColor(color);
		timeView.setTextColor(color);
		textView1.setTextColor(color);
		textView2.setTextColor(color);
		textView3.setTextColor(color);
		textView4.setTextColor(color);
		textView5.setTextColor(color);
		summaryView.setTextColor(color);
	}

	public void setTextLines(CharSequence[] textLines) {
		if (textLines != null) {
			if (textLines.length > 0) {
				textView1.setText(textLines[0]);
			}
			if (textLines.length > 1 && maxLines > 1) {
				textView2.setText(textLines[1]);
				textView2.setVisibility(View.VISIBLE);
			}
			if (textLines.length > 2 && maxLines > 2) {
				textView3.setText(textLines[2]);
				textView3.setVisibility(View.VISIBLE);
			}
			if (textLines.length > 3 && maxLines > 3) {
				textView4.setText(textLines[3]);
				textView4.setVisibility(View.VISIBLE);
			}
			if (textLines.length > 4 && maxLines > 4) {
				textView5.setText(textLines[4]);
				textView5.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void setTheme(NotificationTheme theme) {
		this.theme = theme;
	}

	public void setTime(String value) {
		time = value;
		timeView.setText(value);
	}

	public void setTitle(CharSequence title) {
		this.title = title;
		titleView.setText(title);
	}
	
	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}

}
