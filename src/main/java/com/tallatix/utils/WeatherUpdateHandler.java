/*
 * A Handler bound to the main looper, so handleMessage runs on the UI thread whichever thread
 * sends the message. It writes the result into WeatherReceiver's static fields.
 */
package com.tallatix.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import lib.weather.client.api.core.WeatherInfo;

/**
 * Receives the weather a WeatherReceiver request answers (message obj, null on failure) on the main
 * thread, caches it and tells the listener.
 */
public class WeatherUpdateHandler extends Handler {

	public WeatherUpdateHandler(WeatherReceiver receiver) {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		// A null obj leaves the previously cached weather in place, and the listener is not told.
		if (msg.obj != null) {
			WeatherReceiver.cachedWeather = (WeatherInfo) msg.obj;
			if (WeatherReceiver.listener != null) {
				WeatherReceiver.listener.onWeatherUpdated();
			}
		}
	}
}
