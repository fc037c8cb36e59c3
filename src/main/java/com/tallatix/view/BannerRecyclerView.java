/*
 * Shows notification banners in a vertical RecyclerView list, filled from reminders, active system
 * notifications and a music-playback entry, and kept current through listener services.
 * loadLockscreen registers with the notification listener service or, on older platforms, the
 * accessibility service; their callbacks start small AsyncTasks whose onPostExecute step reaches
 * addNotification or removeNotificationByKey. Within this class the list notificationData is
 * changed only by addNotification, removeNotificationByKey, dismissNotification and
 * clearNotifications, and each of them reports its change to the adapter. bindBanner connects each
 * banner's clicks, swipes and expansion to the listeners given through the setters, and the group
 * flag decides which key identifies an entry when adding and when removing.
 */
package com.tallatix.view;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import com.tallatix.NotificationItem;
import com.tallatix.R;
import com.tallatix.lockscreen.LockscreenNotifications;
import com.tallatix.media.MusicPlaybackManager;
import com.tallatix.notification.NotificationUtils;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.reminder.Reminder;
import com.tallatix.reminder.ReminderStore;
import com.tallatix.service.AccessibilityService;
import com.tallatix.service.NotificationListenerService;
import com.tallatix.service.ServiceUtils;
import com.tallatix.system.DeviceHelper;
import com.tallatix.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A recycler view holding notification banners.
 */
@SuppressLint("NewApi")
public class BannerRecyclerView extends RecyclerView {
	private static final String TAG = "BannerRecyclerView";
	/**
	 * Upper bound on notificationData. When the list already holds this many rows, addNotification
	 * drops one row before adding: from the start for orientation 0, from the end for orientation
	 * 1.
	 */
	private static final int MAX_NUMBER_OF_ELEMENTS = 50;

	/**
	 * Receives taps on a banner, long presses, and taps on its icon. bindBanner forwards each one
	 * with the banner view and its item, and does nothing while no listener is set.
	 */
	public interface BannerClickListener {
		public void onItemClick(View view, NotificationItem item);

		public void onItemLongClick(View view, NotificationItem item);

		public void onIconClick(View view, NotificationItem item);
	}

	/**
	 * Told by each banner's expand listener, after the other visible banners have started fading
	 * or returning to full opacity.
	 */
	public interface BannerExpandedListener {
		public void onExpandedChanged(boolean expanded);
	}

	/**
	 * Registered through addListener. addNotification, dismissNotification and clearNotifications
	 * call these methods on every registered listener, in registration order.
	 */
	public static interface NotificationDataListener {
		public void onNotificationAdded(NotificationItem item);

		public void onFirstNotificationAdded();

		public void onNotificationDismissed(NotificationItem item);

		/**
		 * Fires from clearNotifications when nothing is left, and from dismissNotification when
		 * both the list and the pending list are empty.
		 */
		public void onListEmpty();
	}

	public static interface SwipeListener {
		public void onSwipedLeft(NotificationItem item);

		public void onSwipedRight(NotificationItem item);
	}

	/**
	 * Called from onMeasure with the new height when a nonzero measured height differs from the
	 * last nonzero one.
	 */
	public static interface ViewResizeListener {
		public void onHeightChanged(int height);
	}

	/**
	 * Sends both swipe directions to onNotification, for callers that treat left and right alike.
	 */
	public static abstract class SwipeListenerAdapter implements SwipeListener {
		@Override
		public void onSwipedLeft(NotificationItem item) {
			onNotification(item);
		}

		@Override
		public void onSwipedRight(NotificationItem item) {
			onNotification(item);
		}

		public abstract void onNotification(NotificationItem item);
	}

	/**
	 * Adapter over notificationData. Its count is the list size and position N binds the item of
	 * entry N, so every change to the list must be reported to it.
	 */
	private class BannerAdapter extends RecyclerView.Adapter {

		public BannerAdapter() {

		}

		/**
		 * Each banner fills the width and wraps its height. The view type is not used, so all rows
		 * share one kind of holder.
		 */
		public BannerViewHolder createBannerView(ViewGroup parent, int viewType) {
			BannerView bannerView = new BannerView(context);
			bannerView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			return new BannerViewHolder(bannerView);
		}

		/**
		 * Views are recycled, so bindBanner sets the theme, line count and listeners again every
		 * time a holder takes a new position.
		 */
		public void bindHolder(final BannerViewHolder holder, int position) {
			final BannerView banner = holder.bannerView;
			final NotificationItem item = notificationData.get(position).data;

			bindBanner(item, banner);
		}

		@Override
		public int getItemCount() {
			return notificationData.size();
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int position) {
			bindHolder((BannerViewHolder) viewHolder, position);
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createBannerView(parent, viewType);
		}
	}

	private class AccessibilityEventTask extends AsyncTask {
		/**
		 * The background step only hands the event through. Building the item, loading it and
		 * adding it all happen in onPostExecute, where the list and the adapter can be changed.
		 */
		protected AccessibilityEvent prepareEvent(AccessibilityEvent... params) {
			return params[0];
		}

		protected void onEventReceived(AccessibilityEvent event) {
			super.onPostExecute(event);
			NotificationItem item = NotificationItem.fromAccessibilityEvent(event);
			// Items that cannot be built from the event, and items NotificationUtils says to
			// suppress, are dropped without any callback.
			if (item != null && !NotificationUtils.shouldSuppress(context, item)) {
				item.load(context);
				addNotification(item);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return prepareEvent((AccessibilityEvent[]) params);
		}

		@Override
		protected void onPostExecute(Object event) {
			onEventReceived((AccessibilityEvent) event);
		}
	}

	private class NotificationRemoveTask extends AsyncTask {
		/**
		 * Same pattern as AccessibilityEventTask: the background step passes the notification on,
		 * and the lookup and removal run in onPostExecute.
		 */
		protected StatusBarNotification prepareNotification(StatusBarNotification... params) {
			return params[0];
		}

		protected void onNotificationRemoved(StatusBarNotification statusBarNotification) {
			super.onPostExecute(statusBarNotification);
			NotificationItem item = NotificationItem.fromStatusBarNotification(statusBarNotification);
			// The key follows the same grouping rule as addNotification.
			removeNotificationByKey(group ? item.getKey() : item.getUniqueKey());

		}

		@Override
		protected Object doInBackground(Object[] params) {
			return prepareNotification((StatusBarNotification[]) params);
		}

		@Override
		protected void onPostExecute(Object notification) {
			onNotificationRemoved((StatusBarNotification) notification);
		}
	}

	/**
	 * One row of the list. key is the grouping key or the unique key of data, chosen when the row
	 * was added, and findNotification matches on it.
	 */
	public class NotificationEntry {
		public String key;
		public NotificationItem data;
	}

	/**
	 * An implementation of a RecyclerView.ViewHolder
	 */
	private static class BannerViewHolder extends RecyclerView.ViewHolder {
		private BannerView bannerView;

		public BannerViewHolder(BannerView bannerView) {
			super(bannerView);
			this.bannerView = bannerView;
		}
	}

	/**
	 * Marks the list as overscrolling when a drag asks for more scroll than the list can give.
	 * onTouchEvent uses this to hand the gesture on.
	 */
	private class OverscrollLayoutManager extends LinearLayoutManager {

		public OverscrollLayoutManager(Context context) {
			super(context);
		}

		@Override
		public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler,
				RecyclerView.State state) {
			int result = super.scrollVerticallyBy(dy, recycler, state);
			// The difference is the part of the drag left unused at an edge. For example, a drag
			// of dy 30 that scrolls only 10 pixels leaves 20 and sets overscrolling; a fully
			// consumed drag leaves 0.
			if (getScrollState() == SCROLL_STATE_DRAGGING && dy - result != 0) {
				overscrolling = true;
			}
			return result;
		}
	}

	private BannerClickListener clickListener;
	private BannerExpandedListener expandedListener;

	/**
	 * Read only in the constructor, where it tints the background.
	 */
	private boolean debugUi = false;
	private boolean displayActions = true;
	private boolean displaySummary = true;
	/**
	 * Gates accessibility events: while false, the accessibility listener ignores every event it
	 * receives.
	 */
	private boolean handleSystemNotifications = false;
	private NotificationTheme theme;

	// Adapter data
	private List<NotificationEntry> notificationData = new ArrayList<NotificationEntry>();
	/**
	 * Entries waiting for room. dismissNotification moves the first one into the list after each
	 * dismissal, and clearNotifications empties it.
	 */
	private List<NotificationEntry> pendingNotifications = new ArrayList<NotificationEntry>();
	private List<NotificationDataListener> notificationListeners = new ArrayList<NotificationDataListener>();

	// Swipe listener
	private SwipeListener swipeListener;
	private boolean swipeRightToOpen = false;

	// Orientation: 0 appends new banners at the end, 1 inserts them at the top
	private int orientation = 0;

	private Context context;
	private BannerView.ActionClickListener actionClickListener;

	private boolean overscrolling = false;
	/**
	 * When true, entries are keyed by getKey, otherwise by getUniqueKey. It also decides whether
	 * loadLockscreen asks the listener service for its active notifications.
	 */
	private boolean group = true;
	private int maxLines = 5;
	private ViewResizeListener resizeListener;
	/**
	 * When true and the summed height is nonzero, onMeasure sets the height itself instead of
	 * leaving it to RecyclerView.
	 */
	private boolean limitHeight = false;
	/**
	 * Last nonzero height worked out in onMeasure, used to decide when the resize listener is
	 * told.
	 */
	private int lastHeight = 0;

	private NotificationListenerService.NotificationListener notificationListener;
	private AccessibilityService.AccessibilityListener accessibilityListener;
	/**
	 * Set by loadLockscreen: such a list loads again, listeners included, when it is re-attached.
	 */
	private boolean lockscreenLoaded = false;
	private BannerItemDecoration decoration;

	public BannerRecyclerView(Context context) {
		this(context, null);
	}

	public BannerRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Adapter, item animator and layout manager are set here once. The theme comes from
	 * preferences, and its divider is applied last, after theme has a value.
	 */
	public BannerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		if (debugUi) {
			setBackgroundColor(Color.parseColor("#99FF00FF"));
		}
		setOverScrollMode(View.OVER_SCROLL_ALWAYS);

		setAdapter(new BannerAdapter());
		setClipToPadding(false);
		setItemAnimator(new BannerItemAnimator(this));

		setLayoutManager(new OverscrollLayoutManager(context));
		theme = NotificationTheme.fromPreferences(context);

		setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Any state other than dragging, such as settling or idle, ends the overscroll, so
				// a fling or a new gesture starts without it.
				if (newState != RecyclerView.SCROLL_STATE_DRAGGING) {
					overscrolling = false;
				}
			}
		});

		// Both service listeners are created only here; loadLockscreen registers them and
		// removeListeners takes them off.
		notificationListener = new NotificationListenerService.NotificationListener() {
			@Override
			public void notificationPosted(StatusBarNotification sbn) {
				// currently the lockscreen is only updated on
				// notification removal, not posting
			}

			@Override
			public void notificationRemoved(StatusBarNotification sbn) {
				LogUtils.logDebug(TAG, "Event received, removing notification : " + sbn);
				// The removal itself is carried out in the task's onPostExecute, not inside this
				// callback.
				new NotificationRemoveTask().execute(new StatusBarNotification[] { sbn });
			}
		};

		accessibilityListener = new AccessibilityService.AccessibilityListener() {

			@Override
			public void handleEvent(AccessibilityEvent event) {
				if (handleSystemNotifications) {
					LogUtils.logDebug(TAG, "Event received, adding notification : " + event);
					new AccessibilityEventTask().execute(new AccessibilityEvent[] { event });
				}
			}
		};

		applyDecoration();
	}

	/**
	 * Apply relevant theme values to a view
	 */
	private void bindBanner(final NotificationItem item, final BannerView banner) {
		// Theme, line count and swipe direction are read from the fields at bind time, so a setter
		// for them only reaches banners bound afterwards.
		banner.setTheme(theme);
		banner.setMaxLines(maxLines);
		banner.setSwipeRightToOpen(swipeRightToOpen);
		banner.bindNotification(item, banner, displayActions, displaySummary, true);

		banner.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onItemClick(banner, item);
				}

			}
		});
		banner.setOnExpandedListener(new BannerView.ExpandListener() {

			@Override
			public void onExpandedChanged(boolean expanded) {
				// When a banner expands, every other child currently laid out fades to half
				// opacity over 100 ms; collapsing brings them back to full opacity. Rows not laid
				// out at that moment are not touched.
				if (expanded) {
					for (int i = 0; i < getLayoutManager().getChildCount(); i++) {
						if (!getLayoutManager().getChildAt(i).equals(banner)) {
							ViewCompat.animate(getLayoutManager().getChildAt(i)).alpha(0.5f).setDuration(100).start();
						}
					}
					if (expandedListener != null) {
						expandedListener.onExpandedChanged(expanded);
					}
				} else {
					for (int i = 0; i < getLayoutManager().getChildCount(); i++) {
						if (!getLayoutManager().getChildAt(i).equals(banner)) {
							ViewCompat.animate(getLayoutManager().getChildAt(i)).alpha(1f).setDuration(100).start();
						}
					}
					if (expandedListener != null) {
						expandedListener.onExpandedChanged(expanded);
					}
				}
			}
		});
		banner.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (clickListener != null) {
					clickListener.onItemLongClick(banner, item);
				}
				// Returning true consumes the long press, so the banner's click listener does not
				// also fire for it.
				return true;
			}
		});
		banner.setOnIconClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onIconClick(banner, item);
				}
			}
		});

		banner.setOnSwipeListener(new BannerView.OnSwipeListener() {
			@Override
			public void onSwipeLeft() {
				if (swipeListener != null) {
					swipeListener.onSwipedLeft(item);
				}
			}

			@Override
			public void onSwipeRight() {
				if (swipeListener != null) {
					swipeListener.onSwipedRight(item);
				}
			}
		});

		// One action listener is shared by all banners. It is null until setOnActionClickListener
		// is called.
		banner.setOnActionClickListener(actionClickListener);
	}

	/**
	 * Apply a decoration to the view
	 */
	private void applyDecoration() {
		// The previous theme's divider goes first. A zero divider height adds no decoration at all.
		if (decoration != null) {
			removeItemDecoration(decoration);
		}
		if (theme.dividerHeight != 0) {
			ShapeDrawable divider = new ShapeDrawable();
			divider.getPaint().setColor(theme.dividerColor);
			divider.setIntrinsicHeight(theme.dividerHeight);
			decoration = new BannerItemDecoration(context, LinearLayoutManager.VERTICAL, divider,
					theme.horizontalPadding);
			addItemDecoration(decoration);
		}
	}

	private NotificationItem.NotificationAction[] getMusicControlActions() {
		List<NotificationItem.NotificationAction> actions = new ArrayList<NotificationItem.NotificationAction>();

		// Previous appears only when canSkipToPrevious and Next only when canSkipToNext; Play/pause is always
		// present. The result holds 1 to 3 actions in the order previous, play, next.
		if (MusicPlaybackManager.getPlaybackState().canSkipToPrevious()) {
			NotificationItem.NotificationAction prev = new NotificationItem.NotificationAction();
			prev.title = "Previous";
			prev.icon = R.drawable.ic_skip_previous_white_36dp;
			prev.actionIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, new Intent(
					"com.tallatix.media.PREVIOUS"), PendingIntent.FLAG_ONE_SHOT);
			actions.add(prev);
		}

		NotificationItem.NotificationAction play = new NotificationItem.NotificationAction();
		play.title = "Play/pause";
		if (MusicPlaybackManager.isPlaying()) {
			play.icon = R.drawable.ic_pause_white_36dp;
		} else {
			play.icon = R.drawable.ic_play_arrow_white_36dp;
		}
		play.actionIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, new Intent(
				"com.tallatix.media.PLAYPAUSE"), PendingIntent.FLAG_ONE_SHOT);
		actions.add(play);

		if (MusicPlaybackManager.getPlaybackState().canSkipToNext()) {
			NotificationItem.NotificationAction next = new NotificationItem.NotificationAction();
			next.title = "Next";
			next.icon = R.drawable.ic_skip_next_white_36dp;
			next.actionIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, new Intent(
					"com.tallatix.media.NEXT"), PendingIntent.FLAG_ONE_SHOT);
			actions.add(next);
		}
		// Copied into an array of exactly the list size, because the item holds its actions as an
		// array.
		NotificationItem.NotificationAction[] arrayActions = new NotificationItem.NotificationAction[actions.size()];

		for (int i = 0; i < arrayActions.length; i++) {
			arrayActions[i] = actions.get(i);
		}
		return arrayActions;
	}

	/**
	 * Linear search for the first entry flagged musicControl, returning null when there is none.
	 * addNotification uses it to keep the music entry in first place for orientation 1.
	 */
	private NotificationEntry getMusicControlNotificationData() {
		for (NotificationEntry item : notificationData) {
			if (item.data.musicControl) {
				return item;
			}
		}
		return null;
	}

	private NotificationItem getMusicPlaybackNotification() {
		// Returns null unless music is playing and metadata is available. The item shows the
		// artist as its title and the track title as its message, and registering musicListener
		// keeps those and the buttons current later.
		NotificationItem item = null;
		MusicPlaybackManager.TrackMetadata metadata = MusicPlaybackManager.getMetadata();
		if (MusicPlaybackManager.isPlaying() && metadata != null) {
			item = new NotificationItem(this.context.getPackageName(), null);
			item.largeIcon = metadata.getArtwork();
			item.titleText = metadata.getArtist();
			item.messageText = metadata.getTitle();
			item.icon = R.drawable.ic_music;
			item.musicControl = true;
			item.actions = getMusicControlActions();
			MusicPlaybackManager.addListener(musicListener);
		}

		return item;

	}

	/**
	 * Load the system lockscreen
	 */
	public void loadLockscreen() {
		// Registers for updates, then rebuilds the list from scratch. Reminders and system
		// notifications are sorted by post time, the music entry goes last, and each item passes
		// the suppression check before addNotification.
		LogUtils.logDebug(TAG, "loadLockscreen");
		// Taken off first, so that repeated loads register each listener once.
		removeListeners();
		lockscreenLoaded = true;
		// Below Jelly Bean MR2, updates come from the accessibility service; otherwise they come
		// from the notification listener service. If the chosen service is not running, the list
		// still loads but gets no live updates.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {

			if (ServiceUtils.getAccessibilityService() != null) {
				ServiceUtils.getAccessibilityService().addListener(accessibilityListener);
			} else {
				LogUtils.logWarning(TAG, "Accessibility service null, unable to register notification listener");
			}
		} else {
			NotificationListenerService service = ServiceUtils.getNotificationListener();

			if (service != null) {
				service.addListener(notificationListener);
			} else {
				LogUtils.logWarning(TAG, "Notification listener null, unable to register notification listener");
			}

		}

		// false drops the music entry too; it is rebuilt below from the current playback state.
		clearNotifications(false);

		// With the service disabled, the list stays empty after the clear.
		if (ServiceUtils.isServiceEnabled(context)) {
			List<NotificationItem> notifications = new ArrayList<NotificationItem>();

			// Get reminders
			ReminderStore reminderStore = ReminderStore.getInstance(context);
			reminderStore.open();
			List<Reminder> reminders = reminderStore.getReminders(true);
			reminderStore.close();

			for (Reminder reminder : reminders) {
				notifications.add(reminder.toNotificationItem());
			}

			StatusBarNotification[] activeNotifications = null;

			// Get notifications
			NotificationListenerService service = ServiceUtils.getNotificationListener();
			// Active notifications are requested only when grouping is on. With grouping off, or
			// with no listener service, the items come from LockscreenNotifications instead.
			if (service != null && group) {
				try {
					activeNotifications = service.getActiveNotifications();
				} catch (SecurityException ex) {
					LogUtils.logWarning(TAG, ex.getMessage(), ex);
					com.crashlytics.android.Crashlytics.getInstance().core.logException(ex);
				} catch (OutOfMemoryError err) {
					LogUtils.logWarning(TAG, "OutOfMemoryError", err);
					com.crashlytics.android.Crashlytics.getInstance().core.logException(err);
				}

				if (activeNotifications != null) {
					for (StatusBarNotification sbn : activeNotifications) {
						notifications.add(NotificationItem.fromStatusBarNotification(sbn));
					}
				}
			} else {
				notifications.addAll(LockscreenNotifications.getNotifications());
			}

			// Sorted ascending by when, so the oldest is added first. With orientation 0 each
			// later item is appended and the newest ends up last; with orientation 1 each is
			// inserted at the top and the newest ends up first.
			Collections.sort(notifications, new Comparator<NotificationItem>() {

				@Override
				public int compare(NotificationItem lhs, NotificationItem rhs) {
					return lhs.when < rhs.when ? -1 : (lhs.when == rhs.when ? 0 : 1);

				}
			});

			// Added after the sort, so it is the last item passed to addNotification. With
			// orientation 1 no music entry is in the list yet, so it goes to position 0, and later
			// items land below it at position 1.
			NotificationItem musicNotification = getMusicPlaybackNotification();
			if (musicNotification != null) {
				notifications.add(musicNotification);
			}

			for (NotificationItem item : notifications) {
				if (!NotificationUtils.shouldSuppress(context, item)) {
					addNotification(item);
				}
			}
			// Jumps to the first row without animation once loading is done.
			if (notificationData.size() > 0) {
				scrollToPosition(0);
			}
		}

	}

	/**
	 * Add a notification item to this view
	 */
	public void addNotification(NotificationItem notification) {
		if (notification != null) {
			NotificationEntry entry;
			String key = notification.getKey();
			// dismissNotification and NotificationRemoveTask use the same rule, so an item must be
			// added and removed under the same group setting to be found again.
			if (!group) {
				key = notification.getUniqueKey();
			}
			if ((entry = findNotification(key)) == null) {
				entry = new NotificationEntry();
				entry.key = key;
				entry.data = notification;

				switch (orientation) {
					case 0:
						// Delete oldest notification if we are at the max
						if (notificationData.size() >= MAX_NUMBER_OF_ELEMENTS) {
							notificationData.remove(0);
							getAdapter().notifyItemRemoved(0);
						}
						notificationData.add(entry);
						getAdapter().notifyItemInserted(notificationData.size() - 1);
						smoothScrollToPosition(notificationData.size() - 1);
						break;
					case 1:
						// Orientation 1 drops the bottom row. The reported index is the new size,
						// which equals the old last index: with 50 rows, row 49 goes, the size
						// becomes 49, and 49 is reported.
						if (notificationData.size() >= MAX_NUMBER_OF_ELEMENTS) {
							notificationData.remove(notificationData.size() - 1);
							getAdapter().notifyItemRemoved(notificationData.size());
						}

						// While a music entry exists, new items go at position 1 rather than
						// position 0.
						NotificationEntry musicControl = getMusicControlNotificationData();
						if (musicControl != null) {
							notificationData.add(1, entry);
							getAdapter().notifyItemInserted(1);
							smoothScrollToPosition(1);
						} else {
							notificationData.add(0, entry);
							getAdapter().notifyItemInserted(0);
							smoothScrollToPosition(0);
						}
						break;
				}

			} else {
				// A known key replaces the item in its entry and moves the entry to the place a
				// new item would take, so an update counts as the newest.
				int oldIndex = notificationData.indexOf(entry);
				notificationData.remove(entry);
				entry.data = notification;
				int index = 0;

				switch (orientation) {
					case 0:
						if (notificationData.size() >= MAX_NUMBER_OF_ELEMENTS) {
							notificationData.remove(0);
							getAdapter().notifyItemRemoved(0);
						}
						notificationData.add(entry);
						index = notificationData.indexOf(entry);
						break;
					case 1:
						if (notificationData.size() >= MAX_NUMBER_OF_ELEMENTS) {
							notificationData.remove(notificationData.size() - 1);
							getAdapter().notifyItemRemoved(notificationData.size());
						}
						NotificationEntry musicControl = getMusicControlNotificationData();
						if (musicControl != null) {
							notificationData.add(1, entry);
							index = 1;
						} else {
							notificationData.add(0, entry);
							index = 0;
						}
						break;
				}

				// The move is reported from the old position to the new one, then the row is
				// rebound with the new item. For example, with orientation 1 and no music entry,
				// an update to row 3 moves it to 0 and refreshes row 0.
				getAdapter().notifyItemMoved(oldIndex, index);
				getAdapter().notifyItemChanged(index);
				smoothScrollToPosition(index);

			}

			// Listeners hear about every call with a non-null item, updates included.
			if (!notificationListeners.isEmpty()) {
				for (NotificationDataListener listener : notificationListeners) {
					listener.onNotificationAdded(notification);
				}
			}

			// Fires whenever the list holds one row after the call, so updating a lone entry also
			// triggers it.
			if (!notificationListeners.isEmpty() && notificationData.size() == 1) {
				for (NotificationDataListener listener : notificationListeners) {
					listener.onFirstNotificationAdded();
				}
			}
		}
	}

	public void addListener(NotificationDataListener listener) {
		// Duplicates are not checked: a listener added twice is called twice.
		notificationListeners.add(listener);
	}

	/**
	 * Remove a notification from this view
	 */
	public void removeNotificationByKey(String key) {
		// Unlike dismissNotification, this tells no data listener and does not pull from the
		// pending list.
		NotificationEntry entry = findNotification(key);
		if (entry != null) {
			int index = notificationData.indexOf(entry);
			notificationData.remove(entry);
			getAdapter().notifyItemRemoved(index);

			// The stored copy in LockscreenNotifications is removed too when below Jelly Bean MR2
			// or when the pref_group preference is off.
			if (!DeviceHelper.isJellyBeanMr2() || !PreferenceHelper.getBoolean(context, "pref_group")) {
				LockscreenNotifications.removeNotification(context, entry.data);
			}
		} else {
			LogUtils.logWarning(TAG, "Failed to find notification with key : " + key);
		}
	}

	/**
	 * Clear the notification data
	 */
	public void clearNotifications(boolean preserveMusic) {
		// An already empty list is left alone, and no listener is called.
		if (!notificationData.isEmpty()) {
			// Special case, if first item is music notification then we want to
			// preserve it
			if (notificationData.get(0).data.musicControl && preserveMusic) {
				// Only a music entry at position 0 survives, and only when preserveMusic is true.
				// A music entry anywhere else is dropped with the rest.
				NotificationEntry entry = notificationData.get(0);
				// A fresh list is created rather than the old one being cleared, so a list
				// returned earlier by getNotificationData keeps the old rows.
				notificationData = new ArrayList<NotificationEntry>();
				notificationData.add(entry);
			} else {
				notificationData = new ArrayList<NotificationEntry>();
			}
			// A full refresh, since rows were removed in bulk.
			getAdapter().notifyDataSetChanged();
			// onListEmpty fires only when the list was not empty before and ends empty, so a
			// preserved music entry suppresses it.
			if (!notificationListeners.isEmpty() && notificationData.isEmpty()) {
				for (NotificationDataListener listener : notificationListeners) {
					listener.onListEmpty();
				}
			}
		}

		if (!pendingNotifications.isEmpty()) {
			pendingNotifications.clear();
		}
	}

	/**
	 * Find a notification with a matching key
	 */
	public NotificationEntry findNotification(String key) {
		// Linear scan returning the first entry whose key equals the given key, or null when none
		// matches.
		for (NotificationEntry entry : notificationData) {
			if (entry.key.equals(key)) {
				return entry;
			}
		}
		return null;
	}

	public void dismissNotification(NotificationItem notification) {
		if (notification != null) {
			if (notification.musicControl) {
				// Dismissing the music entry also stops playback updates for it.
				MusicPlaybackManager.removeListener(musicListener);
			}
			String key = notification.getKey();
			if (!group) {
				key = notification.getUniqueKey();
			}
			NotificationEntry entry = findNotification(key);
			if (entry != null) {
				int index = notificationData.indexOf(entry);
				notificationData.remove(entry);
				getAdapter().notifyItemRemoved(index);

				// Each dismissal frees one slot. It is filled with the oldest pending entry
				// through addNotification, which reports it to listeners as an addition.
				if (!pendingNotifications.isEmpty()) {
					addNotification(pendingNotifications.get(0).data);
					pendingNotifications.remove(0);
				}

				// Listeners are told only when an entry was found. The empty check runs for each
				// listener, after any pending entry has been moved in.
				if (!notificationListeners.isEmpty()) {
					for (NotificationDataListener listener : notificationListeners) {
						listener.onNotificationDismissed(notification);

						if (notificationData.isEmpty() && pendingNotifications.isEmpty()) {
							listener.onListEmpty();
						}
					}
				}
			}
		}
	}

	public boolean isNotificationListEmpty() {
		return notificationData.isEmpty();
	}

	/**
	 * Count the notifications of a package, capped at 99
	 */
	public int countNotifications(String packageName) {
		// Each matching entry adds its number field, or 1 when that field is 0.
		int count = 0;
		for (NotificationEntry item : notificationData) {
			if (packageName.equals(item.data.packageName)) {
				if (item.data.number != 0) {
					count += item.data.number;
				} else {
					count++;
				}
			}
		}

		// For example, entries with numbers 0, 0 and 120 give 1 + 1 + 120 = 122, which is reported
		// as 99.
		if (count > 99) {
			count = 99;
		}
		return count;
	}

	public List<NotificationEntry> getNotificationData() {
		// Returns the live list, not a copy; changes made through it are not reported to the
		// adapter.
		return notificationData;
	}

	public int getOrientation() {
		return orientation;
	}

	public NotificationTheme getTheme() {
		return theme;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A list that had loaded the lock screen reloads on re-attach. This registers again the
		// listeners taken off at detach and rebuilds the contents.
		if (lockscreenLoaded) {
			loadLockscreen();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The services and the player let go of a detached list, so it is not kept alive or told
		// of events; onAttachedToWindow loads a lock screen list again.
		removeListeners();
	}

	private void removeListeners() {
		// The music listener is removed unconditionally. Each service may be absent, so each is
		// checked before removal.
		MusicPlaybackManager.removeListener(musicListener);
		if (ServiceUtils.getNotificationListener() != null) {
			ServiceUtils.getNotificationListener().removeListener(notificationListener);
		}
		if (ServiceUtils.getAccessibilityService() != null) {
			ServiceUtils.getAccessibilityService().removeListener(accessibilityListener);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Sums the heights of the children currently laid out, plus top and bottom padding, then
		// clamps the result to the size given by the parent.
		int totalHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			totalHeight += getChildAt(i).getMeasuredHeight();
		}
		totalHeight += getPaddingBottom() + getPaddingTop();
		if (totalHeight > heightSize) {
			totalHeight = heightSize;
		}

		// pref_banner_maxheight is a percentage of the screen height. For example, 1920 pixels and
		// 40 give 768.
		int maxHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * (PreferenceHelper
				.getInt(context, "pref_banner_maxheight") / 100f));

		if (totalHeight > maxHeight) {
			totalHeight = maxHeight;
		}

		// The listener is told only of a change between two nonzero heights, so the first nonzero
		// measurement only records its value.
		if (totalHeight != 0 && lastHeight != 0 && totalHeight != lastHeight && resizeListener != null) {
			resizeListener.onHeightChanged(totalHeight);
		}

		if (totalHeight != 0) {
			lastHeight = totalHeight;
		}

		// With limitHeight off, or nothing laid out yet, RecyclerView measures normally; the work
		// above then only feeds the resize listener.
		if (totalHeight != 0 && limitHeight) {
			setMeasuredDimension(widthSize, totalHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// A lifted finger ends any overscroll before the check below.
		if (e.getAction() == MotionEvent.ACTION_UP) {
			overscrolling = false;
		}

		// While overscrolling, events are consumed here and the parent may intercept again, so it
		// can take over the drag the list could not use.
		if (overscrolling) {
			getParent().requestDisallowInterceptTouchEvent(false);
			return true;
		} else {
			return super.onTouchEvent(e);
		}
	}

	public void setDebugUi(boolean debugUi) {
		this.debugUi = debugUi;
	}

	public void setDisplayActions(boolean displayActions) {
		this.displayActions = displayActions;
	}

	public void setDisplaySummary(boolean displaySummary) {
		this.displaySummary = displaySummary;
	}

	/**
	 * This method enables notification grouping
	 */
	public void setGroup(boolean group) {
		// Affects only the keys of items added or removed afterwards; existing entries keep their
		// keys.
		this.group = group;
	}

	public void setHandleSystemNotifications(boolean handle) {
		this.handleSystemNotifications = handle;
	}

	public void setLimitHeight(boolean limit) {
		limitHeight = limit;
	}

	public void setMaxLines(int lines) {
		maxLines = lines;
	}

	public void setOnActionClickListener(BannerView.ActionClickListener listener) {
		actionClickListener = listener;
	}

	public void setOnBannerExpandedListener(BannerExpandedListener listener) {
		expandedListener = listener;
	}

	public void setOnClickListener(BannerClickListener listener) {
		clickListener = listener;
	}

	public void setOnSwipeListener(SwipeListener listener) {
		swipeListener = listener;
	}

	public void setOnViewResizeListener(ViewResizeListener resizeListener) {
		this.resizeListener = resizeListener;
	}

	public void setOrientation(int orientation) {
		// addNotification reads the value at each call and handles 0 and 1.
		this.orientation = orientation;
	}

	public void setOverscrolling(boolean overscrolling) {
		// Lets a caller start or end the overscroll state. The next non-dragging scroll state or a
		// lifted finger clears it again.
		this.overscrolling = overscrolling;
	}

	public void setSwipeRightToOpen(boolean swipeRightToOpen) {
		this.swipeRightToOpen = swipeRightToOpen;
	}

	public void setTheme(NotificationTheme theme) {
		this.theme = theme;
		// A new theme replaces the divider at once; banners pick up the other theme values when
		// they are next bound.
		applyDecoration();
	}

	/**
	 * Registered by getMusicPlaybackNotification and removed by removeListeners and by dismissing
	 * the music entry. It updates the music entry in place.
	 */
	private MusicPlaybackManager.PlaybackListener musicListener = new MusicPlaybackManager.PlaybackListener() {

		@Override
		public void onPlaybackStateChanged(MusicPlaybackManager.PlaybackState2 state) {
			NotificationEntry entry = getMusicControlNotificationData();
			if (entry != null) {
				// Actions are rebuilt so the play/pause icon and the skip buttons match the new
				// state.
				entry.data.actions = getMusicControlActions();
				// This refreshes the music entry wherever it sits.
				getAdapter().notifyItemChanged(notificationData.indexOf(entry));
			}

		}

		@Override
		public void onMetadataChanged(MusicPlaybackManager.TrackMetadata metadata) {
			// Null metadata leaves the entry as it was.
			if (metadata != null) {
				NotificationEntry entry = getMusicControlNotificationData();
				if (entry != null) {
					entry.data.largeIcon = metadata.getArtwork();
					entry.data.titleText = metadata.getArtist();
					entry.data.messageText = metadata.getTitle();
					entry.data.actions = getMusicControlActions();
					getAdapter().notifyItemChanged(notificationData.indexOf(entry));
				}
			}

		}

	};

}
