/*
 * Caches all events in memory, loaded once from the repository, and answers duplicate checks, card
 * queries and reports from that cache. Application events are saved at once. Hardware events are
 * cached and queued until flushEvents saves them in one batch. Edits by id save the event and copy
 * the change onto the cached entry. Reports sort one card's events within a window and run a
 * processor, chosen by whether any of those events is an E303 event.
 */
package eu.ralvelin.rcp.events;

import eu.ralvelin.rcp.RcpApplication;
import eu.ralvelin.rcp.infrastructure.Repository;
import eu.ralvelin.rcp.reports.Activity;
import eu.ralvelin.rcp.reports.MainActivityCreator;
import eu.ralvelin.rcp.shared_kernel.BaseEntity;

import io.vavr.control.Either;
import io.vavr.control.Option;

import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

class EventManager {

    /**
     * This is the same user preferences node that StandardEventProcessor reads max_working_time
     * from; getEventProcessorFor writes the e303Rcp flag here.
     */
    private Preferences prefs = Preferences.userNodeForPackage(RcpApplication.class);

    private Repository<Event> eventRepository;
    /**
     * Holds every known event, flushed or not; most queries read only this set. LinkedHashSet
     * keeps insertion order, not time order.
     */
    private Set<Event> eventContainer = new LinkedHashSet<Event>();
    /**
     * Holds hardware events created since the last flushEvents; each is already in eventContainer
     * and waits here only to be saved.
     */
    private Set<Event> temporaryContainer = new LinkedHashSet<Event>();
    private EventProcessor eventProcessor;

    EventManager(Repository<Event> eventRepository) {
        this.eventRepository = eventRepository;
        // The cache is filled once here, so events that other code later writes to the repository
        // are not seen.
        fetchEvents();


    }

    Event storeEvent(Event event) {
        // The object returned by save, not the argument, is cached and returned.
        event = eventRepository.save(event);
        eventContainer.add(event);
        return event;
    }


    boolean existEvent(Event event) {
        // Compares each cached event with Event.isEqual instead of relying on the set's own
        // equality.
        return eventContainer.stream().anyMatch((e) -> e.isEqual(event));
    }

    Set<Event> getEvents() {
        // Returns the live cache itself, so any change a caller makes alters it.
        return eventContainer;
    }

    void flushEvents() {
        // The queue is cleared only after saveAll returns, so if saveAll throws the queued events
        // stay queued.
        eventRepository.saveAll(temporaryContainer);
        temporaryContainer.clear();
    }

    Either<EventError, Event> createHardwareEventFast(int type, int marker, LocalDateTime occurredAt,
                                                      String token) {
        // A duplicate has the same type code, marker code and time as a cached event. In that case
        // nothing is created and EVENT_DUPLICATE is returned. Otherwise the event is cached and
        // queued, but it is not saved yet.
        if (!existEvent(type, marker, occurredAt, token)) {
            Event event = Event.createHardwareEvent(
                    EventType.of(type),
                    EventMarker.of(marker),
                    occurredAt);
            addToContainer(event);
            addToTemporaryContainer(event);
            return Either.right(event);
        } else {
            return Either.left(EventError.EVENT_DUPLICATE);
        }
    }

    /**
     * Unknown codes make EventType.of or EventMarker.of return null. A null type never equals a
     * cached value; an unknown marker matches only a cached event whose marker is unknown too.
     */
    boolean existEvent(int type, int marker, LocalDateTime occurredAt, String token) {
        return eventContainer.stream().anyMatch((e) ->
                e.getType().equals(EventType.of(type)) &&
                        Objects.equals(e.getOriginMarker(), EventMarker.of(marker)) &&
                        e.getOccurredAt().equals(occurredAt));
    }

    Either<EventError, Event> createApplicationEvent(EventMarker marker, LocalDateTime occurredAt,
                                                     UUID cardId) {
        Event event = Event.createApplicationEvent(marker, occurredAt, cardId);
        addToContainer(event);
        // Saved immediately, unlike hardware events; the result is always a right.
        eventRepository.save(event);
        return Either.right(event);
    }

    Set<Event> getCardEvents(UUID cardId) {
        return eventContainer.stream()
                .filter((e) ->
                        cardId.equals(e.getCardId()))
                .collect(Collectors.toSet());
    }

    /**
     * Only card events of this card strictly inside the window are kept. With from at 08:00 and to
     * at 16:00, events at exactly 08:00 or 16:00 are left out.
     */
    Set<Event> getCardEvents(UUID cardId, LocalDateTime from, LocalDateTime to) {
        return eventContainer.stream()
                .filter((e) ->
                        cardId.equals(e.getCardId()))
                .filter(Event::isCardEvent)
                .filter((e) ->
                        e.getOccurredAt().isAfter(from) && e.getOccurredAt().isBefore(to))
                .collect(Collectors.toSet());
    }

    private boolean addToContainer(Event event) {
        return eventContainer.add(event);
    }

    private void fetchEvents() {
        eventContainer.addAll(eventRepository.findAll());
    }

    private void addToTemporaryContainer(Event event) {
        temporaryContainer.add(event);
    }

    List<Activity> getActivitiesFor(UUID cardId, LocalDateTime from, LocalDateTime to) {
        EventProcessor eventProcessor = getEventProcessorFor(cardId, from, to);
        return eventProcessor.getActivities();
    }

    EventProcessor getEventProcessorFor(UUID cardId, LocalDateTime from, LocalDateTime to) {
        // The set has no order, so events are sorted by time before the processor walks them in
        // sequence.
        List<Event> events =
                getCardEvents(cardId, from, to).stream()
                        .sorted(Comparator.comparing(Event::getOccurredAt))
                        .collect(Collectors.toList());


        // One E303 event in the window is enough to choose StandardEventProcessor; otherwise
        // E302EventProcessor is used. The choice is stored as e303Rcp, and the processor replaces
        // any earlier one in the field.
        if(events.stream().anyMatch(Event::isE303Event)) {
            prefs.putBoolean("e303Rcp", true);
            eventProcessor = new StandardEventProcessor(new MainActivityCreator());
            } else {
                prefs.putBoolean("e303Rcp", false);
                eventProcessor = new E302EventProcessor(new MainActivityCreator());
        }

        eventProcessor.addEvents(events);
        eventProcessor.process();
        return eventProcessor;
    }

    /**
     * Reads the repository, then the hardware events that are not yet flushed.
     */
    Option<Event> getEventById(UUID id) {
        return Option.ofOptional(eventRepository.findById(id))
                .orElse(() -> Option.ofOptional(temporaryContainer.stream().filter(e -> e.getId().equals(id)).findFirst()));
    }

    Either<EventError, UUID> changeMarker(UUID eventId, EventMarker marker) {
        // The lookup falls back to the unflushed queue. A found event is changed and saved, and
        // the cached entry with the same id is changed too, so in-memory queries match even if
        // that entry is a separate object. An unknown id gives EVENT_NOT_FOUND.
        return getEventById(eventId)
                .peek((event) -> {
                    event.changeMarker(marker);
                    eventRepository.save(event);
                    eventContainer.stream()
                            .filter((e) ->
                                    e.getId().equals(eventId))
                            .findFirst()
                            .ifPresent(
                                    (foundEvent) ->
                                            foundEvent.changeMarker(marker));
                })
                .map(BaseEntity::getId)
                .toEither(EventError.EVENT_NOT_FOUND);
    }

    long countEvents() {
        // Counts repository rows only, so queued hardware events are left out until they are
        // flushed.
        return eventRepository.count();
    }

    Either<EventError, UUID> changeOccurredDateTime(UUID id, LocalDateTime occurredAt) {
        // Same steps as changeMarker, applied to the occurrence time.
        return getEventById(id)
                .peek((event) -> {
                    event.changeOccurredDate(occurredAt);
                    eventRepository.save(event);
                    eventContainer.stream()
                            .filter((e) ->
                                    e.getId().equals(id))
                            .findFirst()
                            .ifPresent(
                                    (foundEvent) ->
                                            foundEvent.changeOccurredDate(occurredAt));
                })
                .map(BaseEntity::getId)
                .toEither(EventError.EVENT_NOT_FOUND);
    }

    public boolean hasE303Events() {
        return eventContainer.stream()
                .anyMatch(Event::isE303Event);
    }
}
