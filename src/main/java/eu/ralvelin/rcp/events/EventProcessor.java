/*
 * Contract used by EventManager: call addEvents, then process, then read the activities or work
 * days.
 */
package eu.ralvelin.rcp.events;

import eu.ralvelin.rcp.reports.Activity;
import eu.ralvelin.rcp.reports.WorkDay;

import java.util.List;

public interface EventProcessor {
    void process();

    void addEvents(List<Event> events);

    List<Activity> getActivities();

    List<WorkDay> getWorkDays();
}
