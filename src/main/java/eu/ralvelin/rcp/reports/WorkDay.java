/*
 * Mutable record of one working day: a start set at creation, an end set later by finishAt, a
 * free-text note and the activities added to it. Its durations are summed from those activities,
 * and sumAll combines work, break and remote time for the per-day report rows.
 */
package eu.ralvelin.rcp.reports;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class WorkDay{

    private LocalDateTime from;
    private LocalDateTime to;
    /**
     * Starts as an empty string so getNotes can always concatenate it.
     */
    private String note = "";

    private List<Activity> activities = new ArrayList<>();

    public static WorkDay create(final LocalDateTime from){
        final WorkDay workDay = new WorkDay();
        workDay.startAt(from);
        return workDay;
    }

    public void startAt(final LocalDateTime from){
        this.from = from;
    }

    public void finishAt(final LocalDateTime to){
        this.to = to;
    }

    public void addActivity(final Activity activity){
        activities.add(activity);
    }

    private WorkDay(){

    }

    public LocalDateTime getFrom(){
        return from;
    }

    public LocalDateTime getTo(){
        return to;
    }

    public List<Activity> getActivities(){
        return activities;
    }

    Duration workTime(){
        return activities.stream().map(Activity::workTime).reduce(Duration.ZERO, Duration::plus);
    }

    Duration breakTime(){
        return activities.stream().map(Activity::breakTime).reduce(Duration.ZERO, Duration::plus);
    }

    Duration remoteTime(){
        return activities.stream().map(Activity::remoteTime).reduce(Duration.ZERO, Duration::plus);
    }

    Duration noWorkTime(){
        return activities.stream().map(Activity::noWorkTime).reduce(Duration.ZERO, Duration::plus);
    }

    void finish(){
    }

    public Duration sumAll(){
        return workTime().plus(breakTime()).plus(remoteTime());
    }

    public void addNote(final String note){
        // Replaces any earlier day note instead of appending to it.
        this.note = note;
    }

    String getNotes(){
        // Activity notes are joined in list order with no separator, and the day note goes last.
        // For example, notes "a" and "b" with day note "c" give "abc". With no activities, only
        // the day note is returned.
        return activities.stream()
                .map(Activity::getNote)
                .reduce(String::concat).orElse("")
                .concat(note);
    }

}
