// Stand-in for the YWeatherGetter4a client (zh.wang.android.apis.yweathergetter4a, not served; the Yahoo weather
// service it asked is gone). It asks the small weather server of stubs/weatherserver instead, at the URL of the
// "pref_weather_server" setting (this machine by default).
package zh.wang.android.apis.yweathergetter4a;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import com.tallatix.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Queries run on their own thread; the info listener is called on the main thread, with null when
 * there is no answer (the exception listener is told why first).
 */
public class YahooWeather {
    static final String DEFAULT_URL = "http://127.0.0.1:8089/weather";

    private static YahooWeather instance;
    private final int connectTimeout;
    private final int readTimeout;
    private YahooWeatherExceptionListener exceptionListener;

    private YahooWeather(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public static synchronized YahooWeather getInstance(int connectTimeout, int readTimeout) {
        if (instance == null) {
            instance = new YahooWeather(connectTimeout, readTimeout);
        }
        return instance;
    }

    public void setExceptionListener(YahooWeatherExceptionListener listener) {
        exceptionListener = listener;
    }

    public void queryYahooWeatherByPlaceName(Context context, String placeName, YahooWeatherInfoListener listener) {
        try {
            query(context, "?place=" + URLEncoder.encode(placeName, "UTF-8"), listener);
        } catch (IOException e) {
            deliver(listener, null, e, 0);
        }
    }

    /**
     * Uses the last known position; without one the server answers for its first place.
     */
    public void queryYahooWeatherByGPS(Context context, YahooWeatherInfoListener listener) {
        Location location = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // No location permission or provider.
        }
        query(context, location == null ? "" : "?lat=" + location.getLatitude() + "&lon=" + location.getLongitude(), listener);
    }

    private void query(Context context, final String query, final YahooWeatherInfoListener listener) {
        final String url = AppInfo.getPreferences(context).getString("pref_weather_server", DEFAULT_URL);
        new Thread("YahooWeather") {
            @Override
            public void run() {
                try {
                    // Where the library parsed the XML answer of Yahoo's service, this stub reads
                    // the JSON fields city, country, tempC, code and text from the local server,
                    // and a missing field goes to onFailParsing.
                    JSONObject answer = new JSONObject(get(url + query));
                    deliver(listener, new WeatherInfo(answer.getString("city"), answer.getString("country"),
                            answer.getInt("tempC"), answer.getInt("code"), answer.getString("text")), null, 0);
                } catch (FileNotFoundException e) {
                    // HttpURLConnection raises FileNotFoundException for the 404 the local server
                    // sends for an unknown place name, so in this stub onFailFindLocation means
                    // that answer rather than the library's own failure to locate a place.
                    deliver(listener, null, e, 1);
                } catch (IOException e) {
                    deliver(listener, null, e, 0);
                } catch (JSONException e) {
                    deliver(listener, null, e, 2);
                }
            }
        }.start();
    }

    private void deliver(final YahooWeatherInfoListener listener, final WeatherInfo info, final Exception error, final int kind) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null && exceptionListener != null) {
                    if (kind == 1) {
                        exceptionListener.onFailFindLocation(error);
                    } else if (kind == 2) {
                        exceptionListener.onFailParsing(error);
                    } else {
                        exceptionListener.onFailConnection(error);
                    }
                }
                listener.gotWeatherInfo(info);
            }
        });
    }

    private String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
