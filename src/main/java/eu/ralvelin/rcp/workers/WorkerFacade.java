/*
 * Public entry point of the workers module, turning UUIDs and tokens into entity lookups through
 * WorkerManager and CardManager. It returns DTOs, ids or Either and Option results. Card ownership
 * changes go through Worker.attachCard and detachCard, so both sides stay in step, and these calls
 * silently do nothing when a lookup fails. The CardManager cache is filled in the constructor, and
 * the UsingContainer methods read from it instead of querying the repository.
 */
package eu.ralvelin.rcp.workers;

import eu.ralvelin.rcp.shared_kernel.BaseEntity;
import eu.ralvelin.rcp.workers.dto.CardDto;
import eu.ralvelin.rcp.workers.dto.NewWorkerDto;
import eu.ralvelin.rcp.workers.dto.WorkerDto;

import io.vavr.control.Either;
import io.vavr.control.Option;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

@Transactional
public class WorkerFacade {

    private WorkerManager workerManager;
    private CardManager cardManager;

    /**
     * The card cache is loaded here, so the card repository must be usable when the facade is
     * built.
     */
    WorkerFacade(WorkerManager workerManager, CardManager cardManager) {
        this.workerManager = workerManager;
        this.cardManager = cardManager;
        prepareCardContainer();
    }

    public Option<WorkerDto> findWorkerById(UUID id) {
        return workerManager.getWorkerById(id)
            .map(Worker::toDto);
    }

    public List<WorkerDto> getWorkers() {
        return workerManager.getWorkers();
    }

    public Either<WorkerError, UUID> createWorker(String firstName, String lastName) {
        return workerManager.createWorker(firstName, lastName);
    }

    public void deleteWorker(UUID workerId) {
        workerManager.deleteWorker(workerId);
    }

    /**
     * Does nothing if the worker or card is missing or the card already has a worker; no result
     * reports which case happened.
     */
    public void assignCardToWorker(UUID cardId, UUID workerId) {
        workerManager.getWorkerById(workerId)
            .peek(worker -> cardManager.getCardById(cardId)
                .filter(card -> !card.hasWorker())
                .peek(worker::attachCard));
    }

    /**
     * Detaches only when the card is linked to this exact worker instance, because Card.hasWorker
     * compares by reference.
     */
    public void deleteAssignmentCardToWorker(UUID cardId, UUID workerId) {
        workerManager.getWorkerById(workerId)
            .peek(worker -> cardManager.getCardById(cardId)
                .filter(card -> card.hasWorker(worker))
                .peek(worker::detachCard));
    }

    public Either<CardError, UUID> createCard(String token) {
        return cardManager.createCardFromToken(token)
            .map(BaseEntity::getId);
    }

    /**
     * The get on the created Either cannot fail, since storing a card always returns Right.
     */
    public UUID getCardIdOrCreate(String token) {
        return cardManager.findCardByToken(token)
            .getOrElse(() -> cardManager.createCardFromToken(token)
                .get())
            .getId();
    }

    public Option<UUID> getCardId(String token) {
        return cardManager.findCardByToken(token)
            .map(BaseEntity::getId);
    }

    public Option<CardDto> getCard(UUID id) {
        return cardManager.getCardById(id)
            .map(Card::toDto);
    }

    public Option<CardDto> getCard(String token) {
        return cardManager.findCardByToken(token)
            .map(Card::toDto);
    }

    public Option<String> getCardTokenById(UUID id) {
        return cardManager.getCardById(id)
            .map(Card::getToken);
    }

    /**
     * Only active cards; getWorkerCards below does not filter by status.
     */
    public Set<CardDto> getCards() {
        return cardManager.getCards()
            .stream()
            .filter(Card::isActive)
            .map(Card::toDto)
            .collect(Collectors.toSet());
    }

    public Set<CardDto> getUnassignedCards() {
        return cardManager.getCards()
            .stream()
            .filter(Card::isActive)
            .filter(card -> !card.hasWorker())
            .map(Card::toDto)
            .collect(Collectors.toSet());
    }

    public Set<CardDto> getWorkerCards(UUID workerId) {
        return workerManager.getWorkerById(workerId)
            .map(worker -> cardManager.getWorkerCards(worker)
                .stream()
                .map(Card::toDto)
                .collect(Collectors.toSet()))
            .getOrElse(Collections.emptySet());
    }


    public Set<CardDto> getInactiveCards() {
        return cardManager.getCards()
            .stream()
            .filter(Card::isInactive)
            .map(Card::toDto)
            .collect(Collectors.toSet());
    }

    /**
     * If the lookup by the new first and last name is non-empty, WORKER_EXIST is returned before
     * the id is checked. Otherwise an unknown id gives WORKER_NOT_EXIST, and a found worker is
     * renamed in place and its id returned.
     */
    public Either<WorkerError, UUID> updateWorker(UUID workerId, NewWorkerDto workerDto) {
        if (workerManager.findWorker(workerDto.getFirstName(), workerDto.getLastName())
            .isEmpty()) {
            return workerManager.getWorkerById(workerId)
                .toEither(WorkerError.WORKER_NOT_EXIST)
                .peek(worker -> worker.changeName(workerDto.getFirstName(), workerDto.getLastName()))
                .map(BaseEntity::getId);
        }
        return Either.left(WorkerError.WORKER_EXIST);
    }

    public void prepareCardContainer() {
        cardManager.prepareContainer();
    }

    /**
     * Looks in the cache first, so a known token needs no repository query; on a miss the card is
     * created, stored and cached, and its id is returned.
     */
    public UUID getCardIdOrCreateUsingContainer(String token) {
        return cardManager.findInContainer(token)
            .getOrElse(() -> {
                Card card = cardManager.createCardFromToken(token)
                    .get();
                cardManager.addToContainer(card);
                return card;
            })
            .getId();
    }

    public Option<String> getCardTokenByIdUsingContainer(UUID id) {
        return cardManager.findInContainer(id)
            .map(Card::getToken);
    }
}
