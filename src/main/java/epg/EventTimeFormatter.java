/*
 * Turns an event's start or end into a 24-hour clock string in the device's default time zone.
 * Each call creates its own SimpleDateFormat, so the static methods share no formatter between
 * threads.
 */
package epg;

import com.dorravik.cherry.bean.Event;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Clock times of EPG events ("HH:mm", default time zone). Event start and end are epoch ms.
 */
public final class EventTimeFormatter {

    private EventTimeFormatter() {
    }

    public static String formatStart(Event event) {
        return format(event.getStart());
    }

    public static String formatEnd(Event event) {
        return format(event.getEnd());
    }

    private static String format(long time) {
        // Only the clock time is kept, so an event from 23:30 to 00:30 the next day shows as
        // "23:30-00:30" with no day change.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
