/*
 * RemoteViewsFactory that builds widget list rows straight from NotificationStore on every call
 * and holds no list of its own, so the lifecycle callbacks have nothing to load or release. Each
 * row's fill-in intent carries its index under WidgetProvider.notificationIndexKey, and the host
 * merges it into the PendingIntent template that WidgetService sets on the list.
 */
package com.tallatix.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.tallatix.LayoutIds;
import com.tallatix.NotificationItem;
import com.tallatix.ViewIds;
import com.tallatix.util.HtmlUtils;

/**
 * One list row per NotificationStore banner: app icon, title and text. A tap opens
 * WidgetNotificationActivity with the row's index.
 */
public class NotificationViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	private final Context context;

	public NotificationViewsFactory(Context context) {
		this.context = context;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDataSetChanged() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public int getCount() {
		// The size is read from the store on every call, so it can differ between calls.
		return NotificationStore.getBanners().size();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		// load(context) is applied to the notification before its icon and texts are read.
		NotificationItem notification = NotificationStore.getBanners().get(position).getNotification().load(context);
		RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.widget_item);
		views.setImageViewBitmap(ViewIds.widget_item_icon, notification.getSmallIcon(context));
		// Uses the app name when the title is null or empty; otherwise the title is converted from
		// HTML to plain text.
		views.setTextViewText(ViewIds.widget_item_title, TextUtils.isEmpty(notification.titleText)
				? notification.getAppName(context) : HtmlUtils.htmlToText(notification.titleText.toString()));
		// Without a message, the text view keeps what the layout gives it.
		if (!TextUtils.isEmpty(notification.messageText)) {
			views.setTextViewText(ViewIds.widget_item_text, HtmlUtils.htmlToText(notification.messageText.toString()));
		}
		// The row is identified only by its position in NotificationStore when it was built.
		views.setOnClickFillInIntent(ViewIds.widget_item, new Intent().putExtra(WidgetProvider.notificationIndexKey, position));
		return views;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null makes the widget host use its default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions and hasStableIds is false, so the host cannot follow a row across list
		// changes.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
}
