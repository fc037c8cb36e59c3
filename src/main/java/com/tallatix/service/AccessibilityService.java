/*
 * Passes system accessibility events into the app: each event goes first to every listener added
 * through addListener, in the order they were added, and then, converted to a NotificationItem, to
 * the BackgroundService handler. A static field gives other classes the running service. Below Ice
 * Cream Sandwich, onServiceConnected sets the service info in code.
 */
package com.tallatix.service;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

import com.tallatix.BackgroundService;
import com.tallatix.NotificationItem;
import com.tallatix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards every accessibility event to registered listeners and, while BackgroundService runs, to
 * its notification handler. The instance is published in onCreate and cleared in onDestroy.
 */
@SuppressLint("InlinedApi")
public class AccessibilityService extends android.accessibilityservice.AccessibilityService {
	protected static AccessibilityService instance = null;

	public static AccessibilityService getInstance() {
		return instance;
	}

	/**
	 * A plain list iterated with for-each, so a listener must not add or remove listeners from
	 * inside handleEvent, or the loop throws ConcurrentModificationException.
	 */
	private List<AccessibilityListener> listeners = new ArrayList<>();

	private void configureLegacyService() {

		LogUtils.logInfo("AccessibilityService",
				"Pre-ICS accessibility service initialization");

		// Subscribes only to notification state changes. A timeout of 0 delivers events without
		// batching delay.
		final AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
		info.notificationTimeout = 0;
		info.flags = AccessibilityServiceInfo.DEFAULT;
		info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;

		setServiceInfo(info);

	}

	public void addListener(AccessibilityListener listener) {
		listeners.add(listener);
	}

	public void removeListener(AccessibilityListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		LogUtils.logInfo("AccessibilityService",
				"Accessibility event received : [" + event.toString() + "]");

		for (AccessibilityListener listener : listeners) {
			listener.handleEvent(event);
		}

		// When no BackgroundService instance exists, only the listeners see the event.
		if (BackgroundService.getInstance() != null) {
			BackgroundService.getInstance().notificationHandler.handleNotification(this,
					NotificationItem.fromAccessibilityEvent(event));
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public void onInterrupt() {
	}

	@Override
	public void onServiceConnected() {

		// Newer releases skip this and keep the configuration they already have.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			configureLegacyService();
		}

		getApplicationContext();

	}

	public interface AccessibilityListener {
		public void handleEvent(AccessibilityEvent event);
	}

}
