/*
 * Pairs one card's data with the activities and work days found for it, and sums that card's
 * activity durations by kind. Report then adds these sums up across cards.
 */
package eu.ralvelin.rcp.reports;

import eu.ralvelin.rcp.workers.dto.CardDto;

import java.time.Duration;
import java.util.List;

public final class ReportCard{

    private CardDto cardDto;
    private List<Activity> activities;
    private List<WorkDay> workDays;

    private ReportCard(final CardDto cardDto, final List<Activity> activities, final List<WorkDay> workDays){
        this.cardDto = cardDto;
        this.activities = activities;
        this.workDays = workDays;
    }

    public static ReportCard create(final CardDto cardDto, final List<Activity> activities,
                                    final List<WorkDay> workDays){
        return new ReportCard(cardDto, activities, workDays);
    }

    public CardDto getCard(){
        return cardDto;
    }

    public List<Activity> getActivities(){
        return activities;
    }

    /**
     * Every total here comes from the activities list only. The workDays list is carried along for
     * per-day output and plays no part in these sums.
     */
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

    /**
     * No-work time is left out: for example, 7h work, 30m break and 1h remote give 8h30m.
     */
    Duration allTime(){
        return workTime().plus(breakTime()).plus(remoteTime());
    }

    public List<WorkDay> getWorkDays(){
        return workDays;
    }

}
