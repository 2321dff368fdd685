/*
 * Runs the worker, event and report facades built by InMemorySystem with no database. The test
 * goes from creating a worker and a card through to a CSV report written to a temporary folder.
 */
package eu.ralvelin.rcp.infrastructure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.ralvelin.rcp.events.EventMarker;
import eu.ralvelin.rcp.reports.ReportFileType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InMemorySystemTest {

    @Test
    void facadesWorkTogetherWithoutADatabase(@TempDir Path folder) throws Exception {
        InMemorySystem system = new InMemorySystem();
        UUID workerId = system.getWorkerFacade().createWorker("Jan", "Nowak").get();
        UUID cardId = system.getWorkerFacade().createCard("0102030405").get();
        system.getWorkerFacade().assignCardToWorker(cardId, workerId);
        LocalDateTime morning = LocalDateTime.of(2025, 4, 2, 8, 0);
        system.getEventFacade().createApplicationEvent(EventMarker.CARD, morning, cardId);
        // The hardware event uses the token of the card created above, so after the flush its tap
        // pairs with the 8:00 manual one.
        system.getEventFacade().createHardwareEventFast(254, 0, morning.plusHours(8), "0102030405");
        system.getEventFacade().flushEvents();

        assertEquals("Jan Nowak", system.getWorkerFacade().getCard(cardId).get().getWorker());
        assertEquals(2, system.getEventFacade().countEvents());
        File file = folder.resolve("raport").toFile();
        // The report is given a file name without an extension; the facade writes raport.csv,
        // whose third line is expected to hold the 8:00 to 16:00 pair of eight hours.
        assertTrue(system.getReportFacade().generateReportOneCard(workerId, ReportFileType.CSV, file, cardId,
                morning.minusDays(1), morning.plusDays(1), false).isRight());
        List<String> csv = Files.readAllLines(folder.resolve("raport.csv"));
        assertTrue(csv.get(2).startsWith("2025-04-02 08:00;2025-04-02 16:00;08:00;"));
    }
}
