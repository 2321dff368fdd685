/*
 * A JPA entity for one recorded event, created either from device data (hardware) or in the
 * application against a card. The original marker is kept beside an optional manual override.
 * getMarker prefers the override, while getOriginMarker, isEqual and isE303Event use the original.
 * toDto builds the display form and sets the note according to source and override.
 */
package eu.ralvelin.rcp.events;

import eu.ralvelin.rcp.events.dto.EventDto;
import eu.ralvelin.rcp.shared_kernel.BaseEntity;

import java.time.LocalDateTime;
import java.util.Objects;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.Enumerated;

@Entity
final class Event extends BaseEntity {

    @Enumerated
    private EventType type;

    @Enumerated
    private EventMarker marker;

    /**
     * Set by changeMarker. Once set, it takes the place of marker in getMarker and in toDto's
     * displayed marker, but not in the persisted original.
     */
    @Enumerated
    private EventMarker manuallyMarker;

    @Enumerated
    private EventSource source;

    private LocalDateTime addedManuallyAt;

    private UUID workerId;

    private UUID cardId;

    private String note = "";

    private LocalDateTime occurredAt;

    /**
     * Returns null instead of throwing when type or occurredAt is null, so callers must check. The
     * marker may be null.
     */
    static Event createHardwareEvent(EventType type, EventMarker marker, LocalDateTime occurredAt) {
        if (type == null || occurredAt == null) {
            return null;
        }

        return new Event(type, marker, occurredAt, EventSource.HARDWARE, null);
    }

    /**
     * Application events are always of type CARD and carry the given card from the start.
     */
    static Event createApplicationEvent(EventMarker marker, LocalDateTime occurredAt, UUID cardId) {
        return new Event(EventType.CARD, marker, occurredAt, EventSource.APPLICATION, cardId);
    }

    /**
     * The no-argument constructor is needed so JPA can create instances.
     */
    private Event() {
    }

    private Event(EventType type, EventMarker marker, LocalDateTime occurredAt, EventSource source, UUID cardId) {
        this.type = type;
        this.marker = marker;
        this.occurredAt = occurredAt;
        this.source = source;
        this.cardId = cardId;
    }

    /**
     * CARD events show their effective marker and other types show the type name. The note field
     * itself is overwritten: application events get one fixed note and modified hardware events
     * another. Any other note is kept, with null becoming empty.
     */
    EventDto toDto() {
        String markerConverted;
        if (type.equals(EventType.CARD)) {
            markerConverted = String.valueOf(getMarker());
        } else {
            markerConverted = type.toString();
        }

        if (source == EventSource.APPLICATION) {
            note = "Dodane ręcznie";
        } else if (manuallyMarker != null) {
            note = "Zmodyfikowane";
        }

        if (note == null) {
            note = "";
        }

        return new EventDto(id, markerConverted, occurredAt, cardId, note, marker, source);
    }

    EventType getType() {
        return type;
    }

    EventMarker getMarker() {
        if (manuallyMarker != null) {
            return manuallyMarker;
        }

        return marker;
    }

    EventMarker getOriginMarker() {
        return marker;
    }

    EventSource getSource() {
        return source;
    }

    LocalDateTime getAddedManuallyAt() {
        return addedManuallyAt;
    }

    UUID getWorkerId() {
        return workerId;
    }

    UUID getCardId() {
        return cardId;
    }

    String getNote() {
        return note;
    }

    LocalDateTime getOccurredAt() {
        return occurredAt;
    }

    boolean isCardEvent() {
        return type == EventType.CARD;
    }

    boolean isDeletedEvent() {
        return type == EventType.DELETED;
    }

    /**
     * Only events with no card attached count as removable.
     */
    boolean isRemovable() {
        return cardId == null;
    }

    boolean isPowerEvent() {
        return type == EventType.POWER;
    }

    boolean isUsingCard() {
        return isCardEvent() || isDeletedEvent();
    }

    void attachCard(UUID card) {
        this.cardId = card;
    }

    void changeMarker(EventMarker marker) {
        this.manuallyMarker = marker;
    }

    void attachWorkerWithCard(UUID worker, UUID card) {
        this.workerId = worker;
        this.cardId = card;
    }

    /**
     * True for any original marker other than CARD, including manually changed ones, since the
     * override is ignored here.
     */
    boolean isE303Event() {
        if (marker != null && marker != EventMarker.CARD) {
            return true;
        }

        return false;
    }

    /**
     * Compares type, card, time, original marker and source. Id, manual marker and note are
     * ignored, so an edited copy still matches.
     */
    boolean isEqual(Event event) {
        return type.equals(event.getType()) && Objects.equals(cardId, event.getCardId())
                && occurredAt.equals(event.getOccurredAt()) && Objects.equals(marker, event.getOriginMarker())
                && source == event.source;
    }

    /**
     * Only application events can have their time changed. For hardware events the call does
     * nothing.
     */
    void changeOccurredDate(LocalDateTime occurredAt) {
        if (source.equals(EventSource.APPLICATION)) {
            this.occurredAt = occurredAt;
        }
    }
}
