/*
 * Does the same job as the lockscreen WeatherListener but for a SlideLockClockView: every
 * onWeatherUpdated goes straight to that view's updateWeather, with nothing filtered.
 */
package com.tallatix.lockscreen.ui;

import com.tallatix.utils.WeatherListener;

/**
 * Refreshes a SlideLockClockView's weather line when new weather arrives.
 */
class WeatherUpdateListener implements WeatherListener {
	private final SlideLockClockView clockView;

	WeatherUpdateListener(SlideLockClockView clockView) {
		this.clockView = clockView;
	}

	@Override
	public void onWeatherUpdated() {
		clockView.updateWeather();
	}
}
