/*
 * A notification captured from the system, either from an accessibility event or a status bar
 * notification, is copied into plain fields so the rest of the app can filter, display, store and
 * reopen it. The constructor copies the raw Notification fields that exist on the running API
 * level, including actions. load then extracts the text once, fetches the large icon from extras
 * where needed and turns styled text into HTML. Identity is packageName, id and tag, which equals
 * and hashCode use. serialize and deserialize move the item through JSON with Gson, and open
 * replays the stored intents.
 */
package com.tallatix;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tallatix.notification.NotificationTextExtractor;
import com.tallatix.notification.NotificationUtils;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.service.NotificationListenerService;
import com.tallatix.service.ServiceUtils;
import com.tallatix.system.DeviceHelper;
import com.tallatix.util.BitmapUtils;
import com.tallatix.util.HtmlUtils;
import com.tallatix.util.JsonTextUtils;
import com.tallatix.util.LogUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public class NotificationItem implements Serializable {
	/**
	 * Tag for the debug message logged by getSmallIcon.
	 */
	private static final String LOG_TAG = "NotificationCompat";

	/**
	 * Transient fields are skipped both by Java serialization and by Gson's default rules, so
	 * serialize never writes bitmaps, views, intents, extras or actions.
	 */
	public transient Bitmap largeIcon;
	public transient RemoteViews contentView;
	public transient PendingIntent contentIntent;
	public transient PendingIntent deleteIntent;
	public transient Bundle extras;

	/**
	 * After load, any of these text fields holding a Spanned value is replaced by the HTML string
	 * from HtmlUtils.toHtml.
	 */
	public CharSequence[] messageTextLines;
	public CharSequence titleText;
	public CharSequence messageText;
	public CharSequence titleBigText;
	public CharSequence bigText;
	public CharSequence infoText;
	public CharSequence subText;
	public CharSequence summaryText;

	public transient RemoteViews bigContentView;
	public int color;

	public String packageName;
	/**
	 * Defaults to 1 for items not built from a StatusBarNotification; fromStatusBarNotification
	 * overwrites it, and deserialize does so only when an id key exists.
	 */
	public int id = 1;
	/**
	 * Stays null unless a tag was supplied, so getKey then contains the text null.
	 */
	public String tag = null;
	public int visibility;
	public int number;
	public long when;
	public int flags;
	public int priority;
	public int icon;
	public boolean emailData;
	public boolean groupSummary;
	public String group;
	public String category;

	// Whether the text of the notification has already been loaded
	public boolean loaded = false;
	public boolean reminder = false;
	public boolean musicControl = false;
	public String reminderInfo;

	/**
	 * Set only on Lollipop and later, from StatusBarNotification.getKey; null otherwise.
	 */
	public String systemKey = null;
	/**
	 * Marks test notifications: getSmallIcon then uses this app's own icon, and open launches
	 * nothing when there is no content intent.
	 */
	public boolean test = false;
	public boolean refresh = false;

	// Notification actions
	public transient NotificationAction[] actions;

	/**
	 * Snapshot of one notification action; iconBitmap stays null until loadActionIcons resolves a
	 * non-zero icon.
	 */
	public static class NotificationAction {
		public int icon;
		public CharSequence title;
		public PendingIntent actionIntent;

		public Bitmap iconBitmap;
	}

	public static final int VISIBILITY_SECRET = -1;
	public static final int VISIBILITY_PRIVATE = 0;
	public static final int VISIBILITY_PUBLIC = 1;

	/**
	 * Returns null when the event, its parcelable data or its package name is missing; the
	 * parcelable data is taken to be a Notification.
	 */
	public static NotificationItem fromAccessibilityEvent(AccessibilityEvent event) {
		NotificationItem notification = null;
		if (event != null && event.getParcelableData() != null
				&& !TextUtils.isEmpty(event.getPackageName())) {
			// Initialize instance of notification
			notification = new NotificationItem(event.getPackageName()
					.toString(), (Notification) event.getParcelableData());
		}
		return notification;
	}

	/**
	 * Returns null when the StatusBarNotification, its Notification or its package name is
	 * missing. Besides the constructor's copy, it keeps the id, the tag if present and, on
	 * Lollipop, the key, the colour and the result of NotificationUtils.isHiddenByAppRule in
	 * emailData.
	 */
	public static NotificationItem fromStatusBarNotification(StatusBarNotification sbNotification) {
		NotificationItem notification = null;
		if (sbNotification != null && sbNotification.getNotification() != null
				&& !TextUtils.isEmpty(sbNotification.getPackageName())) {
			// Initialize instance of notification
			notification = new NotificationItem(sbNotification.getPackageName(),
					sbNotification.getNotification());
			notification.id = sbNotification.getId();
			if (sbNotification.getTag() != null) {
				notification.tag = sbNotification.getTag();
			}
			// Lollipop features
			if (DeviceHelper.isLollipop()) {
				if (!TextUtils.isEmpty(sbNotification.getKey())) {
					notification.systemKey = sbNotification.getKey();
				}
				notification.color = sbNotification.getNotification().color;
				notification.emailData = NotificationUtils.isHiddenByAppRule(sbNotification.getId(),
						sbNotification.getPackageName(), sbNotification.getNotification());
			}
		}
		return notification;
	}

	/**
	 * Rebuilds an item from JSON written by serialize; null input gives null. Text fields go
	 * through JsonTextUtils, and optional keys such as reminder, icon, id, tag, number and when
	 * are applied only when present, so missing keys keep the defaults, for example id 1 and tag
	 * null.
	 */
	public static NotificationItem deserialize(String jsonData) {
		NotificationItem mNotification = null;
		if (jsonData != null) {
			mNotification = new NotificationItem(null, null);
			Gson gson = new Gson();
			JsonObject json = gson.fromJson(jsonData, JsonObject.class);

			mNotification.packageName = JsonTextUtils.getJsonString(json.get("packageName"));
			mNotification.titleBigText = JsonTextUtils.parseJsonText(json.get("titleBigText"));
			mNotification.titleText = JsonTextUtils.parseJsonText(json.get("titleText"));
			mNotification.messageText = JsonTextUtils.parseJsonText(json.get("messageText"));
			// reminderInfo is read only when a reminder key is present.
			if (json.get("reminder") != null) {
				mNotification.reminder = Boolean.valueOf(JsonTextUtils.parseJsonText(
						json.get("reminder")).toString());
				mNotification.reminderInfo = JsonTextUtils.getJsonString(json
						.get("reminderInfo"));
			}
			if (json.get("musicControl") != null) {
				mNotification.musicControl = Boolean.valueOf(JsonTextUtils.parseJsonText(
						json.get("musicControl")).toString());
			}
			if (json.get("messageTextLines") != null) {
				mNotification.messageTextLines = JsonTextUtils
						.parseJsonTextArray(json.get("messageTextLines"));
			}
			mNotification.infoText = JsonTextUtils.parseJsonText(json.get("infoText"));
			mNotification.subText = JsonTextUtils.parseJsonText(json.get("subText"));
			mNotification.summaryText = JsonTextUtils.parseJsonText(json.get("summaryText"));
			mNotification.bigText = JsonTextUtils.parseJsonText(json.get("bigText"));
			if (json.get("icon") != null) {
				mNotification.icon = json.get("icon").getAsInt();
			}

			if (json.get("largeIcon") != null) {
				mNotification.largeIcon = gson.fromJson(json.get("largeIcon"), Bitmap.class);
			}

			if (json.get("id") != null) {
				mNotification.id = json.get("id").getAsInt();
			}
			if (json.get("tag") != null) {
				mNotification.tag = json.get("tag").getAsString();
			}
			if (json.get("number") != null) {
				mNotification.number = json.get("number").getAsInt();
			}
			if (json.get("when") != null) {
				mNotification.when = json.get("when").getAsLong();
			}
		}
		return mNotification;
	}

	/**
	 * Copies from notification only when it is not null; deserialize passes null for both
	 * arguments and fills the fields itself. KitKat and later read actions and extras from public
	 * fields, while older releases go through reflection in loadActionsJB.
	 */
	public NotificationItem(String packageName, Notification notification) {
		this.packageName = packageName;
		if (notification != null) {
			number = notification.number;
			when = notification.when;
			// Only for API >= 19
			if (DeviceHelper.isKitKat()) {
				loadActionsKK(notification);
				extras = notification.extras;
			} else {
				loadActionsJB(notification, packageName);
			}
			icon = notification.icon;
			contentIntent = notification.contentIntent;
			deleteIntent = notification.deleteIntent;

			if (DeviceHelper.isIceCreamSandwich()) {
				largeIcon = notification.largeIcon;
				bigContentView = notification.bigContentView;
			}

			contentView = notification.contentView;
			flags = notification.flags;
			priority = notification.priority;

			// Only for API >= 21
			if (DeviceHelper.isLollipop()) {
				visibility = notification.visibility;
				category = notification.category;
				// groupSummary is true only when the FLAG_GROUP_SUMMARY bit is set in flags.
				groupSummary = (Notification.FLAG_GROUP_SUMMARY == (notification.flags & Notification.FLAG_GROUP_SUMMARY));
				group = notification.getGroup();
			}
		}
	}

	/**
	 * Reads the actions field and each Notification$Action's icon, title and actionIntent by
	 * reflection. Any exception stops the scan but keeps the actions read so far, and actions
	 * always ends as an array, empty when nothing was read.
	 */
	private void loadActionsJB(Notification notification, String packageName) {
		List<NotificationAction> actionsList = new ArrayList<NotificationAction>();
		// Read the hidden actions array through reflection
		Field actionsArrayField;
		try {
			actionsArrayField = notification.getClass().getDeclaredField("actions");
			Object[] notificationActions = null;
			if (actionsArrayField != null) {
				actionsArrayField.setAccessible(true);
				notificationActions = (Object[]) actionsArrayField.get(notification);
			}
			if (notificationActions != null) {
				for (int x = 0; x < notificationActions.length; x++) {
					NotificationAction action = new NotificationAction();
					Class<?> clsAction = Class.forName("android.app.Notification$Action");
					action.icon = clsAction.getDeclaredField("icon").getInt(notificationActions[x]);
					action.title = (CharSequence) clsAction.getDeclaredField("title").get(notificationActions[x]);
					action.actionIntent = (PendingIntent) clsAction.getDeclaredField("actionIntent").get(notificationActions[x]);
					actionsList.add(action);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Populate actions list
		NotificationAction[] actions = new NotificationAction[actionsList.size()];
		actionsList.toArray(actions);
		this.actions = actions;
	}

	/**
	 * Copies title, icon and actionIntent from each public Notification.Action; when the
	 * notification has no actions, the actions field stays null rather than becoming an empty
	 * array.
	 */
	private void loadActionsKK(Notification notification) {
		// Only for API >= 19
		if (notification != null && notification.actions != null) {
			actions = new NotificationAction[notification.actions.length];
			for (int x = 0; x < notification.actions.length; x++) {
				NotificationAction action = new NotificationAction();
				action.title = notification.actions[x].title;
				action.icon = notification.actions[x].icon;
				action.actionIntent = notification.actions[x].actionIntent;
				actions[x] = action;
			}
		}
	}

	/**
	 * Resolves each non-zero action icon from the posting package's resources through BitmapUtils;
	 * actions with icon 0 keep a null iconBitmap.
	 */
	private void loadActionIcons(Context context) {
		if (actions != null) {
			for (NotificationAction action : actions) {
				if (action.icon != 0) {
					action.iconBitmap = BitmapUtils.getPackageBitmap(context, packageName,
							action.icon);
				}
			}
		}
	}

	/**
	 * Converts each Spanned text field, and each Spanned line of messageTextLines, to HTML; plain
	 * strings and null values are left unchanged, and the lines array is rebuilt in the same
	 * order.
	 */
	private void toHtml() {
		if (titleBigText instanceof Spanned) {
			titleBigText = HtmlUtils.toHtml((Spanned) titleBigText);
		}
		if (titleText instanceof Spanned) {
			titleText = HtmlUtils.toHtml((Spanned) titleText);
		}
		if (messageText instanceof Spanned) {
			messageText = HtmlUtils.toHtml((Spanned) messageText);
		}
		if (messageTextLines != null) {
			List<CharSequence> messageTextLinesList = new ArrayList<CharSequence>();

			for (CharSequence s : messageTextLines) {
				CharSequence text = s;

				if (text instanceof Spanned) {
					text = HtmlUtils.toHtml((Spanned) text);
				}

				messageTextLinesList.add(text);
			}
			messageTextLines = messageTextLinesList.toArray(new CharSequence[messageTextLinesList.size()]);
		}
		if (infoText instanceof Spanned) {
			infoText = HtmlUtils.toHtml((Spanned) infoText);
		}
		if (subText instanceof Spanned) {
			subText = HtmlUtils.toHtml((Spanned) subText);
		}
		if (summaryText instanceof Spanned) {
			summaryText = HtmlUtils.toHtml((Spanned) summaryText);
		}
		if (bigText instanceof Spanned) {
			bigText = HtmlUtils.toHtml((Spanned) bigText);
		}
	}

	/**
	 * Runs at most once per item because loaded guards the body; a second call returns the same
	 * object without extracting again. Text extraction comes first, then the large icon fallback,
	 * then toHtml, so the HTML conversion sees the extracted text.
	 */
	public NotificationItem load(Context context) {
		if (!loaded) {
			new NotificationTextExtractor().extractText(context, this);

			// From API 23 on, the system leaves the largeIcon bitmap empty for apps targeting 23 or
			// later; the picture is then read from the extras.
			if (largeIcon == null && extras != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& extras.getParcelable(Notification.EXTRA_LARGE_ICON) instanceof Icon) {
				// Icon.loadDrawable needs the context, and the drawable is flattened to a Bitmap
				// so largeIcon has the same type on every API level.
				largeIcon = BitmapUtils.drawableToBitmap(((Icon) extras.getParcelable(Notification.EXTRA_LARGE_ICON)).loadDrawable(context));
			}

			// Convert spanned strings to html
			toHtml();

			// Set as loaded once it has been processed
			loaded = true;
		}
		return this;
	}

	public boolean isLowPriority() {
		// A negative priority, such as -1, counts as low, but only from API 18; on older releases
		// this returns false.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && priority < 0;
	}

	public boolean isNoClear() {
		// Tests only the FLAG_NO_CLEAR bit; other bits set in flags do not affect the result.
		return ((flags & Notification.FLAG_NO_CLEAR) == Notification.FLAG_NO_CLEAR);
	}

	public boolean isOngoing() {
		return ((flags & Notification.FLAG_ONGOING_EVENT) == Notification.FLAG_ONGOING_EVENT);
	}

	public boolean isForegroundService() {
		return ((flags & Notification.FLAG_FOREGROUND_SERVICE) == Notification.FLAG_FOREGROUND_SERVICE);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality follows getKey, so two items with the same package, id and tag are equal even
		// when their text or when differ; hashCode uses the same key to stay consistent.
		return obj instanceof NotificationItem
				&& ((NotificationItem) obj).getKey().equals(getKey());
	}

	@Override
	public int hashCode() {
		return getKey().hashCode();
	}

	/**
	 * Returns the installed app's label, or an empty string when the package is not found.
	 */
	public String getAppName(Context context) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(this.packageName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			ai = null;
		}
		return (ai != null ? pm.getApplicationLabel(ai) : "").toString();
	}

	/**
	 * Returns null when packageName is empty or the package's resources cannot be found. Test
	 * items use this app's own action bar drawable instead of the posting app's resource id.
	 */
	public Bitmap getSmallIcon(Context context) {
		Bitmap iconBmp = null;
		if (!TextUtils.isEmpty(packageName)) {
			if (test) {
				iconBmp = BitmapUtils.drawableToBitmap(context.getResources().getDrawable(
						R.drawable.ic_actionbar));
			} else {
				try {
					Resources res = context.getPackageManager().getResourcesForApplication(
							packageName);
					iconBmp = BitmapFactory.decodeResource(res, this.icon);
				} catch (PackageManager.NameNotFoundException e) {
					LogUtils.logDebug(LOG_TAG,
							"Unable to access notification icon for package : " + packageName);
					e.printStackTrace();
				}
			}
		}
		return iconBmp;
	}

	public String getKey() {
		// For package com.example, id 7 and no tag this gives com.example:7:null.
		return packageName + ":" + id + ":" + tag;
	}

	/**
	 * Appends when with no separator, so the same item posted at 1234 and at 5678 gives
	 * com.example:7:null1234 and com.example:7:null5678.
	 */
	public String getUniqueKey() {
		return getKey() + String.valueOf(when);
	}

	/**
	 * Produces JSON whose keys match the field names that deserialize looks up.
	 */
	public String serialize() {
		return new Gson().toJson(this);
	}

	/**
	 * Builds a copy of the item as this app's own notification, turning the stored HTML title and
	 * message back into plain text. titleText and messageText must not be null, since toString is
	 * called on both. Tapping it launches the original package when that package has a launch
	 * intent; otherwise no content intent is set.
	 */
	public Notification toNotification(Context context) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(HtmlUtils.htmlToText(titleText.toString()));
		builder.setContentText(HtmlUtils.htmlToText(messageText.toString()));
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
				.bigText(HtmlUtils.htmlToText(messageText.toString()))
				.setBigContentTitle(HtmlUtils.htmlToText(titleText.toString()));
		builder.setStyle(bigTextStyle);
		builder.setSmallIcon(R.drawable.ic_action_clock);
		builder.setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(
				R.drawable.ic_action_actionbar)).getBitmap());
		final PackageManager pm = context.getPackageManager();

		Intent launchIntent = pm.getLaunchIntentForPackage(packageName);

		if (launchIntent != null) {
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pendingIntent);
		}

		return builder.build();
	}

	/**
	 * Does nothing for packages listed in R.array.packages_alarm. Otherwise it sends the stored
	 * content intent, or launches the app when none exists, then fires the delete intent and asks
	 * the notification listener, if one is running, to dismiss the item.
	 */
	public void open(Context context) {
		// Get all alarm packages from xml
		String[] alarmPackagesList = context.getResources().getStringArray(R.array.packages_alarm);

		if (!Arrays.asList(alarmPackagesList).contains(packageName)) {
			// Check if the original intent is set, if it isn't, try to launch
			// the app itself
			if (contentIntent == null) {
				// Test items have no app to launch, so nothing opens and no error is shown.
				if (!test) {
					Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(
							packageName);
					if (launchIntent != null) {
						context.startActivity(launchIntent);
					} else {
						String errorMessage = context
								.getString(R.string.notification_open_error);
						Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				// If intent available, send it
				try {
					if (contentIntent != null) {
						// With pref_display_halo set, the content intent is sent with a fill-in
						// intent carrying extra flags instead of being sent unchanged.
						if (PreferenceHelper.getBoolean(context, "pref_display_halo")) {
							Intent overrideIntent = new Intent();
							overrideIntent.addFlags(8192);
							contentIntent.send(context, 0, overrideIntent);
						} else {
							contentIntent.send();
						}
					}
					// The delete intent is sent right after the content intent, so the posting app
					// receives it as if the notification had been cleared.
					if (deleteIntent != null) {
						deleteIntent.send();
					}
				} catch (PendingIntent.CanceledException e) {
					// A cancelled intent is only logged; the dismissal below still runs.
					e.printStackTrace();
				}
			}
			// Dismiss the notification through the listener service
			NotificationListenerService listener = ServiceUtils.getNotificationListener();
			if (listener != null) {
				listener.dismissNotification(this);
			}
		}
	}

	@Override
	public String toString() {
		String description = "";
		description += "packageName : " + packageName + "\n";
		description += "titleBigText : " + titleBigText + "\n";
		description += "titleText : " + titleText + "\n";
		description += "messageText : " + messageText + "\n";
		description += "infoText : " + infoText + "\n";
		description += "subText : " + subText + "\n";
		description += "summaryText : " + summaryText + "\n";
		description += "bigText : " + bigText + "\n";
		description += "priority : " + priority + "\n";
		description += "messageLines : " + "\n";
		if (messageTextLines != null) {
			for (CharSequence line : messageTextLines) {
				description += line + "\n";
			}
		}
		description += "when : " + when + "\n";
		description += "number : " + number;
		return description;
	}

}
