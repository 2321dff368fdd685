/*
 * Renders a report with the com.lowagie PDF API as one nine-column table. The table holds a title
 * row, a row with the worker's name and the period, and a header row. For each report card it adds
 * a card row, the day or activity rows and a per-card totals block; with more than one card a
 * grand-totals block follows, and then a small footer line. generate stores file and report in
 * fields read by the builders and maps FileNotFoundException to FILE_EXCEPTION and
 * DocumentException to DOCUMENT_EXCEPTION. All cells come from overloads that end in
 * createColorCell, and the .pdf suffix is added after the document is closed.
 */
package eu.ralvelin.rcp.reports;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import io.vavr.control.Either;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.format.DateTimeFormatter;

/** Generator pliku pdf. */
class PdfReportGenerator implements ReportGenerator {
    private Formatter formatter;
    private Report report;
    private File file;
    private Font font;

    /**
     * @param formatter formatter
     */
    PdfReportGenerator(Formatter formatter) {
        this.formatter = formatter;
        // Every cell uses 10-point Helvetica with the Cp1250 code page, which covers the Polish
        // letters in labels, names and notes.
        font = FontFactory.getFont("Helvetica", "Cp1250", 10f);
    }

    @Override
    public Either<GeneratorError, ReportFile> generate(File file, Report report) {
        // Each call overwrites these fields and the private builders read them, so one call must
        // finish before the next starts on the same instance.
        this.file = file;
        this.report = report;
        try {
            if (report.isDetailed()) {
                return Either.right(generateDetailedReport());
            }
            return Either.right(generateSummaryReport());
        } catch (FileNotFoundException ex) {
            return Either.left(GeneratorError.FILE_EXCEPTION);
        } catch (DocumentException ex) {
            return Either.left(GeneratorError.DOCUMENT_EXCEPTION);
        }
    }

    @SuppressWarnings("Duplicates")
    private ReportFile generateSummaryReport() throws FileNotFoundException, DocumentException {
        // createDocument attaches a PdfWriter and opens the output stream, which creates or
        // truncates the file. open must come before any add.
        Document document = createDocument(file);
        document.open();

        // In every row below the column spans add up to nine. For example, a day row has seven
        // single cells plus notes spanning 2.
        PdfPTable table = new PdfPTable(9);
        table.setWidthPercentage(100f);

        table.addCell(createGrayCell("RAPORT CZASU PRACY\npodsumowujący", 9));

        createRowsWithWorkerDataAndPeriod(table);

        table.addCell(createGrayCell("Data"));
        table.addCell(createGrayCell("Początek"));
        table.addCell(createGrayCell("Koniec"));
        table.addCell(createGrayCell("Czas pracy (A)"));
        table.addCell(createGrayCell("Czas przerw (B)"));
        table.addCell(createGrayCell("Czas wyjść służbowych (C)"));
        table.addCell(createGrayCell("Całkowity czas pracy (A+B+C)"));
        table.addCell(createGrayCell("Uwagi", 2));
        report.getReportCards().forEach(reportCard -> {
            // Each card begins with a full-width row showing the card's token.
            table.addCell(createGrayCell("Karta: " + reportCard.getCard().getToken(), 9));
            reportCard.getWorkDays().forEach(workDay -> {
                // The E pattern adds the short weekday name in the default locale after the day
                // and month.
                table.addCell(createCell(workDay.getFrom().format(DateTimeFormatter.ofPattern("dd-MM E"))));
                table.addCell(createCell(workDay.getFrom().format(DateTimeFormatter.ofPattern("HH:mm"))));
                table.addCell(createCell(workDay.getTo().format(DateTimeFormatter.ofPattern("HH:mm"))));
                table.addCell(createCell(formatter.duration(workDay.workTime())));
                table.addCell(createCell(formatter.duration(workDay.breakTime())));
                table.addCell(createCell(formatter.duration(workDay.remoteTime())));
                table.addCell(createCell(formatter.duration(workDay.sumAll())));
                table.addCell(createCell(workDay.getNotes(), 2));
            });
            // Per-card totals: a label spanning the date, start and end columns, then the four
            // sums under their headers. An empty gray cell fills the two notes columns. The total
            // here is computed as work plus break plus remote.
            table.addCell(createGrayCell("PODSUMOWANIE", 3));
            table.addCell(createCell(formatter.duration(reportCard.workTime())));
            table.addCell(createCell(formatter.duration(reportCard.breakTime())));
            table.addCell(createCell(formatter.duration(reportCard.remoteTime())));
            table.addCell(createCell(formatter.duration(reportCard.workTime()
                    .plus(reportCard.breakTime().plus(reportCard.remoteTime())))));
            table.addCell(createGrayCell("", 2));
        });

        // Grand totals appear only with two or more cards, since a single card is already summed
        // in its own block.
        if (report.getReportCards().size() > 1) {
            // The label spans 3 columns by 2 rows and the blank on the right spans 2 by 2. The
            // four headers therefore fill columns 4 to 7, and on the next row the four values fall
            // beneath them.
            table.addCell(createGrayCell("PODSUMOWANIE\nWSZYSTKICH KART", 3, 2));
            table.addCell(createGrayCell("Czas pracy (A)"));
            table.addCell(createGrayCell("Czas przerw (B)"));
            table.addCell(createGrayCell("Czas wyjść służbowych (C)"));
            table.addCell(createGrayCell("Całkowity czas pracy (A+B+C)"));
            table.addCell(createGrayCell("", 2, 2));

            Duration allWorkTime = Duration.ZERO;
            Duration allBreakTime = Duration.ZERO;
            Duration allRemoteTime = Duration.ZERO;
            Duration allSumTime = Duration.ZERO;

            // Adds up each card's three categories, while the total column adds up each card's
            // allTime() instead.
            for (ReportCard reportCard : report.getReportCards()) {
                allWorkTime = allWorkTime.plus(reportCard.workTime());
                allBreakTime = allBreakTime.plus(reportCard.breakTime());
                allRemoteTime = allRemoteTime.plus(reportCard.remoteTime());
                allSumTime = allSumTime.plus(reportCard.allTime());
            }

            table.addCell(createCell(formatter.duration(allWorkTime)));
            table.addCell(createCell(formatter.duration(allBreakTime)));
            table.addCell(createCell(formatter.duration(allRemoteTime)));
            table.addCell(createCell(formatter.duration(allSumTime)));
        }

        document.add(table);
        document.add(createFooter());
        document.close();

        // The rename happens after close, once the writer has finished and released the file.
        setFileExtension();

        return new ReportFile(file, report);
    }

    private void createRowsWithWorkerDataAndPeriod(PdfPTable table) {
        // Worker row: a label, the name over 4 columns, a label, and the period over 3, nine
        // columns in all.
        table.addCell(createGrayCell("Pracownik: "));
        table.addCell(createCell(report.getWorkerDto().getFullName(), 4));
        table.addCell(createGrayCell("Okres: "));
        table.addCell(createCell(
                report.getFrom().format(DateTimeFormatter.ofPattern("dd.MM.y"))
                        + " - "
                        + report.getTo().format(DateTimeFormatter.ofPattern("dd.MM.y")), 3));
    }

    @SuppressWarnings("Duplicates")
    private ReportFile generateDetailedReport() throws FileNotFoundException, DocumentException {
        Document document = createDocument(file);
        document.open();

        PdfPTable table = new PdfPTable(9);
        table.setWidthPercentage(100f);

        table.addCell(createGrayCell("RAPORT CZASU PRACY\nszczegółowy", 9));

        createRowsWithWorkerDataAndPeriod(table);

        table.addCell(createGrayCell("Data"));
        table.addCell(createGrayCell("Od"));
        table.addCell(createGrayCell("Do"));
        table.addCell(createGrayCell("Aktywność", 2));
        table.addCell(createGrayCell("Czas trwania", 2));
        table.addCell(createGrayCell("Uwagi", 2));

        report.getReportCards()
                .forEach(reportCard -> {
                    table.addCell(createGrayCell("Karta: " + reportCard.getCard().getToken(), 9));
                    reportCard.getWorkDays()
                            .forEach(workDay -> {
                                // The date cell spans as many rows as the day has activities. Each
                                // activity row then fills only the remaining eight columns:
                                // 1+1+2+2+2.
                                table.addCell(createCell(workDay.getFrom()
                                        .format(DateTimeFormatter.ofPattern("dd-MM E")), 1, workDay.getActivities().size()));

                                for (Activity activity : workDay.getActivities()) {
                                    table.addCell(createCell(activity.getFrom().format(DateTimeFormatter.ofPattern("HH:mm"))));
                                    table.addCell(createCell(activity.getTo().format(DateTimeFormatter.ofPattern("HH:mm"))));
                                    table.addCell(createCell(activity.getType(), 2));
                                    // Shows getTime, the whole span of the activity whatever its
                                    // type.
                                    table.addCell(createCell(formatter.duration(activity.getTime()), 2));
                                    table.addCell(createCell(activity.getNote(), 2));
                                }
                            });
                    // Per-card block: a label 5 columns wide and 2 rows tall, with four headers
                    // filling columns 6 to 9. The four values on the next row land beneath those
                    // headers, beside the label.
                    table.addCell(createGrayCell("PODSUMOWANIE", 5, 2));
                    table.addCell(createGrayCell("Czas pracy (A)", 1));
                    table.addCell(createGrayCell("Czas przerw (B)", 1));
                    table.addCell(createGrayCell("Czas wyjść służbowych (C)", 1));
                    table.addCell(createGrayCell("Całkowity czas pracy (A+B+C)", 1));
                    table.addCell(createCell(formatter.duration(reportCard.workTime()), 1));
                    table.addCell(createCell(formatter.duration(reportCard.breakTime()), 1));
                    table.addCell(createCell(formatter.duration(reportCard.remoteTime()), 1));
                    table.addCell(createCell(formatter.duration(reportCard.workTime()
                            .plus(reportCard.breakTime().plus(reportCard.remoteTime()))), 1));
                });

        // Same layout as the per-card block, with sums taken across all cards; the total adds each
        // card's allTime().
        if (report.getReportCards().size() > 1) {
            table.addCell(createGrayCell("PODSUMOWANIE\nWSZYSTKICH KART", 5, 2));
            table.addCell(createGrayCell("Czas pracy (A)", 1));
            table.addCell(createGrayCell("Czas przerw (B)", 1));
            table.addCell(createGrayCell("Czas wyjść służbowych (C)", 1));
            table.addCell(createGrayCell("Całkowity czas pracy (A+B+C)", 1));

            Duration allWorkTime = Duration.ZERO;
            Duration allBreakTime = Duration.ZERO;
            Duration allRemoteTime = Duration.ZERO;
            Duration allSumTime = Duration.ZERO;

            for (ReportCard reportCard : report.getReportCards()) {
                allWorkTime = allWorkTime.plus(reportCard.workTime());
                allBreakTime = allBreakTime.plus(reportCard.breakTime());
                allRemoteTime = allRemoteTime.plus(reportCard.remoteTime());
                allSumTime = allSumTime.plus(reportCard.allTime());
            }

            table.addCell(createCell(formatter.duration(allWorkTime), 1));
            table.addCell(createCell(formatter.duration(allBreakTime), 1));
            table.addCell(createCell(formatter.duration(allRemoteTime), 1));
            table.addCell(createCell(formatter.duration(allSumTime), 1));
        }

        table.setHorizontalAlignment(Element.ALIGN_CENTER); // zmieniamy położenie na środek

        document.add(table);
        document.add(createFooter());
        document.close();

        setFileExtension();

        return new ReportFile(file, report);
    }

    private void setFileExtension() throws FileNotFoundException {
        // Appends .pdf only when the name has no .pdf anywhere in it. The renamed file becomes the
        // report's file; a failed rename is a file error.
        if (!file.getName().contains(".pdf")) {
            File renamed = new File(file.getPath().concat(".pdf"));
            if (!file.renameTo(renamed)) {
                // The thrown type matters, because generate catches only FileNotFoundException and
                // DocumentException, and this one becomes FILE_EXCEPTION.
                throw new FileNotFoundException(renamed.getPath());
            }
            file = renamed;
        }
    }

    private PdfPCell createCell(String text, int columnSpan, int rowSpan) {
        return createColorCell(Color.WHITE, text, columnSpan, rowSpan);
    }

    private PdfPCell createCell(String text, int columnSpan) {
        return createCell(text, columnSpan, 1);
    }

    private PdfPCell createCell(String text) {
        return createCell(text, 1, 1);
    }

    private PdfPCell createGrayCell(String text, int columnSpan, int rowSpan) {
        return createColorCell(Color.LIGHT_GRAY, text, columnSpan, rowSpan);
    }

    /**
     * Every cell is centred both ways and uses the shared font. Data cells are white, and labels
     * and headers are light gray.
     */
    private PdfPCell createColorCell(Color color, String text, int columnSpan, int rowSpan) {
        PdfPCell cell = new PdfPCell(new Phrase(text, font));
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(color);
        cell.setColspan(columnSpan);
        cell.setRowspan(rowSpan);
        return cell;
    }

    private PdfPCell createGrayCell(String text) {
        return createGrayCell(text, 1, 1);
    }

    private PdfPCell createGrayCell(String text, int columnSpan) {
        return createGrayCell(text, columnSpan, 1);
    }

    @SuppressWarnings("unused")
    private Paragraph createBlankSpace() {
        Paragraph paragraph = new Paragraph(" ");
        paragraph.setSpacingAfter(10f);
        return paragraph;
    }

    private Paragraph createFooter() {
        // The footer has its own 7-point Helvetica with the same code page.
        Font footerFont = FontFactory.getFont(FontFactory.HELVETICA, "Cp1250", 7f);
        Paragraph footer = new Paragraph(
                "Raport wygenerowany w oprogramowaniu Ralvelin RCP wersja 3.0.7",
                footerFont);
        return footer;
    }

    private Document createDocument(File file) throws DocumentException, FileNotFoundException {
        Document document = new Document();
        // The writer is not kept because it registers itself with the document; document.close
        // finishes the PDF and closes the stream.
        PdfWriter.getInstance(document, new FileOutputStream(file));
        return document;
    }
}
