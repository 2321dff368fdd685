/*
 * Polish-style formatting: day-month with time, day-month-year, and durations as hours:minutes.
 */
package eu.ralvelin.rcp.reports;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.apache.commons.lang3.time.DurationFormatUtils;

class PolishFormatter implements Formatter {
    @Override
    public String date(LocalDateTime dateTime) {
        return DateTimeFormatter.ofPattern("dd-MM HH:mm").format(dateTime);
    }

    @Override
    public String duration(Duration duration) {
        // Hours are not capped at 24 and leftover seconds are dropped, so 26 h 5 min 40 s gives
        // "26:05".
        return DurationFormatUtils.formatDuration(duration.toMillis(), "HH:mm");
    }

    @Override
    public String dateMonth(LocalDateTime dateTime) {
        return DateTimeFormatter.ofPattern("dd-MM-y").format(dateTime);
    }
}
