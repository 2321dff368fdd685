/*
 * Public entry point for report generation that forwards each request unchanged to the
 * package-private ReportManager. The result is either a GeneratorError or the produced ReportFile.
 */
package eu.ralvelin.rcp.reports;

import io.vavr.control.Either;

import java.io.File;
import java.time.LocalDateTime;
import java.util.Set;
import java.util.UUID;

public class ReportFacade{

    private ReportManager reportManager;

    public ReportFacade(final ReportManager reportManager){
        this.reportManager = reportManager;
    }

    /**
     * Builds one report covering every card in cardsId. Cards appear in the set's iteration order.
     */
    public Either<GeneratorError, ReportFile> generateReportManyCard(final UUID workerId, final ReportFileType fileType, final File file,
                                                                     final Set<UUID> cardsId, final LocalDateTime from, final LocalDateTime to,
                                                                     final boolean detailed){
        return reportManager.generateReportManyCard(workerId, fileType, file, cardsId, from, to, detailed);
    }

    /**
     * Like the many-card call, but for a single card. The returned file may have a different name
     * than the one passed in, because a generator can rename it.
     */
    public Either<GeneratorError, ReportFile> generateReportOneCard(final UUID workerId, final ReportFileType fileType, final File file,
                                                                    final UUID cardId, final LocalDateTime from, final LocalDateTime to,
                                                                    final boolean detailed){
        return reportManager.generateReportOneCard(workerId, fileType, file, cardId, from, to, detailed);
    }

}
