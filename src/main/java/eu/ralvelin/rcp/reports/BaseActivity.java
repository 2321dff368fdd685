/*
 * Holds the state shared by every concrete activity: a start time fixed at construction, an end
 * time set later by finishAt, an invalid flag and notes. Each subclass adds a type label and
 * counts its span in one time category.
 */
package eu.ralvelin.rcp.reports;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/** Klasa bazowa dla każdej aktywności. */
abstract class BaseActivity implements Activity {
    protected LocalDateTime from;
    protected LocalDateTime to;
    protected boolean invalid = false;
    private List<String> note = new ArrayList<>();

    BaseActivity(LocalDateTime from) {
        this.from = from;
    }

    @Override
    public LocalDateTime getFrom() {
        return from;
    }

    @Override
    public LocalDateTime getTo() {
        return to;
    }

    @Override
    public Duration getTime() {
        // The end time must be set first, because Duration.between throws on a null end.
        return Duration.between(from, to);
    }

    @Override
    public boolean isInvalid() {
        return invalid;
    }

    @Override
    public String getNote() {
        // Notes come out in the order they were added, joined by single spaces.
        return String.join(" ", note);
    }

    @Override
    public void addNote(String note) {
        this.note.add(note);
    }

    @Override
    public void finishAt(LocalDateTime finishAt) {
        to = finishAt;
    }

    @Override
    public boolean isFinished() {
        return to != null;
    }

    @Override
    public void markAsInvalid() {
        invalid = true;
    }
}
