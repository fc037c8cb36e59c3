/*
 * Turns screen-on, screen-off and user-present broadcasts into three things: static flags that
 * DeviceHelper reads, callbacks to registered ScreenListeners, and queued tasks. One-shot task
 * lists run once and are then replaced by empty lists, while the permanent tasks run on every
 * matching event. On and off tasks wait while LockscreenController reports the lock screen
 * showing, but unlocked tasks do not. Tasks are Thread objects whose run() is called directly, so
 * each runs synchronously on the thread delivering the broadcast, in the order added.
 */
package com.tallatix.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tallatix.lockscreen.LockscreenController;
import com.tallatix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ScreenStateReceiver extends BroadcastReceiver {

	public static boolean screenOn = false;
	public static boolean userPresent = false;
	private static List<Thread> onTasks = null;
	private static List<Thread> unlockedTasks = null;
	private static List<Thread> offTasks = null;
	private static Thread permanentOffTask = null;
	private static Thread permanentOnTask = null;
	/**
	 * Listeners stay registered until removeListener is called.
	 */
	private static List<ScreenListener> listeners = new ArrayList<ScreenListener>();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			screenOn = false;
			// A screen off also ends user presence, so isUserPresent stays false until the next
			// unlock.
			userPresent = false;
			LogUtils.logDebug("ScreenStateReceiver", "Screen off");
			// Iterating over a copy lets a listener add or remove listeners from inside its
			// callback without a ConcurrentModificationException.
			for (ScreenListener l : new ArrayList<ScreenListener>(listeners)) {
				l.onScreenOff();
			}
			// While the lock screen shows, off tasks are neither run nor cleared. They wait for a
			// screen off that happens while it is gone.
			if (!LockscreenController.isShowing()) {
				if (offTasks != null && !offTasks.isEmpty()) {
					LogUtils.logDebug("ScreenStateReceiver", "Running screen off tasks");
					for (Thread t : offTasks) {
						t.run();
					}
					// The list is swapped for a new empty one, so each queued task runs only once.
					offTasks = new ArrayList<Thread>();
				}
				if (permanentOffTask != null) {
					LogUtils.logDebug("ScreenStateReceiver", "Running permanent screen off task");
					permanentOffTask.run();
				}
			}
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			screenOn = true;
			LogUtils.logDebug("ScreenStateReceiver", "Screen on");
			for (ScreenListener l : new ArrayList<ScreenListener>(listeners)) {
				l.onScreenOn();
			}
			if (!LockscreenController.isShowing()) {
				if (onTasks != null && !onTasks.isEmpty()) {
					LogUtils.logDebug("ScreenStateReceiver", "Running screen on tasks");
					for (Thread t : onTasks) {
						t.run();
					}
					onTasks = new ArrayList<Thread>();
				}
				if (permanentOnTask != null) {
					LogUtils.logDebug("ScreenStateReceiver", "Running permanenet screen on task");
					permanentOnTask.run();
				}
			}
		} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			// User present implies the screen is on, so both flags are set.
			screenOn = true;
			userPresent = true;
			LogUtils.logDebug("ScreenStateReceiver", "User present");
			for (ScreenListener l : new ArrayList<ScreenListener>(listeners)) {
				l.onUserPresent();
			}
			if (unlockedTasks != null && !unlockedTasks.isEmpty()) {
				LogUtils.logDebug("ScreenStateReceiver", "Running screen unlocked tasks");
				for (Thread t : unlockedTasks) {
					t.run();
				}
				unlockedTasks = new ArrayList<Thread>();
			}
		}
	}
	
	/**
	 * SCREEN_ON and SCREEN_OFF reach only receivers registered at runtime, so this filter is for
	 * registering the receiver in code.
	 */
	public static IntentFilter createIntentFilter() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		return filter;
	}
	
	public static void setLockscreenThread(Thread thread) {
		LogUtils.logDebug("ScreenStateReceiver", "Setting permanent screen off task");
		// Replaces any earlier permanent task, and passing null disables it. The task runs on
		// every screen off while the lock screen is hidden.
		permanentOffTask = thread;
	}
	
	public static void addListener(ScreenListener listener) {
		listeners.add(listener);
	}
	
	public static void removeListener(ScreenListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Adds a task that gets run once the next time the screen turns off
	 * while the lock state check passes
	 */
	public static void addOffTask(Thread thread) {
		// The list is created lazily, and after each run it is replaced rather than set back to
		// null.
		if (offTasks == null) {
			offTasks = new ArrayList<Thread>();
		}
		LogUtils.logDebug("ScreenStateReceiver", "Adding new screen off task");
		offTasks.add(thread);
	}
	
	public interface ScreenListener {
		
		public void onScreenOn();
		public void onScreenOff();
		public void onUserPresent();
		
	}
	
}
