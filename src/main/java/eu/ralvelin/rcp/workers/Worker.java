/*
 * Persistent worker with a name, an inverse set of cards and an embedded address, converted to a
 * WorkerDto together with its cards. attachCard and detachCard keep both sides in step. The card's
 * worker field is the mapped owner, so that is what gets stored, while the set keeps the in-memory
 * view current.
 */
package eu.ralvelin.rcp.workers;

import eu.ralvelin.rcp.shared_kernel.BaseEntity;
import eu.ralvelin.rcp.workers.dto.CardDto;
import eu.ralvelin.rcp.workers.dto.WorkerDto;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.OneToMany;

@Entity
final class Worker extends BaseEntity {

    private String firstName;
    private String lastName;

    /**
     * Inverse side of Card.worker; changing only this set does not change the stored link.
     */
    @OneToMany(mappedBy = "worker")
    private Set<Card> cards = new HashSet<>();

    private String email;

    @Embedded
    private Address address;

    static Worker create(String firstName, String lastName) {
        return new Worker(firstName, lastName);
    }

    /**
     * Only the names are copied from the DTO.
     */
    static Worker from(WorkerDto workerDto) {
        return new Worker(workerDto.getFirstName(), workerDto.getLastName());
    }

    private Worker() {
    }

    private Worker(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    String getFirstName() {
        return firstName;
    }

    String getLastName() {
        return lastName;
    }

    WorkerDto toDto() {
        Set<CardDto> cardDtos = cards.stream()
            .map(Card::toDto)
            .collect(Collectors.toSet());
        return new WorkerDto(id, firstName, lastName, cardDtos);
    }

    void changeName(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    void attachCard(Card card) {
        cards.add(card);
        card.assignWorker(this);
    }

    Set<Card> getCards() {
        return cards;
    }

    void detachCard(Card card) {
        cards.remove(card);
        card.detachWorker();
    }
}
