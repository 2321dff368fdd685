package eu.ralvelin.rcp.reports;

import java.time.Duration;
import java.time.LocalDateTime;

/** Formatuje obiekty w dla wybranego języka. */
interface Formatter {
    /**
     * Formatuje datę i czas.
     * @param dateTime data i czas
     * @return data w formacie dla wybranego języka
     */
    String date(LocalDateTime dateTime);

    /**
     * Formatuje czas trwania.
     * @param duration czas trwania
     * @return czas trwania w formacie dla wybranego języka
     */
    String duration(Duration duration);

    /**
     * Formatuje dzień i miesiąc.
     * @param dateTime data i czas
     * @return data w formacie dla wybranego języka
     */
    String dateMonth(LocalDateTime dateTime);
}
