package whty.app.netread.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Dates as text and the date ranges of the report filter. The ranges are maps with keys
 * "startTime" and "stopTime", both in DEFAULT_FORMAT1; weeks run Monday to Sunday.
 */
public class DateUtil {

    public static final String DEFAULT_FORMAT1 = "yyyy-MM-dd";

    /**
     * The time in millis as text in the given SimpleDateFormat pattern, in the default time zone.
     */
    public static String millis2String(long millis, String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date(millis));
    }

    /**
     * This week, Monday to Sunday.
     */
    public static Map<String, String> getDayWeek() {
        return weekRange(0);
    }

    /**
     * Last week, Monday to Sunday.
     */
    public static Map<String, String> getDayPreWeek() {
        return weekRange(1);
    }

    /**
     * This month, first day to last day.
     */
    public static Map<String, String> getTimeOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        String start = millis2String(calendar.getTimeInMillis(), DEFAULT_FORMAT1);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        String stop = millis2String(calendar.getTimeInMillis(), DEFAULT_FORMAT1);
        return range(start, stop);
    }

    /**
     * The Monday-to-Sunday week that lies weeksBack weeks before this one.
     */
    private static Map<String, String> weekRange(int weeksBack) {
        Calendar calendar = Calendar.getInstance();
        // Days since Monday: Calendar numbers Sunday 1, Monday 2, ... Saturday 7.
        int sinceMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -sinceMonday - 7 * weeksBack);
        String start = millis2String(calendar.getTimeInMillis(), DEFAULT_FORMAT1);
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        String stop = millis2String(calendar.getTimeInMillis(), DEFAULT_FORMAT1);
        return range(start, stop);
    }

    private static Map<String, String> range(String start, String stop) {
        Map<String, String> map = new HashMap<>();
        map.put("startTime", start);
        map.put("stopTime", stop);
        return map;
    }
}
