/*
 * Adapts the utils WeatherListener callback to a LockerProClockView: each update calls
 * updateWeather on the one view given at construction.
 */
package com.tallatix.lockscreen.ui;

/**
 * Refreshes a LockerProClockView's weather line when new weather arrives.
 */
class WeatherListener implements com.tallatix.utils.WeatherListener {
    private final LockerProClockView clockView;

    WeatherListener(LockerProClockView clockView) {
        this.clockView = clockView;
    }

    @Override
    public void onWeatherUpdated() {
        clockView.updateWeather();
    }
}
