/*
 * Holds one parsed weather report: a city, a time and a map of single-day forecasts. Callers fill
 * it through newForecast and setForecasts, or by adding to the map that getForecasts returns. Both
 * classes are Serializable, and their toString methods give a one-line debug dump; the outer one
 * prints the whole map.
 */
package cn.com.bellarex.parse.xml;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class WeatherInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String city;
    private String time;

    public Map<String, Forecast> getForecasts() {
        return this.forecasts;
    }

    public void setForecasts(Map<String, Forecast> forecasts) {
        this.forecasts = forecasts;
    }

    /**
     * Starts as an empty HashMap, so getForecasts returns null only after setForecasts(null). The
     * returned map is the live field, so changes to it change this object.
     */
    private Map<String, Forecast> forecasts = new HashMap<String, Forecast>();

    public void setCity(String city) {
        this.city = city;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Forecast is a non-static inner class and needs an enclosing WeatherInfo instance; this
     * factory supplies it, so callers need not use the outer.new syntax.
     */
    public Forecast newForecast() {
        return new Forecast();
    }

    /**
     * 单天天气预报信息
     */
    public class Forecast implements Serializable {
        private static final long serialVersionUID = 1L;

        /** 预报的日期成员变量 */
        public String date;

        /** 天气状况代码 */
        public String code;

        /** 天气状况描述 */
        public String description;

        /** 气温 */
        public String temperature;

        /** 风向描述 */
        public String windDescription;

        /** 风力描述 */
        public String windPower;

        /**
         * Two forecasts are equal when their dates match, and every other field is ignored;
         * TextUtils.equals also treats two null dates as equal.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof Forecast ? TextUtils.equals(
                    ((Forecast) o).date, date) : false;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("date=").append(date);
            builder.append("  code=").append(code);
            builder.append(" desc=").append(description);
            builder.append(" temperature=").append(temperature);
            builder.append(" windDesc=").append(windDescription);
            builder.append(" windPower=").append(windPower);
            return builder.toString();
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("city=").append(city);
        builder.append(" time=").append(time);
        builder.append(" map = ").append(forecasts);
        return builder.toString();
    }
}
