/*
 * Represents an instant on a Calendar fixed to UTC and the US locale. Parsing and formatting both
 * use a fresh formatter with the same zone and locale, so text round-trips without the JVM's
 * default zone. Month and day names are English.
 */
package SeldeRo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A point in time, in UTC.
 */
public class DateTime {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    /**
     * Calendar.getInstance starts at the current time, which is why now() only creates an
     * instance.
     */
    private final Calendar calendar = Calendar.getInstance(UTC, Locale.US);

    public static DateTime now() {
        return new DateTime();
    }

    /**
     * Reads the text with the pattern; a text without a year gets 1970.
     */
    public static DateTime parse(String text, String pattern, boolean lenient) throws CommandException {
        SimpleDateFormat format = formatter(pattern);
        // With lenient false, out-of-range text such as day 32 is refused instead of rolled over.
        format.setLenient(lenient);
        DateTime result = new DateTime();
        try {
            result.calendar.setTime(format.parse(text));
        } catch (ParseException e) {
            // A parse failure becomes a CommandException with code "500".
            throw new CommandException("500", Util.errorMessage(e));
        }
        return result;
    }

    private static SimpleDateFormat formatter(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(UTC);
        return format;
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public int getDayOfYear() {
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Adds the given number of years.
     */
    public void setYear(int years) {
        // The name reads like a setter, but this adds years. For example, setYear(2) on 1970 gives
        // 1972.
        calendar.add(Calendar.YEAR, years);
    }

    public String format(String pattern) {
        return formatter(pattern).format(calendar.getTime());
    }
}
