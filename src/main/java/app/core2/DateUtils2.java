/*
 * Static helpers for the current epoch time and for formatting and parsing calendar dates with
 * fixed patterns.
 */
package app.core2;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class DateUtils2 {

    public static long currentTime() {
        return new Date().getTime();
    }

    public static String formatDayMonthYear(Calendar c) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        return dateFormat.format(c.getTime());
    }

    public static long parseIsoDate(String date) {
        return parseDate(date, "yyyy-MM-dd");
    }

    public static long parseDate(String dateString, String format) {
        // Locale.US keeps parsing independent of the device locale's symbols.
        DateFormat df = new SimpleDateFormat(format, Locale.US);

        Date date = new Date();
        try {
            date = df.parse(dateString);
        } catch (ParseException e) {
            // Falls back to the current time
        }

        return date.getTime();
    }
}
