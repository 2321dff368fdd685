/*
 * Writes a report as semicolon-separated text: a line with the worker's full name and the period,
 * a column header line, then the rows for all report cards in order. The summary layout has one
 * row per work day and the detailed layout one row per activity. generate stores the file and the
 * report in fields read by the builders and by setFileExtension, and turns an IOException from
 * writing or renaming into FILE_EXCEPTION. The whole text is built in memory first, and the .csv
 * suffix is added only after the writer is closed.
 */
package eu.ralvelin.rcp.reports;

import io.vavr.control.Either;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.format.DateTimeFormatter;

/**
 * Generator csv.
 */
class CsvReportGenerator implements ReportGenerator {
    private Formatter formatter;
    private File file;
    private Report report;

    /**
     * @param formatter formatter
     */
    CsvReportGenerator(Formatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public Either<GeneratorError, ReportFile> generate(File file, Report report) {
        this.file = file;
        this.report = report;

        try {
            // The detailed flag alone chooses the layout; both layouts produce a ReportFile in the
            // same way.
            if (report.isDetailed()) {
                return Either.right(createDetailedReport());
            }
            return Either.right(createSummaryReport());
        } catch (IOException ex) {
            return Either.left(GeneratorError.FILE_EXCEPTION);
        }
    }

    private ReportFile createSummaryReport() throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("Pracownik: ").append(report.getWorkerDto().getFullName());
        // The period bounds use a two-digit day and month followed by the full year, separated by
        // dots.
        sb.append(" Okres: ").append(report.getFrom().format(DateTimeFormatter.ofPattern("dd.MM.y"))).append(" - ")
                .append(report.getTo().format(DateTimeFormatter.ofPattern("dd.MM.y"))).append("\n");
        sb.append("Od;");
        sb.append("Do;");
        sb.append("Czas pracy (A);");
        sb.append("Czas przerw (B);");
        sb.append("Czas wyjść służbowych (C);");
        sb.append("Całkowity czas pracy (A+B+C);");
        sb.append("Uwagi;\n");
        report.getReportCards()
                .forEach(reportCard -> reportCard.getWorkDays()
                        .forEach(workDay -> {
                            // Start and end use year-month-day and 24-hour time. Every field,
                            // including the last, ends with a semicolon, so each row ends with a
                            // separator just as the header line does.
                            sb.append(workDay.getFrom().format(DateTimeFormatter.ofPattern("y-MM-dd HH:mm")).concat(";"));
                            sb.append(workDay.getTo().format(DateTimeFormatter.ofPattern("y-MM-dd HH:mm")).concat(";"));
                            sb.append(formatter.duration(workDay.workTime()).concat(";"));
                            sb.append(formatter.duration(workDay.breakTime()).concat(";"));
                            sb.append(formatter.duration(workDay.remoteTime()).concat(";"));
                            // The total column takes the work day's sumAll, under the A+B+C
                            // header.
                            sb.append(formatter.duration(workDay.sumAll()).concat(";"));
                            sb.append(workDay.getNotes().concat(";"));
                            sb.append("\n");
                        }));

        // PrintWriter(File) creates or truncates the file and encodes with the platform default
        // charset, which decides how the Polish header text is stored. It is opened only once the
        // text is built, so a failure while building leaves no open file.
        PrintWriter writer = new PrintWriter(file);
        writer.write(sb.toString());
        writer.close();

        setFileExtension();

        return new ReportFile(file, report);
    }

    @SuppressWarnings("Duplicates")
    private ReportFile createDetailedReport() throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("Pracownik: ").append(report.getWorkerDto().getFullName());
        sb.append(" Okres: ").append(report.getFrom().format(DateTimeFormatter.ofPattern("dd.MM.y"))).append(" - ")
                .append(report.getTo().format(DateTimeFormatter.ofPattern("dd.MM.y"))).append("\n");
        sb.append("Od;");
        sb.append("Do;");
        sb.append("Czas pracy (A);");
        sb.append("Czas przerw (B);");
        sb.append("Czas wyjść służbowych (C);");
        sb.append("Uwagi;\n");

        // Every activity gets a row whatever its type. An activity outside work has none of the
        // three categories, so all its time columns show zero.
        report.getReportCards()
                .forEach(reportCard -> reportCard.getWorkDays()
                        .forEach(workDay -> workDay.getActivities().forEach(activity -> {
                            sb.append(activity.getFrom().format(DateTimeFormatter.ofPattern("y-MM-dd HH:mm")).concat(";"));
                            sb.append(activity.getTo().format(DateTimeFormatter.ofPattern("y-MM-dd HH:mm")).concat(";"));
                            sb.append(formatter.duration(activity.workTime()).concat(";"));
                            sb.append(formatter.duration(activity.breakTime()).concat(";"));
                            sb.append(formatter.duration(activity.remoteTime()).concat(";"));
                            sb.append(activity.getNote().concat(";"));
                            sb.append("\n");
                        })
                ));

        // This is the same write step as in the summary layout, opened only after the text is
        // complete.
        PrintWriter writer = new PrintWriter(file);
        writer.write(sb.toString());
        writer.close();

        setFileExtension();

        return new ReportFile(file, report);
    }

    /**
     * The renamed file becomes the report's file; a failed rename is a file error.
     */
    private void setFileExtension() throws IOException {
        // The check finds .csv anywhere in the name: "raport" becomes "raport.csv", while
        // "raport.csv.old" stays as it is.
        if (!file.getName().contains(".csv")) {
            File renamed = new File(file.getPath().concat(".csv"));
            if (!file.renameTo(renamed)) {
                throw new IOException("Can not rename " + file);
            }
            // The field is reassigned before the caller builds ReportFile, so the result points at
            // the renamed path.
            file = renamed;
        }
    }
}
