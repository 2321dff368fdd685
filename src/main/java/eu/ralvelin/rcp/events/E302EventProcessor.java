/*
 * Turns a card's events into work activities and groups them into work days. addEvents must be
 * called before process. Surviving events are paired in list order: the first opens an activity
 * and the next closes it. Each finished activity goes into a work day keyed by its start day.
 * Results build up in the two lists that the getters return.
 */
package eu.ralvelin.rcp.events;

import eu.ralvelin.rcp.reports.Activity;
import eu.ralvelin.rcp.reports.ActivityCreator;
import eu.ralvelin.rcp.reports.WorkDay;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class E302EventProcessor implements EventProcessor {

    private List<Event> events;
    private ActivityCreator activityCreator;
    private List<Activity> activities = new ArrayList<>();
    private List<WorkDay> workDays = new ArrayList<>();

    E302EventProcessor(ActivityCreator activityCreator){
        this.activityCreator = activityCreator;
    }

    @Override
    public void process() {

        Activity activity = null;
        WorkDay workDay = null;
        EventMarker marker;

        for(Event event : events) {
            marker = event.getMarker();

            // Deleted events and those marked START, STOP, REMOTE or PAUSE are skipped, so only
            // the remaining markers form pairs.
            if (marker == EventMarker.DELETED || isE303Event(marker)) {
                continue;
            }

            if (activity == null) {
                activity = activityCreator.workActivity(event.getOccurredAt());
                continue;
            }

            // An activity spanning midnight is closed at the end of its starting day
            if (activity.getFrom().getDayOfMonth() != event.getOccurredAt().getDayOfMonth()) {
                LocalDateTime newTo = LocalDateTime.of(activity.getFrom().getYear(), activity.getFrom().getMonth(), activity.getFrom().getDayOfMonth(), 23, 59, 59);
                activity.finishAt(newTo);
                activity.markAsInvalid();
                activity.addNote("Zakończony automatycznie");
            } else {

                activity.finishAt(event.getOccurredAt());
            }

            activities.add(activity);

            if(workDay == null) {
                workDay = WorkDay.create(activity.getFrom());
                workDay.addActivity(activity);
            } else {
                // A change in the activity's start day closes the current work day at the end time
                // of its last activity and starts a new day.
                if(workDay.getFrom().getDayOfMonth() != activity.getFrom().getDayOfMonth()) {
                    workDay.finishAt((workDay.getActivities().get(workDay.getActivities().size()-1)).getTo());
                    workDays.add(workDay);
                    workDay = WorkDay.create(activity.getFrom());
                }
                workDay.addActivity(activity);
            }

            if(activity.isInvalid()) {
                activity = activityCreator.workActivity(event.getOccurredAt());
            } else {
                activity = null;
            }
        }

        // The last open work day is never closed inside the loop, so it is finished and stored
        // here.
        if(workDay != null) {
            workDay.finishAt((workDay.getActivities().get(workDay.getActivities().size()-1)).getTo());
            workDays.add(workDay);
        }
    }

    @Override
    public void addEvents(List<Event> events) {
        this.events = events;
    }

    @Override
    public List<Activity> getActivities() {
        return activities;
    }

    @Override
    public List<WorkDay> getWorkDays() {
        return workDays;
    }

    private boolean isE303Event(EventMarker marker) {
        return marker == EventMarker.START || marker == EventMarker.STOP ||
                marker == EventMarker.REMOTE || marker == EventMarker.PAUSE;
    }
}
