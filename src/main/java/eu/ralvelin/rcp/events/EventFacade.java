/*
 * Public entry point to events. It delegates creation, edits and queries to EventManager and turns
 * entities into EventDto. WorkerFacade is used to resolve card tokens into card ids when events
 * are created and card ids back into tokens for the DTOs. Query results are sets of DTOs. Only the
 * getEvents and getWorkerEvents variants fill in tokens; getCardEvents, getCardEventsBetween,
 * findEvent and getEventById return DTOs without one.
 */
package eu.ralvelin.rcp.events;

import eu.ralvelin.rcp.events.dto.EventDto;
import eu.ralvelin.rcp.reports.Activity;
import eu.ralvelin.rcp.shared_kernel.BaseEntity;
import eu.ralvelin.rcp.workers.WorkerFacade;
import eu.ralvelin.rcp.workers.dto.CardDto;

import io.vavr.control.Either;
import io.vavr.control.Option;

import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class EventFacade {
    private EventManager eventManager;
    private WorkerFacade workerFacade;

    public EventFacade(EventManager eventManager, WorkerFacade workerFacade) {
        this.eventManager = eventManager;
        this.workerFacade = workerFacade;
    }

    /**
     * peek runs only on a Right result. For CARD and DELETED events it attaches the card id that
     * workerFacade resolves or creates from the token. The event's id is returned, or the
     * manager's error unchanged.
     */
    public Either<EventError, UUID> createHardwareEventFast(int type, int marker, LocalDateTime occurredAt, String token) {
        return eventManager.createHardwareEventFast(type, marker, occurredAt, token)
                .peek(event -> {
                    if (event.isUsingCard()) {
                        event.attachCard(workerFacade.getCardIdOrCreateUsingContainer(token));
                    }
                })
                .map(BaseEntity::getId);
    }

    public Either<EventError, UUID> createApplicationEvent(EventMarker marker, LocalDateTime occurredAt, UUID cardId) {
        return eventManager.createApplicationEvent(marker, occurredAt, cardId)
                .map(BaseEntity::getId);
    }

    public void flushEvents() {
        eventManager.flushEvents();
    }

    public Set<EventDto> getEvents() {
        Set<EventDto> events =  eventManager.getEvents()
                .stream()
                .map(Event::toDto)
                .collect(Collectors.toSet());

        mapCardIdToToken(events);
        return events;
    }

    /**
     * Both time bounds are exclusive. Example: with from at 08:00, an event at exactly 08:00 is
     * left out and one at 08:00:01 is included.
     */
    public Set<EventDto> getEvents(LocalDateTime from) {
        Set<EventDto> events =  eventManager.getEvents()
                .stream()
                .filter(event -> event.getOccurredAt().isAfter(from))
                .map(Event::toDto)
                .collect(Collectors.toSet());

        mapCardIdToToken(events);
        return events;
    }

    public Set<EventDto> getEvents(LocalDateTime from, LocalDateTime to) {
        Set<EventDto> events =  eventManager.getEvents()
                .stream()
                .filter(event -> event.getOccurredAt().isAfter(from) && event.getOccurredAt().isBefore(to))
                .map(Event::toDto)
                .collect(Collectors.toSet());

        mapCardIdToToken(events);
        return events;
    }

    /**
     * Fills in the token of each DTO that has a card id, using workerFacade's lookup by id. DTOs
     * without a card keep no token.
     */
    private void mapCardIdToToken(Set<EventDto> events) {
        events.forEach(e -> {
            if(e.getCardId() != null) {
                e.setToken(workerFacade.getCardTokenByIdUsingContainer(e.getCardId()).get());
            }
        });
    }

    /**
     * The DTOs returned here get no token.
     */
    public Set<EventDto> getCardEvents(UUID cardId) {
        return eventManager.getCardEvents(cardId)
                .stream()
                .map(Event::toDto)
                .collect(Collectors.toSet());
    }

    /**
     * Collects the events of every card linked to the worker, so events from an earlier card are
     * included. A worker with no cards gets an empty set.
     */
    public Set<EventDto> getWorkerEvents(UUID workerId) {
        Set<EventDto> events = new HashSet<>();
        Set<CardDto> cards = workerFacade.getWorkerCards(workerId);
        cards.forEach(card ->
                events.addAll(
                        eventManager.getCardEvents(card.getId())
                                .stream()
                                .map(Event::toDto)
                                .collect(Collectors.toList())
                )
        );

        mapCardIdToToken(events);

        return events;
    }

    public Set<EventDto> getWorkerEvents(UUID workerId, LocalDateTime from, LocalDateTime to) {
        Set<EventDto> events = new HashSet<>();
        Set<CardDto> cards = workerFacade.getWorkerCards(workerId);
        cards.forEach(card ->
                events.addAll(
                        eventManager.getCardEvents(card.getId())
                                .stream()
                                .filter(event -> event.getOccurredAt().isAfter(from) && event.getOccurredAt().isBefore(to))
                                .map(Event::toDto)
                                .collect(Collectors.toList())
                )
        );

        mapCardIdToToken(events);

        return events;
    }

    /**
     * Keeps only CARD-type events strictly between the bounds and sets no token on them.
     */
    public Set<EventDto> getCardEventsBetween(LocalDateTime from, LocalDateTime to) {
        return eventManager.getEvents()
                .stream()
                .filter(Event::isCardEvent)
                .filter(e -> e.getOccurredAt().isAfter(from) && e.getOccurredAt().isBefore(to))
                .map(Event::toDto)
                .collect(Collectors.toSet());
    }

    /**
     * Scans all events. Optional.get throws NoSuchElementException when no event has this id;
     * getEventById returns an empty Option instead.
     */
    public EventDto findEvent(UUID id) {
        return eventManager.getEvents()
                .stream()
                .filter(event -> event.getId().equals(id))
                .map(Event::toDto)
                .findAny().get();
    }

    public List<Activity> getActivitiesFor(UUID cardId, LocalDateTime from, LocalDateTime to) {
        return eventManager.getActivitiesFor(cardId, from, to);
    }

    public EventProcessor getEventProcessorFor(UUID cardId, LocalDateTime from, LocalDateTime to) {
        return eventManager.getEventProcessorFor(cardId, from, to);
    }

    public Option<EventDto> getEventById(UUID id) {
        return eventManager.getEventById(id).map(Event::toDto);
    }

    public Either<EventError, UUID> changeMarker(UUID eventId, EventMarker marker) {
        return eventManager.changeMarker(eventId, marker);
    }

    public long countEvents() {
        return eventManager.countEvents();
    }

    public Either<EventError, UUID> changeOccurredDateTime(UUID id, LocalDateTime occurredAt) {
        return eventManager.changeOccurredDateTime(id, occurredAt);
    }

    public boolean hasE303Events() {
        return eventManager.hasE303Events();
    }
}
