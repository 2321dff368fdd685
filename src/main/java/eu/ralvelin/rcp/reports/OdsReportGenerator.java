/*
 * Answers every generate call with GeneratorError.NOT_IMPLEMENTED on the left of the Either,
 * without touching the given file or report.
 */
package eu.ralvelin.rcp.reports;

import io.vavr.control.Either;

import java.io.File;

/**
 * Generator pliku ods.
 */
class OdsReportGenerator implements ReportGenerator {
    private Formatter formatter;

    /**
     * @param formatter formatter
     */
    OdsReportGenerator(Formatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public Either<GeneratorError, ReportFile> generate(File file, Report report) {
        return Either.left(GeneratorError.NOT_IMPLEMENTED);
    }
}
