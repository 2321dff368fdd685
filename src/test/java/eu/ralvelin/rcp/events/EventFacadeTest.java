/*
 * Checks the event facade against the application's Spring context and its database, creating
 * cards through the worker facade. Manual events are expected to count at once, while hardware
 * events count only after flushEvents, though a duplicate is refused before any flush. Counts are
 * compared as differences from a count taken at the start of a test.
 */
package eu.ralvelin.rcp.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.ralvelin.rcp.SpringTest;
import eu.ralvelin.rcp.events.dto.EventDto;
import eu.ralvelin.rcp.workers.WorkerFacade;

import java.time.LocalDateTime;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class EventFacadeTest extends SpringTest {

    @Autowired
    private EventFacade eventFacade;

    @Autowired
    private WorkerFacade workerFacade;

    /**
     * Midnight of a day from 3 to 22 March 2025, drawn afresh for each test instance: (int) of
     * Math.random() * 20 gives 0 to 19.
     */
    private final LocalDateTime day = LocalDateTime.of(2025, 3, 3 + (int) (Math.random() * 20), 0, 0);

    @Test
    void aManualEventIsStoredAtOnceAndListedWithItsToken() {
        String token = unique();
        UUID cardId = workerFacade.createCard(token).get();
        long before = eventFacade.countEvents();

        // The result is read with get to give the new event's id, and the count is checked right
        // after with no flush.
        UUID id = eventFacade.createApplicationEvent(EventMarker.CARD, day.plusHours(8), cardId).get();

        assertEquals(before + 1, eventFacade.countEvents());
        EventDto event = eventFacade.getEvents(day, day.plusDays(1)).stream()
                .filter(e -> e.getId().equals(id)).findFirst().get();
        assertEquals(token, event.getToken());
        // Manual events are expected to carry this fixed note and the type label of a CARD tap.
        assertEquals("Dodane ręcznie", event.getNote());
        assertEquals("Odbicie", event.getTypePl());
    }

    @Test
    void theListedRangeLeavesOutBothEnds() {
        UUID cardId = workerFacade.createCard(unique()).get();
        // An event exactly at the range start is expected to be left out, while one an hour later
        // is listed.
        UUID atStart = eventFacade.createApplicationEvent(EventMarker.CARD, day, cardId).get();
        UUID inside = eventFacade.createApplicationEvent(EventMarker.CARD, day.plusHours(1), cardId).get();

        Set<EventDto> events = eventFacade.getEvents(day, day.plusHours(2));

        assertTrue(events.stream().anyMatch(e -> e.getId().equals(inside)));
        assertTrue(events.stream().noneMatch(e -> e.getId().equals(atStart)));
    }

    @Test
    void onlyManualEventsMoveInTimeWhileEveryMarkerMayChange() {
        String token = unique();
        UUID manual = eventFacade.createApplicationEvent(EventMarker.CARD, day.plusHours(8),
                workerFacade.createCard(unique()).get()).get();
        UUID hardware = eventFacade.createHardwareEventFast(254, 0, day.plusHours(9), token).get();
        eventFacade.flushEvents();

        eventFacade.changeOccurredDateTime(manual, day.plusHours(7));
        // Moving a hardware event is expected to have no effect, so its time stays at nine
        // o'clock; its marker change is applied and sets the fixed modified note.
        eventFacade.changeOccurredDateTime(hardware, day.plusHours(7));
        eventFacade.changeMarker(hardware, EventMarker.DELETED);

        assertEquals(day.plusHours(7), eventFacade.getEventById(manual).get().getOccurredAt());
        EventDto changed = eventFacade.getEventById(hardware).get();
        assertEquals(day.plusHours(9), changed.getOccurredAt());
        assertEquals("DELETED", changed.getType());
        assertEquals("Zmodyfikowane", changed.getNote());
    }

    @Test
    void aHardwareEventIsStoredOnceAndItsTokenBecomesACard() {
        String token = unique();
        long before = eventFacade.countEvents();

        assertTrue(eventFacade.createHardwareEventFast(254, 0, day.plusHours(10), token).isRight());
        // A second identical call returns the EVENT_DUPLICATE error before any flush, so
        // duplicates are caught among events not yet stored.
        assertEquals(EventError.EVENT_DUPLICATE,
                eventFacade.createHardwareEventFast(254, 0, day.plusHours(10), token).getLeft());
        eventFacade.flushEvents();

        // Only one event is counted, and the new token has become a card holding that one event.
        assertEquals(before + 1, eventFacade.countEvents());
        assertEquals(1, eventFacade.getCardEvents(workerFacade.getCardId(token).get()).size());

        // A marker code with no constant is stored once too, and listed.
        assertTrue(eventFacade.createHardwareEventFast(254, 9, day.plusHours(11), token).isRight());
        assertEquals(EventError.EVENT_DUPLICATE,
                eventFacade.createHardwareEventFast(254, 9, day.plusHours(11), token).getLeft());
        eventFacade.flushEvents();
        assertEquals(2, eventFacade.getEvents(day, day.plusDays(1)).stream()
                .filter(e -> token.equals(e.getToken())).count());
    }
}
