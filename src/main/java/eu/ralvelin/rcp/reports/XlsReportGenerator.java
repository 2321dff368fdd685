/*
 * Writes a report as an HSSF (binary .xls) workbook in one of two layouts, chosen by the report's
 * detailed flag: a summary with one row per work day, or a detailed sheet with one row per
 * activity. Both layouts share one shape: row 0 holds the worker's name and the date range, row 1
 * the column headers, data rows start at row 2, then come three empty rows, a label row and a
 * totals row taken from the report's activity sums. generate stores the file and the report in
 * fields that the layout methods and setFileExtension read, so one call must finish before another
 * starts on the same instance.
 */
package eu.ralvelin.rcp.reports;

import io.vavr.control.Either;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

class XlsReportGenerator implements ReportGenerator{

    /**
     * columns.length also bounds the name row in both layouts and the detailed autosize loop.
     */
    private String[] columns = {"Aktywnosc", "Od", "Do", "Suma"};
    /**
     * Summary header texts. The eight entries line up with cells 0 to 7 of each day row and also
     * bound the summary autosize loop.
     */
    private String[] columnsSummary = {"Data", "Od", "Do", "Czas pracy (A)", "Czas przerw (B)",
            "Czas wyjść służbowych (C)", "Całkowity czas pracy (A+B+C)", "Uwagi"};
    private Formatter formatter;
    private File file;
    private Report report;

    XlsReportGenerator(final Formatter formatter){
        this.formatter = formatter;
    }

    @Override
    public Either<GeneratorError, ReportFile> generate(final File file, final Report report){
        // Both fields must be set before either layout runs, because the layout methods take no
        // arguments.
        this.file = file;
        this.report = report;
        try{
            if(report.isDetailed()){
                return Either.right(generateDetailedReport());
            } else
                return Either.right(generateSummaryReport());
        } catch(IOException ex){
            // Only IOException is mapped here, and it covers both a failed write and a failed
            // rename. Runtime errors from the workbook or the report data propagate to the caller.
            return Either.left(GeneratorError.FILE_EXCEPTION);
        }
    }

    private ReportFile generateSummaryReport() throws IOException{

        final Workbook workbook = new HSSFWorkbook();
        final Sheet sheet = workbook.createSheet("Raport " + report.getWorkerDto().getFullName());
        final Font headerFont = workbook.createFont();
        headerFont.setBold(true);
        headerFont.setFontHeightInPoints((short)12);
        final CellStyle headerCellStyle = workbook.createCellStyle();
        headerCellStyle.setFont(headerFont);

        final Row nameRow = sheet.createRow(0);
        // Cell 0 gets the full name, and cell 1 stays empty but styled. Cells 2 and 3 get the from
        // and to dates formatted as dd.MM.yyyy.
        for(int i = 0; i < columns.length; i++){
            final Cell cell = nameRow.createCell(i);
            if(i == 0){
                cell.setCellValue(report.getWorkerDto().getFullName());
            } else if(i == 2){
                cell.setCellValue(report.getFrom().format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
            } else if(i == 3){
                cell.setCellValue(report.getTo().format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
            }
            cell.setCellStyle(headerCellStyle);
        }

        final Row headerRow = sheet.createRow(1);
        for(int i = 0; i < columnsSummary.length; i++){
            final Cell cell = headerRow.createCell(i);
            cell.setCellValue(columnsSummary[i]);
            cell.setCellStyle(headerCellStyle);
        }

        // A mutable counter is needed because lambdas can only capture effectively final locals.
        // Each getAndIncrement hands out the current row and advances the counter.
        final AtomicInteger rowNum = new AtomicInteger(2);
        report.getReportCards().forEach(reportCard -> {
            // Days from all cards form one run of rows, card after card, with nothing between
            // cards. Each day needs an end time, because its to value is formatted here.
            reportCard.getWorkDays().forEach(workDay -> {

                final Row dayRow = sheet.createRow(rowNum.getAndIncrement());
                dayRow.createCell(0).setCellValue(workDay.getFrom().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                dayRow.createCell(1).setCellValue(workDay.getFrom().format(DateTimeFormatter.ofPattern("HH:mm")));
                dayRow.createCell(2).setCellValue(workDay.getTo().format(DateTimeFormatter.ofPattern("HH:mm")));
                // Columns 3 to 6 hold the day's activity sums and their A+B+C total, which leaves
                // out no-work time.
                dayRow.createCell(3).setCellValue(formatter.duration(workDay.workTime()));
                dayRow.createCell(4).setCellValue(formatter.duration(workDay.breakTime()));
                dayRow.createCell(5).setCellValue(formatter.duration(workDay.remoteTime()));
                dayRow.createCell(6).setCellValue(formatter.duration(workDay.sumAll()));
                dayRow.createCell(7).setCellValue(workDay.getNotes());

            });
        });

        // Leave blank rows before the totals
        rowNum.getAndIncrement();
        rowNum.getAndIncrement();
        rowNum.getAndIncrement();
        // With two cards of three and two days, day rows are 2 to 6, rows 7 to 9 stay blank, the
        // labels land on row 10 and the totals on row 11.
        final Row totalsLabelRow = sheet.createRow(rowNum.getAndIncrement());

        totalsLabelRow.createCell(3).setCellValue("Czas pracy (A)");
        totalsLabelRow.createCell(4).setCellValue("Czas przerw (B)");
        totalsLabelRow.createCell(5).setCellValue("Czas wyjść służbowych (C)");
        totalsLabelRow.createCell(6).setCellValue("Całkowity czas pracy (A+B+C)");

        // These totals are computed through Report from the cards' activities, not by adding up
        // the day rows above.
        final Row totalsRow = sheet.createRow(rowNum.getAndIncrement());
        totalsRow.createCell(3).setCellValue(formatter.duration(report.workTime()));
        totalsRow.createCell(4).setCellValue(formatter.duration(report.breakTime()));
        totalsRow.createCell(5).setCellValue(formatter.duration(report.remoteTime()));
        // Column 6 adds all three sums: for example, 40h work, 5h breaks and 2h remote give 47h.
        totalsRow.createCell(6).setCellValue(formatter.duration(report.workTime().plus(report.breakTime()).plus(report.remoteTime())));

        for(int i = 0; i < columnsSummary.length; i++){
            sheet.autoSizeColumn(i);
        }

        try (final FileOutputStream fileOut = new FileOutputStream(file)) {
            workbook.write(fileOut);
        }
        // The suffix is added only after the bytes are written, so the data is first stored under
        // the name that was passed in.
        setFileExtension();
        return new ReportFile(file, report);
    }

    private ReportFile generateDetailedReport() throws IOException{

        final Workbook workbook = new HSSFWorkbook();
        final Sheet sheet = workbook.createSheet("Raport " + report.getWorkerDto().getFullName());
        final Font headerFont = workbook.createFont();
        headerFont.setBold(true);
        headerFont.setFontHeightInPoints((short)12);
        final CellStyle headerCellStyle = workbook.createCellStyle();
        headerCellStyle.setFont(headerFont);

        final Row nameRow = sheet.createRow(0);
        for(int i = 0; i < columns.length; i++){
            final Cell cell = nameRow.createCell(i);
            if(i == 0){
                cell.setCellValue(report.getWorkerDto().getFullName());
            } else if(i == 2){
                cell.setCellValue(report.getFrom().format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
            } else if(i == 3){
                cell.setCellValue(report.getTo().format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
            }
            cell.setCellStyle(headerCellStyle);
        }

        final Row headerRow = sheet.createRow(1);
        // The detailed header row uses the four activity column titles instead of the summary
        // titles.
        for(int i = 0; i < columns.length; i++){
            final Cell cell = headerRow.createCell(i);
            cell.setCellValue(columns[i]);
            cell.setCellStyle(headerCellStyle);
        }

        final AtomicInteger rowNum = new AtomicInteger(2);
        report.getReportCards().forEach(reportCard -> {
            // Activities from all cards are listed card after card. Column 0 holds the activity's
            // type label, and columns 1 and 2 its start and end, formatted by the shared
            // formatter.
            reportCard.getActivities().forEach(activity -> {

                final Row activityRow = sheet.createRow(rowNum.getAndIncrement());
                activityRow.createCell(0).setCellValue(activity.getType());
                activityRow.createCell(1).setCellValue(formatter.date(activity.getFrom()));
                activityRow.createCell(2).setCellValue(formatter.date(activity.getTo()));
                activityRow.createCell(3).setCellValue(formatter.duration(activity.getTime()));
            });
        });

        // Leave blank rows before the totals
        rowNum.getAndIncrement();
        rowNum.getAndIncrement();
        rowNum.getAndIncrement();
        final Row totalsLabelRow = sheet.createRow(rowNum.getAndIncrement());

        totalsLabelRow.createCell(0).setCellValue("Suma pracy");
        totalsLabelRow.createCell(1).setCellValue("Suma przerw");
        totalsLabelRow.createCell(2).setCellValue("Suma pracy sluzbowej");
        totalsLabelRow.createCell(3).setCellValue("Suma pracy (bez przerw)");

        final Row totalsRow = sheet.createRow(rowNum.getAndIncrement());
        totalsRow.createCell(0).setCellValue(formatter.duration(report.workTime()));
        totalsRow.createCell(1).setCellValue(formatter.duration(report.breakTime()));
        totalsRow.createCell(2).setCellValue(formatter.duration(report.remoteTime()));
        // Unlike the summary total, this one is work plus remote time without breaks: 40h work, 5h
        // breaks and 2h remote give 42h.
        totalsRow.createCell(3).setCellValue(formatter.duration(report.workTime().plus(report.remoteTime())));

        for(int i = 0; i < columns.length; i++){
            sheet.autoSizeColumn(i);
        }

        try (final FileOutputStream fileOut = new FileOutputStream(file)) {
            workbook.write(fileOut);
        }
        setFileExtension();
        return new ReportFile(file, report);
    }

    /**
     * A name that contains ".xls" anywhere, such as "a.xls.tmp", is left unchanged. The renamed
     * file becomes the report's file; a failed rename is a file error.
     */
    private void setFileExtension() throws IOException{
        if(!file.getName().contains(".xls")) {
            // For example, a file named report becomes report.xls in the same directory.
            final File renamed = new File(file.getPath().concat(".xls"));
            // renameTo signals failure by returning false rather than throwing, so the result has
            // to be checked explicitly.
            if(!file.renameTo(renamed)) throw new IOException("Can not rename " + file);
            file = renamed;
        }
    }
}
