/*
 * Holds one worker's report over a from–to range as a list of report cards plus a detailed flag,
 * and derives its totals by summing each card's durations, which in turn sum that card's
 * activities. Instances come only from create, since the constructor is private. The card list is
 * stored and returned as the same reference that was passed in, so any later change to that list
 * shows up in later totals.
 */
package eu.ralvelin.rcp.reports;

import eu.ralvelin.rcp.workers.dto.WorkerDto;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;

public final class Report{

    private final List<ReportCard> reportCards;
    private final LocalDateTime from;
    private final LocalDateTime to;
    private final boolean detailed;
    private final WorkerDto workerDto;

    public static Report create(final WorkerDto workerDto, final List<ReportCard> reportCards, final LocalDateTime from,
                                final LocalDateTime to, final boolean detailed){
        return new Report(workerDto, reportCards, from, to, detailed);
    }

    private Report(final WorkerDto workerDto, final List<ReportCard> reportCards, final LocalDateTime from,
                   final LocalDateTime to, final boolean detailed){
        this.workerDto = workerDto;
        this.reportCards = reportCards;
        this.from = from;
        this.to = to;
        this.detailed = detailed;
    }

    public List<ReportCard> getReportCards(){
        return reportCards;
    }

    /**
     * This is the length of the requested range, not the time worked. It is negative when to
     * precedes from.
     */
    Duration duration(){
        return Duration.between(from, to);
    }

    /**
     * Each sum starts at Duration.ZERO, so a report with no cards gives zero instead of failing.
     */
    Duration workTime(){
        return reportCards.stream().map(ReportCard::workTime).reduce(Duration.ZERO, Duration::plus);
    }

    Duration breakTime(){
        return reportCards.stream().map(ReportCard::breakTime).reduce(Duration.ZERO, Duration::plus);
    }

    Duration remoteTime(){
        return reportCards.stream().map(ReportCard::remoteTime).reduce(Duration.ZERO, Duration::plus);
    }

    Duration noWorkTime(){
        return reportCards.stream().map(ReportCard::noWorkTime).reduce(Duration.ZERO, Duration::plus);
    }

    public boolean isDetailed(){
        return detailed;
    }

    WorkerDto getWorkerDto(){
        return workerDto;
    }

    LocalDateTime getFrom(){
        return from;
    }

    LocalDateTime getTo(){
        return to;
    }

}
