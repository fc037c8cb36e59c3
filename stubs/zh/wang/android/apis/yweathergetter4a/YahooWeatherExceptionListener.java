// Stand-in for the YWeatherGetter4a client (zh.wang.android.apis.yweathergetter4a, not served; the Yahoo weather
// service it asked is gone). It asks the small weather server of stubs/weatherserver instead, at the URL of the
// "pref_weather_server" setting (this machine by default).
package zh.wang.android.apis.yweathergetter4a;

public interface YahooWeatherExceptionListener {
    void onFailConnection(Exception exception);

    void onFailParsing(Exception exception);

    void onFailFindLocation(Exception exception);
}
