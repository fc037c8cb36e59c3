// Stand-in for the YWeatherGetter4a client (zh.wang.android.apis.yweathergetter4a, not served; the Yahoo weather
// service it asked is gone). It asks the small weather server of stubs/weatherserver instead, at the URL of the
// "pref_weather_server" setting (this machine by default).
package zh.wang.android.apis.yweathergetter4a;

/**
 * Current conditions of one place, as the weather server answered them.
 */
public class WeatherInfo {
    private final String locationCity;
    private final String locationCountry;
    private final int currentTempC;
    private final int currentCode;
    private final String currentText;

    WeatherInfo(String locationCity, String locationCountry, int currentTempC, int currentCode, String currentText) {
        this.locationCity = locationCity;
        this.locationCountry = locationCountry;
        this.currentTempC = currentTempC;
        this.currentCode = currentCode;
        this.currentText = currentText;
    }

    public String getLocationCity() {
        return locationCity;
    }

    public String getLocationCountry() {
        return locationCountry;
    }

    public int getCurrentTempC() {
        return currentTempC;
    }

    public int getCurrentTempF() {
        return Math.round(currentTempC * 9 / 5f + 32);
    }

    public int getCurrentCode() {
        return currentCode;
    }

    public String getCurrentText() {
        return currentText;
    }
}
