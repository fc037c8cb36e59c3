/*
 * The callback carries no data; when it fires, the new weather is in
 * WeatherReceiver.cachedWeather.
 */
package com.tallatix.utils;

/**
 * Told when WeatherReceiver has new cached weather.
 */
public interface WeatherListener {
	void onWeatherUpdated();
}
