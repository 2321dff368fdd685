/*
 * Assembles reports and hands them to a format-specific generator. For each requested card it asks
 * the event facade for an event processor over the from–to range, takes that processor's
 * activities and work days, and looks up the card data. The cards are wrapped together with the
 * worker's data into a Report, which the generator for the requested file type then writes. The
 * generator map is filled once in the constructor and reused by every call.
 */
package eu.ralvelin.rcp.reports;

import eu.ralvelin.rcp.events.EventFacade;
import eu.ralvelin.rcp.events.EventProcessor;
import eu.ralvelin.rcp.workers.WorkerFacade;
import eu.ralvelin.rcp.workers.dto.CardDto;
import eu.ralvelin.rcp.workers.dto.WorkerDto;

import io.vavr.control.Either;

import java.io.File;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

class ReportManager{

    /**
     * Holds exactly one generator per ReportFileType constant, so get never returns null for a
     * non-null type.
     */
    private HashMap<ReportFileType, ReportGenerator> generators;
    private EventFacade eventFacade;
    private WorkerFacade workerFacade;

    ReportManager(final EventFacade eventFacade, final WorkerFacade workerFacade){
        this.eventFacade = eventFacade;
        this.workerFacade = workerFacade;
        addReportGenerators();
    }

    private void addReportGenerators(){
        generators = new HashMap<>();
        // All three generators share one formatter instance, so durations and dates are rendered
        // the same way in every format.
        final Formatter formatter = new PolishFormatter();
        generators.put(ReportFileType.PDF, new PdfReportGenerator(formatter));
        generators.put(ReportFileType.CSV, new CsvReportGenerator(formatter));
        generators.put(ReportFileType.XLS, new XlsReportGenerator(formatter));
    }

    Either<GeneratorError, ReportFile> generateReportOneCard(final UUID workerId, final ReportFileType fileType, final File file,
                                                             final UUID cardId, final LocalDateTime from, final LocalDateTime to,
                                                             final boolean detailed){

        final ReportCard reportCard = createReportCard(cardId, from, to);
        final WorkerDto workerDto = workerFacade.findWorkerById(workerId).getOrNull();

        // Arrays.asList returns a fixed-size list, so no cards can be added to this one-card
        // report later.
        final Report report = Report.create(workerDto, Arrays.asList(reportCard), from, to, detailed);

        return generators.get(fileType).generate(file, report);
    }

    Either<GeneratorError, ReportFile> generateReportManyCard(final UUID workerId, final ReportFileType fileType, final File file,
                                                              final Set<UUID> cardsId, final LocalDateTime from, final LocalDateTime to,
                                                              final boolean detailed){
        // Each card is built independently over the same range. An empty set gives a report with
        // no cards, whose totals are all zero.
        final List<ReportCard> reportCards = cardsId.stream()
                .map(cardId -> createReportCard(cardId, from, to))
                .collect(Collectors.toList());

        final WorkerDto workerDto = workerFacade.findWorkerById(workerId).getOrNull();
        final Report report = Report.create(workerDto, reportCards, from, to, detailed);
        return generators.get(fileType).generate(file, report);
    }

    private ReportCard createReportCard(final UUID cardId, final LocalDateTime from, final LocalDateTime to){
        // The processor is scoped to this one card and range, and both lists below are read from
        // that same processor instance.
        final EventProcessor eventProcessor = eventFacade.getEventProcessorFor(cardId, from, to);
        final List<Activity> activities = eventProcessor.getActivities();
        final List<WorkDay> workDays = eventProcessor.getWorkDays();
        final CardDto cardDto = workerFacade.getCard(cardId).get();
        return ReportCard.create(cardDto, activities, workDays);
    }

}
