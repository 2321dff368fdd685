/*
 * Turns a time-ordered list of events into activities and work days in one pass. Each kept event
 * closes the open activity at its time. A START, REMOTE or PAUSE then opens the next activity at
 * that same instant. START and REMOTE open a work day, and STOP closes the day. addEvents must be
 * called before process, and the results build up in the lists that the getters return.
 */
package eu.ralvelin.rcp.events;

import eu.ralvelin.rcp.RcpApplication;
import eu.ralvelin.rcp.reports.Activity;
import eu.ralvelin.rcp.reports.ActivityCreator;
import eu.ralvelin.rcp.reports.WorkDay;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

public class StandardEventProcessor implements EventProcessor {
    private List<Event> events;
    private ActivityCreator activityCreator;
    private List<Activity> activities = new ArrayList<>();
    private List<WorkDay> workDays = new ArrayList<>();

    /**
     * The limit is read at every STOP, in hours, with 16 as the default; a value that is not a
     * number makes Integer.valueOf throw.
     */
    private Preferences prefs = Preferences.userNodeForPackage(RcpApplication.class);
    StandardEventProcessor(ActivityCreator activityCreator) {
        this.activityCreator = activityCreator;
    }

    @Override
    public void process() {
        Activity activity = null;
        WorkDay workDay = null;
        // Example: START 08:00, PAUSE 12:00, START 12:30, STOP 16:00 gives work 08:00–12:00, break
        // 12:00–12:30, work 12:30–16:00 and one work day from 08:00 to 16:00.
        for (Event event : events) {
            // Deleted and card events are skipped before any state changes.
            if (event.getMarker() == EventMarker.DELETED) {
                continue;
            }
            if (event.getMarker() == EventMarker.CARD) {
                continue;
            }
            // With nothing open, the event opens an activity of the matching kind. STOP opens a
            // no-work activity and gets no note; any other marker opens nothing.
            if (activity == null) {
                if (event.getMarker() == EventMarker.START) {
                    activity = activityCreator.workActivity(event.getOccurredAt());
                } else if (event.getMarker() == EventMarker.REMOTE) {
                    activity = activityCreator.remoteActivity(event.getOccurredAt());
                } else if (event.getMarker() == EventMarker.PAUSE) {
                    activity = activityCreator.breakActivity(event.getOccurredAt());
                } else if (event.getMarker() == EventMarker.STOP) {
                    activity = activityCreator.noWorkActivity(event.getOccurredAt());
                }

                if (activity != null && event.getMarker() != EventMarker.STOP) {
                    activity.addNote(event.getNote());
                }
            } else {
                // The open activity ends at this event's time, takes this event's note as well and
                // is recorded.
                activity.finishAt(event.getOccurredAt());
                activity.addNote(event.getNote());
                activities.add(activity);
            }
            // workday
            if (workDay == null) {
                if (event.getMarker() == EventMarker.START ||
                        event.getMarker() == EventMarker.REMOTE) {
                    workDay = WorkDay.create(event.getOccurredAt());
                }
            } else {
                // The activity handled by this event joins the open day; a STOP also ends the day
                // and checks its total.
                workDay.addActivity(activity);
                if (event.getMarker() == EventMarker.STOP) {
                    workDay.finishAt(event.getOccurredAt());
                    // For example, a day whose activities add up to 17 hours, against the default
                    // of 16, gets a warning note before it is stored.
                    if(workDay.sumAll().compareTo(
                            Duration.ofHours(Integer.valueOf(
                                    prefs.get("max_working_time", "16")))) > 0) {
                        workDay.addNote("Przekroczono czas pracy. Możliwy błąd w odbiciu pracownika.");
                    }
                    workDays.add(workDay);
                    workDay = null;
                }
            }
            if (activity != null && activity.isFinished()) {
                // Because the next activity opens at the same instant the last one closed,
                // consecutive activities share their boundaries; after a STOP nothing stays open.
                if (event.getMarker() != EventMarker.STOP) {
                    if (event.getMarker() == EventMarker.START) {
                        activity = activityCreator.workActivity(event.getOccurredAt());
                    } else if (event.getMarker() == EventMarker.REMOTE) {
                        activity = activityCreator.remoteActivity(event.getOccurredAt());
                    } else if (event.getMarker() == EventMarker.PAUSE) {
                        activity = activityCreator.breakActivity(event.getOccurredAt());
                    }
                } else {
                    activity = null;
                }
            }
        }
    }

    @Override
    public void addEvents(List<Event> events) {
        // The caller's list is kept as it is and read in its given order, so it must already be
        // sorted by time.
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
}
