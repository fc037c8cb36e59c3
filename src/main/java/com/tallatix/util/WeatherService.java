/*
 * Keeps the current weather fetched through YahooWeather and refreshes it about once an hour.
 * start registers a receiver for the "com.tallatix.UPDATE_WEATHER" broadcast, schedules an alarm
 * that sends it, and runs a first query right away. Each query stores the last non-null result and
 * passes every result to the registered listener and to any per-call listener. stop must get a
 * context with the same registration as start, because it cancels that alarm and unregisters that
 * receiver.
 */
package com.tallatix.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tallatix.preference.PreferenceHelper;

import zh.wang.android.apis.yweathergetter4a.WeatherInfo;
import zh.wang.android.apis.yweathergetter4a.YahooWeather;
import zh.wang.android.apis.yweathergetter4a.YahooWeatherExceptionListener;
import zh.wang.android.apis.yweathergetter4a.YahooWeatherInfoListener;

public class WeatherService {
	
	private YahooWeather yahooWeather;
	private WeatherReceiver updateReceiver;
	private PendingIntent updateIntent;
	private WeatherListener weatherListener;
	private WeatherInfo weatherInfo = null;
	
	/**
	 * A single shared instance: the constructor overwrites it, so a newly constructed service
	 * replaces the one getInstance returns.
	 */
	protected static WeatherService instance = null;

	public WeatherService() {
		yahooWeather = YahooWeather.getInstance(5000, 5000);
		instance = this;
	}
	
	public static WeatherService getInstance() {
		if (instance == null)
			instance = new WeatherService();
		return instance;
	}
	
	public void start(final Context context) {
		updateReceiver = new WeatherReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tallatix.UPDATE_WEATHER");
		context.registerReceiver(updateReceiver, filter);
		updateIntent = PendingIntent.getBroadcast(
				context, 0, new Intent("com.tallatix.UPDATE_WEATHER"), 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// A trigger time of 0 is already in the past, so the first broadcast fires right away.
		// After that it repeats every 60 * 60 * 1000 = 3,600,000 ms (one hour); the timing is
		// inexact and can wake the device.
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, 0, 60 * 60 * 1000 , updateIntent);
		
		yahooWeather.setExceptionListener(new YahooWeatherExceptionListener() {

			@Override
			public void onFailConnection(Exception exception) {
				LogUtils.logError("WeatherService", "Connection failed");
			}
			
			@Override
			public void onFailFindLocation(Exception exception) {
				LogUtils.logError("WeatherService", "Find location failed", exception);
			}
			
			@Override
			public void onFailParsing(Exception exception) {
				LogUtils.logError("WeatherService", "Parsing failed", exception);
			}
		});
		
		// Fetches once right away so callers do not wait for the first alarm.
		refreshWeather(context);
	}
	
	public void queryWeather(final Context context, final WeatherListener listenerOverride) {
		// Retrieve user selected location or use GPS data
		String location = PreferenceHelper.getRawString(context, "pref_lockscreen_weather_location", null);
		YahooWeatherInfoListener infoListener = new YahooWeatherInfoListener() {
			
			@Override
			public void gotWeatherInfo(WeatherInfo weatherInfo) {
				// A null result keeps the earlier cached weather and the saved location name.
				if (weatherInfo != null) {
					WeatherService.this.weatherInfo = weatherInfo;
					LogUtils.logInfo("WeatherService", "New weather data retrieved : " + weatherInfo.getLocationCity() + ", "
							+ weatherInfo.getLocationCountry() + " : " + weatherInfo.getCurrentText());
					// Update weather location in app settings
					PreferenceHelper.putString(context, "weather_result_location_name",
							weatherInfo.getLocationCity() + ", " + weatherInfo.getLocationCountry());
				}
				// Both listeners are called even when the result is null, so they have to handle
				// null.
				if (listenerOverride != null)
					listenerOverride.onWeatherInfoReceived(weatherInfo);
				if (weatherListener != null)
					weatherListener.onWeatherInfoReceived(weatherInfo);
			}
		};
		// A null location preference means none was chosen, and the query then falls back to GPS.
		if (location != null)
			yahooWeather.queryYahooWeatherByPlaceName(context, location, infoListener);
		else
			yahooWeather.queryYahooWeatherByGPS(context, infoListener);
	}
	
	public void setWeatherListener(final WeatherListener listener) {
		weatherListener = listener;
	}
	
	public WeatherInfo getWeatherInfo() {
		return weatherInfo;
	}
	
	public void refreshWeather(final Context context) {
		queryWeather(context, null);
	}
	
	public void stop(final Context context) {
		// Cancel retrieval
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancels using the same PendingIntent that start created, so the repeating alarm set
		// there stops.
		alarmManager.cancel(updateIntent);
		
		// Unregister receiver
		try {
			if (updateReceiver != null)
				context.unregisterReceiver(updateReceiver);
		} catch (IllegalArgumentException e) {
			LogUtils.logError("WeatherService", "Error while unregistering weather receiver : " + e);
		}
	}
	
	/**
	 * Each alarm broadcast runs a refresh with no per-call listener.
	 */
	private class WeatherReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.logDebug("WeatherService", "Retrieving weather data");
			
			refreshWeather(context);
		}
		
	}
	
	public interface WeatherListener {
		public void onWeatherInfoReceived(WeatherInfo weatherInfo);
	}
	
}
