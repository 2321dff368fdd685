/*
 * Generates reports for one worker through the report facade and reads the written PDF, CSV and
 * XLS files back. Each test starts with a new worker holding two new cards, with May 2025 taps
 * that pair into 8:30 and 7:15 on the first card and one hour on the second. The totals checked
 * below follow from these: 15:45 for the first card and 16:45 for both.
 */
package eu.ralvelin.rcp.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.ralvelin.rcp.RcpApplication;
import eu.ralvelin.rcp.SpringTest;
import eu.ralvelin.rcp.events.EventFacade;
import eu.ralvelin.rcp.events.EventMarker;
import eu.ralvelin.rcp.workers.WorkerFacade;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.prefs.Preferences;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;

class ReportFacadeTest extends SpringTest {

    private static final LocalDateTime FROM = LocalDateTime.of(2025, 5, 1, 0, 0);
    private static final LocalDateTime TO = LocalDateTime.of(2025, 6, 1, 0, 0);

    @Autowired
    private ReportFacade reportFacade;

    @Autowired
    private EventFacade eventFacade;

    @Autowired
    private WorkerFacade workerFacade;

    @TempDir
    Path folder;

    private UUID workerId;
    private UUID firstCard;
    private UUID secondCard;

    /**
     * Creates a card with a unique token and assigns it to the current worker, so workerId must be
     * set first.
     */
    private UUID card() {
        UUID card = workerFacade.createCard(unique()).get();
        workerFacade.assignCardToWorker(card, workerId);
        return card;
    }

    private void event(UUID card, EventMarker marker, int day, int hour, int minute) {
        // The returned result is ignored; every event lands in May 2025 on the given day.
        eventFacade.createApplicationEvent(marker, LocalDateTime.of(2025, 5, day, hour, minute), card);
    }

    @BeforeEach
    void workerWithTwoCards() {
        workerId = workerFacade.createWorker("Adam", UUID.randomUUID().toString().substring(0, 8)).get();
        firstCard = card();
        secondCard = card();
        event(firstCard, EventMarker.CARD, 5, 8, 0);
        event(firstCard, EventMarker.CARD, 5, 16, 30);
        event(firstCard, EventMarker.CARD, 6, 7, 45);
        event(firstCard, EventMarker.CARD, 6, 15, 0);
        event(secondCard, EventMarker.CARD, 7, 9, 0);
        event(secondCard, EventMarker.CARD, 7, 10, 0);
    }

    private File generate(ReportFileType type, boolean detailed, Set<UUID> cards) {
        // The base name joins the type and the detail flag, so each report gets its own file. The
        // facade adds the lower-case type as the extension, which is checked against the written
        // path.
        File file = folder.resolve(type + "-" + detailed).toFile();
        File written = reportFacade.generateReportManyCard(workerId, type, file, cards, FROM, TO, detailed).get().getFile();
        assertEquals(file.getPath() + "." + type.name().toLowerCase(), written.getPath());
        assertTrue(written.exists());
        return written;
    }

    private String pdfText(File file) throws Exception {
        PdfReader reader = new PdfReader(file.getPath());
        // Only the text of the first page is checked.
        return new PdfTextExtractor(reader).getTextFromPage(1);
    }

    @Test
    void aCardsActivitiesArePairedTaps() {
        List<Activity> activities = eventFacade.getActivitiesFor(firstCard, FROM, TO);

        assertEquals(2, activities.size());
        assertEquals(LocalDateTime.of(2025, 5, 6, 15, 0), activities.get(1).getTo());
        // 8:00 to 16:30 gives 510 minutes.
        assertEquals(8 * 60 + 30, activities.get(0).getTime().toMinutes());
    }

    @Test
    void oneCardReportIsWrittenAsPdfCsvAndXls() throws Exception {
        File pdfFile = folder.resolve("one").toFile();
        reportFacade.generateReportOneCard(workerId, ReportFileType.PDF, pdfFile, firstCard, FROM, TO, false);
        String pdf = pdfText(new File(pdfFile.getPath() + ".pdf"));
        assertTrue(pdf.contains("podsumowujący"));
        // The per-day times 8:30 and 7:15 and their total 15:45 must appear in the summary PDF.
        assertTrue(pdf.contains("08:30") && pdf.contains("07:15") && pdf.contains("15:45"));
        assertTrue(pdf.contains("3.0.7"));

        assertTrue(pdfText(generate(ReportFileType.PDF, true, Set.of(firstCard))).contains("szczegółowy"));

        List<String> csv = Files.readAllLines(generate(ReportFileType.CSV, false, Set.of(firstCard)).toPath());
        // Two lines come before one row per day, with no line after them.
        assertEquals(4, csv.size());
        assertEquals("2025-05-05 08:00;2025-05-05 16:30;08:30;00:00;00:00;08:30;;", csv.get(2));
        List<String> detailedCsv = Files.readAllLines(generate(ReportFileType.CSV, true, Set.of(firstCard)).toPath());
        // The detailed row has one field fewer than the summary row, which repeats 08:30 before
        // its end.
        assertEquals("2025-05-06 07:45;2025-05-06 15:00;07:15;00:00;00:00;;", detailedCsv.get(3));

        try (HSSFWorkbook xls = new HSSFWorkbook(new FileInputStream(generate(ReportFileType.XLS, false, Set.of(firstCard))))) {
            Sheet sheet = xls.getSheetAt(0);
            // Row and cell indexes count from zero, so the summary sheet holds 7:15 in the fourth
            // row and the total in the ninth.
            assertEquals("07:15", sheet.getRow(3).getCell(3).getStringCellValue());
            assertEquals("15:45", sheet.getRow(8).getCell(6).getStringCellValue());
        }
        try (HSSFWorkbook xls = new HSSFWorkbook(new FileInputStream(generate(ReportFileType.XLS, true, Set.of(firstCard))))) {
            Sheet sheet = xls.getSheetAt(0);
            assertEquals("Praca", sheet.getRow(2).getCell(0).getStringCellValue());
            assertEquals("15:45", sheet.getRow(8).getCell(3).getStringCellValue());
        }
    }

    @Test
    void manyCardsAreSummedTogether() throws Exception {
        String pdf = pdfText(generate(ReportFileType.PDF, false, Set.of(firstCard, secondCard)));
        assertTrue(pdf.contains("WSZYSTKICH KART"));
        // 16:45 is the 15:45 of the first card plus the one hour on the second.
        assertTrue(pdf.contains("16:45"));

        List<String> csv = Files.readAllLines(generate(ReportFileType.CSV, false, Set.of(firstCard, secondCard)).toPath());
        // Five lines: the two leading ones and one row for each of the three days.
        assertEquals(5, csv.size());
    }

    @Test
    void anE303DayOverTheMaximumWorkingTimeGetsANote() throws Exception {
        // The max_working_time preference is set to 9 for this test and removed in finally, even
        // when an assert fails.
        Preferences prefs = Preferences.userNodeForPackage(RcpApplication.class);
        prefs.put("max_working_time", "9");
        try {
            // A new card on the same worker is used alone in the report, so the setup taps do not
            // appear in it.
            UUID card = card();
            event(card, EventMarker.START, 12, 6, 0);
            event(card, EventMarker.STOP, 12, 16, 0);
            event(card, EventMarker.START, 13, 8, 0);
            event(card, EventMarker.STOP, 13, 16, 0);

            List<String> csv = Files.readAllLines(generate(ReportFileType.CSV, false, Set.of(card)).toPath());

            assertTrue(csv.get(2).startsWith("2025-05-12 06:00;2025-05-12 16:00;10:00;00:00;00:00;10:00;"));
            // The 10-hour day exceeds the 9 set above and gets the note; the 8-hour day does not.
            assertTrue(csv.get(2).endsWith("Przekroczono czas pracy. Możliwy błąd w odbiciu pracownika.;"));
            assertTrue(csv.get(3).contains(";08:00;") && !csv.get(3).contains("Przekroczono"));
        } finally {
            prefs.remove("max_working_time");
        }
    }
}
