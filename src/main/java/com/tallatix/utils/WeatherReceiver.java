/*
 * On each broadcast, asks the shared WeatherProvider for weather and hands it a
 * WeatherUpdateHandler bound to this receiver. The static cachedWeather and listener fields are
 * shared by all instances. getCachedWeather returns null until something assigns the cache.
 */
package com.tallatix.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lib.weather.client.api.core.WeatherInfo;
import lib.weather.client.api.core.WeatherProvider;

public class WeatherReceiver extends BroadcastReceiver {

	private WeatherProvider weatherProvider = WeatherProvider.getInstance();
	static WeatherListener listener;
	static WeatherInfo cachedWeather = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		weatherProvider.requestWeather(context, new WeatherUpdateHandler(this));
	}
	
	public static WeatherInfo getCachedWeather() {
		return cachedWeather;
	}

	public static void setListener(WeatherListener listener) {
		WeatherReceiver.listener = listener;
	}

}
