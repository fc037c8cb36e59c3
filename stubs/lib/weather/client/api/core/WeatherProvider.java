// Stand-in for the weather client library lib.weather.client.api.core (not served; its service is gone): asks the
// small local weather server of stubs/ (HTTP GET on the URL of the "pref_weather_server" setting, this machine by
// default) and hands the answer to the caller's Handler as the message object (null when there is no answer).
package lib.weather.client.api.core;

import android.content.Context;
import android.os.Handler;
import com.tallatix.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WeatherProvider {
    static final String DEFAULT_URL = "http://127.0.0.1:8089/weather";
    private static WeatherProvider instance;

    public static synchronized WeatherProvider getInstance() {
        if (instance == null) {
            instance = new WeatherProvider();
        }
        return instance;
    }

    public void requestWeather(Context context, final Handler handler) {
        final String url = AppInfo.getPreferences(context).getString("pref_weather_server", DEFAULT_URL);
        new Thread("WeatherProvider") {
            @Override
            public void run() {
                WeatherInfo info = null;
                try {
                    JSONObject answer = new JSONObject(get(url));
                    info = new WeatherInfo(answer.getInt("tempC"), answer.getInt("code"));
                } catch (IOException | JSONException e) {
                    // No server or no usable answer: the handler gets null.
                }
                handler.obtainMessage(0, info).sendToTarget();
            }
        }.start();
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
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
