/*
 * Runs on an IntentService worker thread for each intent it is started with and works out the
 * message type. For ordinary messages with a title and some text, it posts a system notification
 * whose tap opens MonitoringListActivity. Send errors and server-side deletions are only logged,
 * and unknown types are ignored. Each run ends by handing the intent back to
 * GcmReceiver.completeWakefulIntent.
 */
package com.tallatix.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tallatix.DrawableIds;
import com.tallatix.MonitoringListActivity;

public class GcmIntentService extends IntentService {
	/**
	 * Looked up only when a notification is about to be posted.
	 */
	private NotificationManager notificationManager;

	/**
	 * Calls the super IntentService(String) constructor with the name for a worker thread.
	 */
	public GcmIntentService() {
		super("GcmIntentService");
	}

	/**
	 * The IntentService calls this method from the default worker thread with the intent that started the service. When
	 * this method returns, IntentService stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging.getInstance(this);
		String messageType;
		// Only the receive action carries a message type; any other action leaves it null, so no
		// branch below matches. A receive intent without message_type is treated as an ordinary
		// message.
		if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			messageType = null;
		} else {
			messageType = intent.getStringExtra("message_type");
			if (messageType == null) {
				messageType = GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE;
			}
		}

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			// Filter messages based on message type, ignoring unknown types.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				Log.w("GcmIntentService", "Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				Log.w("GcmIntentService", "Deleted messages on server: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				Log.i("GcmIntentService", "Received: " + extras.toString());
				
				String contentTitle = extras.getString("contentTitle");
				String contentText = extras.getString("contentText");
				String contentBigText = extras.getString("bigText");
				String tickerText = extras.getString("tickerText");

				// A title plus either short or big text is required. A message with contentTitle
				// and only bigText still posts, while one with a title alone is logged and
				// dropped.
				if (contentTitle != null && !contentTitle.isEmpty()
						&& ((contentText != null && !contentText.isEmpty()) || (contentBigText != null && !contentBigText.isEmpty()))) {
					notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
							new Intent(this, MonitoringListActivity.class), 0);

					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
							.setSmallIcon(DrawableIds.notificationIcon)
							.setContentTitle(contentTitle);
					
					// Each optional part is set only when it is non-empty, so absent keys leave
					// the builder's defaults.
					if(contentBigText != null && !contentBigText.isEmpty()){
						mBuilder = mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(contentBigText));
					}

					if(tickerText != null && !tickerText.isEmpty())
						mBuilder = mBuilder.setTicker(tickerText);
					
					if(contentText != null && !contentText.isEmpty())
						mBuilder = mBuilder.setContentText(contentText);

					mBuilder.setContentIntent(contentIntent);
					// The fixed id 1 means each new message replaces the previous notification
					// rather than adding another.
					notificationManager.notify(1, mBuilder.build());
				} else {
					Log.w("GcmIntentService", "Empty title or text");
				}
			}
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmReceiver.completeWakefulIntent(intent);
	}
}
