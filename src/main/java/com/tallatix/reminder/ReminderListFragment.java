/*
 * Shows the stored reminders in a banner list, or an empty-state banner when there are none, and
 * lets the user edit, swipe away or clear them. onCreate registers a listener on the shared
 * ReminderStore, so reminders added or removed elsewhere update the list and switch between the
 * list and the empty view; onDetach unregisters it. onCreateView builds the views and starts
 * ReminderLoadTask, which shows a progress container and then reads every reminder on the UI
 * thread. Each store access is wrapped in open and close, and the clear menu item is shown only
 * while the store holds reminders.
 */
package com.tallatix.reminder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tallatix.R;
import com.tallatix.NotificationItem;
import com.tallatix.e.HistoryFragment;
import com.tallatix.notification.TestNotificationFactory;
import com.tallatix.util.InfoBarUtils;
import com.tallatix.view.BannerRecyclerView;
import com.tallatix.view.BannerView;
import com.tallatix.view.NotificationTheme;

import java.util.List;

public class ReminderListFragment extends Fragment {
	private RelativeLayout progressContainer;
	private BannerRecyclerView recyclerView;
	private Context context;
	private ReminderStore reminderStore;
	private ReminderStore.ReminderListener reminderListener;
	private View rootView;

	/**
	 * Passes the reminder to the dialog activity as a serialized notification with the edit extra
	 * set. NO_HISTORY and EXCLUDE_FROM_RECENTS keep that activity out of the back stack and the
	 * recents list. The info bar tagged with this class name is dismissed after the start.
	 */
	private void editReminder(NotificationItem notification) {
		Intent intent = new Intent(context, TransparentReminderDialogActivity.class);
		intent.putExtra("notification", notification.serialize());
		intent.putExtra("edit", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(intent);

		InfoBarUtils.dismissInfoBar(this, ReminderListFragment.class.getName());
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept for the listeners, dialogs and broadcasts that run later; it is the activity the
		// fragment had when it was created.
		this.context = getActivity();
		getActivity().setTitle("Reminders");
		reminderStore = ReminderStore.getInstance(context);
		// These callbacks use recyclerView and rootView, which are only assigned in onCreateView.
		reminderListener = new ReminderStore.ReminderListener() {
			@Override
			public void onReminderAdded(Reminder reminder) {
				recyclerView.addNotification(reminder.toNotificationItem());
				// After an add the list is normally non-empty, so this swaps the empty view for
				// the list.
				if (!recyclerView.isNotificationListEmpty()) {
					recyclerView.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.emptyView).setVisibility(View.GONE);
				}
				recyclerView.scrollToPosition(0);
			}

			@Override
			public void onReminderRemoved(String notificationKey) {
				recyclerView.removeNotificationByKey(notificationKey);
				// Only removing the last item brings the empty view back.
				if (recyclerView.isNotificationListEmpty()) {
					recyclerView.setVisibility(View.GONE);
					rootView.findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
				}
			}
		};
		reminderStore.addListener(reminderListener);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_reminders, menu);
		// Guards against a menu resource without the clear item. Swiping and clearing both call
		// invalidateOptionsMenu, which runs this method again, so a count of 0 hides the item
		// right after the last reminder goes.
		if (menu.findItem(R.id.menu_clear) != null) {
			reminderStore.open();
			int size = reminderStore.getCount();
			reminderStore.close();

			if (size == 0) {
				menu.findItem(R.id.menu_clear).setVisible(false);
			} else {
				menu.findItem(R.id.menu_clear).setVisible(true);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		// Without this call onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);

		// Inflated with a null parent, so the layout_ attributes on the root element are not
		// applied against a container.
		rootView = inflater.inflate(R.layout.fragment_reminders, null);

		BannerView emptyBanner = (BannerView) rootView.findViewById(R.id.empty_banner);
		TestNotificationFactory.createSampleNotification(getActivity()).load(getActivity());

		emptyBanner.setTitle(getString(R.string.reminders_title));
		// The two empty-state strings are joined with a blank line between them.
		emptyBanner.setText(getString(R.string.reminders_empty)
				+ "\n\n" + getString(R.string.reminders_empty2));
		emptyBanner.setAccentColor(getResources().getColor(R.color.app_color_accent));
		emptyBanner.setHideSmallIcon(true);
		emptyBanner.setIcon(getResources().getDrawable(R.drawable.ic_action_clock));
		emptyBanner.setTime("");
		emptyBanner.applyTheme(
				NotificationTheme.fromResource(context, R.xml.theme_history), true);

		progressContainer = (RelativeLayout) rootView.findViewById(R.id.fragment_reminders_progress_container);
		recyclerView = (BannerRecyclerView) rootView.findViewById(R.id.bannerRecyclerView);
		// Uses the same theme resource as the empty banner, so both views look alike.
		recyclerView.setTheme(NotificationTheme.fromResource(context, R.xml.theme_history));
		recyclerView.setGroup(false);
		recyclerView.setHandleSystemNotifications(false);
		recyclerView.setOrientation(1);
		recyclerView.setOnClickListener(new BannerRecyclerView.BannerClickListener() {
			@Override
			public void onItemClick(View v, NotificationItem notification) {
				editReminder(notification);
			}

			@Override
			public void onItemLongClick(View v, NotificationItem notification) {
				// Requires the parent fragment to be a HistoryFragment; any other parent throws
				// ClassCastException. The chosen notification is stored on the parent for its
				// context-menu handler. Registering, opening and unregistering in sequence means
				// the view carries the menu only for this one long press.
				HistoryFragment pFragment = (HistoryFragment) getParentFragment();
				pFragment.selectedNotification = notification;
				getParentFragment().registerForContextMenu(v);
				getActivity().openContextMenu(v);
				getParentFragment().unregisterForContextMenu(v);
			}

			@Override
			public void onIconClick(View v, NotificationItem notification) {
				editReminder(notification);
			}
		});
		recyclerView.setOnSwipeListener(new BannerRecyclerView.SwipeListenerAdapter() {
			@Override
			public void onNotification(NotificationItem notification) {
				reminderStore.open();
				// The store key is the notification key followed by its when value, e.g. key "k"
				// and when 1000 give "k1000".
				reminderStore.removeReminder(notification.getKey() + notification.when);
				reminderStore.close();
				// Refreshes the menu so the clear item hides once the store is empty.
				getActivity().invalidateOptionsMenu();

				recyclerView.dismissNotification(notification);

				// Tells other components which reminder was removed, passing the same serialized
				// form that editReminder sends.
				Intent intent = new Intent("com.tallatix.REMINDER_REMOVED");
				intent.putExtra("notification", notification.serialize());
				context.sendBroadcast(intent);
			}

		});

		// Load the reminders
		new ReminderLoadTask().execute();

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Pairs with addListener in onCreate, so the store drops its reference to this fragment's
		// views.
		reminderStore.removeListener(reminderListener);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menu_clear) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(getString(R.string.reminders_clear_confirm));
			builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Runs only after the user confirms. It empties the store, broadcasts
					// REMINDER_CLEAR, empties the list, shows the empty view and refreshes the
					// menu, which then hides the clear item.
					reminderStore.open();
					reminderStore.clearReminders();
					reminderStore.close();

					final Intent intent = new Intent("com.tallatix.REMINDER_CLEAR");
					context.sendBroadcast(intent);

					recyclerView.clearNotifications(true);
					recyclerView.setVisibility(View.GONE);
					rootView.findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
					getActivity().invalidateOptionsMenu();

				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			});

			builder.show();
		} else if (item.getItemId() == R.id.menu_settings) {
			Intent i = new Intent(context, ReminderPreferenceActivity.class);
			startActivity(i);
		}

		// Both menu branches fall through to the superclass result.
		return super.onOptionsItemSelected(item);
	}

	// Shows the stored reminders once the task has run
	private class ReminderLoadTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Does no work off the UI thread; all reading happens in showReminders.
		 */
		protected Void loadInBackground(Void... args) {
			return null;
		}

		/**
		 * Called from onPostExecute on the UI thread. isAdded skips the work when the fragment was
		 * detached before the task finished, because getActivity and the views would no longer be
		 * usable.
		 */
		protected void showReminders(Void result) {
			super.onPostExecute(result);

			if (isAdded()) {

				reminderStore.open();
				List<Reminder> reminders = reminderStore.getReminders();
				for (Reminder reminder : reminders) {
					NotificationItem notification = reminder.getNotification();
					// Marks each loaded notification as a reminder before it is added to the list.
					notification.reminder = true;

					recyclerView.addNotification(notification);
				}
				reminderStore.close();
				// The progress container hides once loading ends, whatever the result; then either
				// the list or the empty view is shown.
				progressContainer.setVisibility(View.GONE);

				if (recyclerView.isNotificationListEmpty()) {
					recyclerView.setVisibility(View.GONE);
					rootView.findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
				} else {
					recyclerView.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.emptyView).setVisibility(View.GONE);
				}

				if (!recyclerView.isNotificationListEmpty()) {
				}

				// Refreshes the menu so the clear item matches the loaded count.
				getActivity().invalidateOptionsMenu();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list stays hidden behind the progress container until showReminders runs.
			recyclerView.setVisibility(View.GONE);
			progressContainer.setVisibility(View.VISIBLE);

		}

		@Override
		protected void onPostExecute(Void result) {
			showReminders(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			return loadInBackground(params);
		}

	}

}
