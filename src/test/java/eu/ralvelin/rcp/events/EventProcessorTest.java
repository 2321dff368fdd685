/*
 * Feeds hand-built application events for one random card to the two event processors and checks
 * the activities and work days they build. Each test adds all its events before calling process
 * once, then reads the activities in time order and the work days grouped from them.
 */
package eu.ralvelin.rcp.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.ralvelin.rcp.reports.Activity;
import eu.ralvelin.rcp.reports.MainActivityCreator;
import eu.ralvelin.rcp.reports.WorkDay;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class EventProcessorTest {

    private final UUID card = UUID.randomUUID();

    private Event at(EventMarker marker, int day, int hour, int minute) {
        return Event.createApplicationEvent(marker, LocalDateTime.of(2025, 3, day, hour, minute), card);
    }

    private EventProcessor process(EventProcessor processor, Event... events) {
        processor.addEvents(Arrays.asList(events));
        processor.process();
        return processor;
    }

    @Test
    void e302PairsTapsAndClosesAPairAcrossMidnightAtTheEndOfItsDay() {
        // Expected pairing: 8:00 with 16:00, skipping the DELETED tap; then 22:00 is left open and
        // closed at 23:59:59 the same day as an invalid activity; then 6:00 pairs with 14:00 on
        // the 4th, and the 20:00 tap starts no listed activity.
        EventProcessor processor = process(new E302EventProcessor(new MainActivityCreator()),
                at(EventMarker.CARD, 3, 8, 0),
                at(EventMarker.DELETED, 3, 12, 0),
                at(EventMarker.CARD, 3, 16, 0),
                at(EventMarker.CARD, 3, 22, 0),
                at(EventMarker.CARD, 4, 6, 0),
                at(EventMarker.CARD, 4, 14, 0),
                at(EventMarker.CARD, 4, 20, 0));

        List<Activity> activities = processor.getActivities();
        assertEquals(3, activities.size());
        assertEquals(Duration.ofHours(8), activities.get(0).workTime());
        assertEquals(LocalDateTime.of(2025, 3, 3, 23, 59, 59), activities.get(1).getTo());
        assertTrue(activities.get(1).isInvalid());
        assertEquals("Zakończony automatycznie", activities.get(1).getNote());
        assertEquals(LocalDateTime.of(2025, 3, 4, 6, 0), activities.get(2).getFrom());
        assertEquals(LocalDateTime.of(2025, 3, 4, 14, 0), activities.get(2).getTo());
        List<WorkDay> days = processor.getWorkDays();
        assertEquals(2, days.size());
        // The second day holds only the 6:00 to 14:00 pair, so it sums to eight hours.
        assertEquals(Duration.ofHours(8), days.get(1).sumAll());
    }

    @Test
    void standardSplitsADayIntoWorkBreakAndRemoteTime() {
        // The NOWORK event before START adds nothing. PAUSE at 12:00 opens a break that the CARD
        // tap at 12:10 does not split, REMOTE opens an outside activity that lasts until the next
        // START, and STOP ends the day.
        EventProcessor processor = process(new StandardEventProcessor(new MainActivityCreator()),
                at(EventMarker.NOWORK, 3, 7, 0),
                at(EventMarker.START, 3, 8, 0),
                at(EventMarker.PAUSE, 3, 12, 0),
                at(EventMarker.CARD, 3, 12, 10),
                at(EventMarker.START, 3, 12, 30),
                at(EventMarker.REMOTE, 3, 14, 0),
                at(EventMarker.START, 3, 15, 0),
                at(EventMarker.STOP, 3, 16, 0));

        List<String> types = processor.getActivities().stream().map(Activity::getType)
                .collect(Collectors.toList());
        assertEquals(Arrays.asList("Praca", "Przerwa", "Praca", "Wyjście służbowe", "Praca"), types);
        WorkDay day = processor.getWorkDays().get(0);
        assertEquals(LocalDateTime.of(2025, 3, 3, 16, 0), day.getTo());
        // Work time counts only the three work spans, 4:00 + 1:30 + 1:00 = 6:30, while sumAll
        // covers 8:00 to 16:00, including the break and the remote hour.
        assertEquals(Duration.ofMinutes(6 * 60 + 30), day.getActivities().stream()
                .map(Activity::workTime).reduce(Duration.ZERO, Duration::plus));
        assertEquals(Duration.ofHours(8), day.sumAll());
    }
}
