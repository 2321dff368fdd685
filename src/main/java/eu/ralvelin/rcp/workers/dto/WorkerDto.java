package eu.ralvelin.rcp.workers.dto;

import java.util.Set;
import java.util.UUID;

/**
 * Display view of a worker with the cards it holds.
 */
public class WorkerDto {

    private final UUID id;
    private final String firstName;
    private final String lastName;
    private final Set<CardDto> cards;

    public WorkerDto(final UUID id, final String firstName, final String lastName, final Set<CardDto> cards) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.cards = cards;
    }

    public UUID getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * "First Last", the same form as the owner name of a card.
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }

    public Set<CardDto> getCards() {
        return cards;
    }
}
