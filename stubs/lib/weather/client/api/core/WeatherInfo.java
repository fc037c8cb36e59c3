// Stand-in for the weather client library lib.weather.client.api.core (not served; its service is gone): the
// current conditions the local weather server answered.
package lib.weather.client.api.core;

public class WeatherInfo {
    private final int celsius;
    private final int conditionCode;

    WeatherInfo(int celsius, int conditionCode) {
        this.celsius = celsius;
        this.conditionCode = conditionCode;
    }

    public int getCelsius() {
        return celsius;
    }

    public int getFahrenheit() {
        return Math.round(celsius * 9 / 5f + 32);
    }

    public int getConditionCode() {
        return conditionCode;
    }
}
