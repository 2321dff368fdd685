package eu.ralvelin.rcp.reports;

import java.time.Duration;
import java.time.LocalDateTime;

/**
 * Interfejs aktywności.
 */
public interface Activity {
    /** @return czas przepracowany podczas tej aktywności */
    default Duration workTime() {
        // Each activity type overrides only one of these four, so the other categories stay zero
        // and summing one category over all activities counts each activity at most once.
        return Duration.ZERO;
    }

    /** @return czas przerwy podczas tej aktywności */
    default Duration breakTime() {
        return Duration.ZERO;
    }

    /** @return czas wyjścia służbowego podczas tej aktywności */
    default Duration remoteTime() {
        return Duration.ZERO;
    }

    /** @return czas pozapracowy podczas tej aktywności */
    default Duration noWorkTime() {
        // No-work time is kept apart; the generators here sum only work, break and remote time.
        return Duration.ZERO;
    }

    /** @return czytelny opis tej aktywności */
    String getType();

    /** @return data i czas rozpoczęcia aktywność */
    LocalDateTime getFrom();

    /** @return data i czas zakończenia aktywność */
    LocalDateTime getTo();

    /** @return czas trwania aktywności */
    Duration getTime();

    /** @return uwagi do aktywności */
    String getNote();

    /** @return czy aktywność należy uznać za nieważną (błędnie utworzoną) */
    boolean isInvalid();

    /**
     * Dodaje uwagę.
     * @param note uwaga
     */
    void addNote(String note);

    /**
     * Kończy aktywność.
     * @param finishAt data i czas zakończenia aktywność
     */
    void finishAt(LocalDateTime finishAt);

    /** @return czy aktywność zakończona. */
    boolean isFinished();

    /** Oznacza aktywność jako nieważną. */
    void markAsInvalid();
}
