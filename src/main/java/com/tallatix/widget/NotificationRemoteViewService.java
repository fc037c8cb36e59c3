/*
 * Each onGetViewFactory call returns a new NotificationViewsFactory bound to this service.
 */
package com.tallatix.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class NotificationRemoteViewService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new NotificationViewsFactory(this);
	}

}
