/*
 * Persistent card identified by a unique token, optionally linked to one Worker through the worker
 * join column. It carries an active or inactive status that defaults to active. The factories copy
 * only the token, and toDto flattens the linked worker into a display name and id, giving an empty
 * name and a null id when unlinked.
 */
package eu.ralvelin.rcp.workers;

import eu.ralvelin.rcp.shared_kernel.BaseEntity;
import eu.ralvelin.rcp.workers.dto.CardDto;

import io.vavr.control.Option;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity
final class Card extends BaseEntity {

    @Column(unique = true)
    private String token;

    private String name;

    @ManyToOne
    @JoinColumn(name = "worker")
    private Worker worker;

    enum Status {
        ACTIVE,
        INACTIVE
    }

    /**
     * Without an explicit type the enum is stored by ordinal, so reordering Status changes the
     * meaning of stored rows.
     */
    @Enumerated
    private Status status = Status.ACTIVE;

    static Card from(CardDto card) {
        return new Card(card.getToken());
    }

    static Card create(String token) {
        return new Card(token);
    }

    private Card() {
    }

    private Card(String token) {
        this.token = token;
    }

    CardDto toDto() {
        String workerName = Option.of(worker)
            .map(w -> w.getFirstName()
                .concat(" ")
                .concat(w.getLastName()))
            .getOrElse(() -> "");

        UUID workerId = Option.of(worker)
            .map(BaseEntity::getId)
            .getOrNull();

        return new CardDto(id, token, workerName, workerId);
    }

    void setName(String name) {
        this.name = name;
    }

    boolean hasWorker() {
        return worker != null;
    }

    /**
     * Compares by reference, so only the same Worker instance matches, not another instance with
     * the same id.
     */
    boolean hasWorker(Worker worker) {
        return this.worker == worker;
    }

    /**
     * Sets only the card side; Worker.attachCard also adds the card to the worker's set.
     */
    void assignWorker(Worker worker) {
        this.worker = worker;
    }

    void detachWorker() {
        this.worker = null;
    }

    boolean equalsToken(String token) {
        return this.token.equals(token);
    }

    public String getToken() {
        return token;
    }

    boolean isActive() {
        return status == Status.ACTIVE;
    }

    boolean isInactive() {
        return status == Status.INACTIVE;
    }

    public void deactivate() {
        status = Status.INACTIVE;
    }

    public void activate() {
        status = Status.ACTIVE;
    }
}
