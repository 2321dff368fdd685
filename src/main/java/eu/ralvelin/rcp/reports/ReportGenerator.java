/*
 * Contract for writing a report into a file, where failure is returned as a Left value instead of
 * thrown.
 */
package eu.ralvelin.rcp.reports;

import io.vavr.control.Either;

import java.io.File;

public interface ReportGenerator{
    Either<GeneratorError, ReportFile> generate(final File file, final Report report);
}
