/*
 * Checks WorkerFacade rules for workers, cards and the links between them. Names and tokens come
 * from unique(), so each test's data stays separate. The tests cover lookups by id, name
 * uniqueness, card ownership and the card cache lookups.
 */
package eu.ralvelin.rcp.workers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.ralvelin.rcp.SpringTest;
import eu.ralvelin.rcp.workers.dto.CardDto;
import eu.ralvelin.rcp.workers.dto.NewWorkerDto;
import eu.ralvelin.rcp.workers.dto.WorkerDto;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class WorkerFacadeTest extends SpringTest {

    @Autowired
    private WorkerFacade workerFacade;

    @Test
    void workerAndAssignedCardAreFoundAgainById() {
        UUID workerId = workerFacade.createWorker("Jan", unique()).get();
        UUID cardId = workerFacade.createCard(unique()).get();

        workerFacade.assignCardToWorker(cardId, workerId);

        // The link must be visible from both sides: the worker's cards, and the card's worker id
        // and name. Deleting the worker keeps the card but clears its worker.
        WorkerDto worker = workerFacade.findWorkerById(workerId).get();
        CardDto card = workerFacade.getCard(cardId).get();
        assertEquals(cardId, worker.getCards().iterator().next().getId());
        assertEquals(workerId, card.getWorkerId());
        assertEquals(worker.getFullName(), card.getWorker());

        workerFacade.deleteWorker(workerId);
        assertTrue(workerFacade.findWorkerById(workerId).isEmpty());
        assertNull(workerFacade.getCard(cardId).get().getWorkerId());
    }

    @Test
    void aTakenNameIsRefusedOnCreateAndOnRename() {
        String lastName = unique();
        UUID first = workerFacade.createWorker("Anna", lastName).get();
        UUID second = workerFacade.createWorker("Ewa", lastName).get();

        // A duplicate first and last name is refused both on create and when another worker is
        // renamed to it. An unknown id reports WORKER_NOT_EXIST, and renaming to a free name
        // succeeds.
        assertEquals(WorkerError.WORKER_EXIST, workerFacade.createWorker("Anna", lastName).getLeft());
        assertEquals(WorkerError.WORKER_EXIST,
                workerFacade.updateWorker(second, new NewWorkerDto("Anna", lastName)).getLeft());
        assertEquals(WorkerError.WORKER_NOT_EXIST,
                workerFacade.updateWorker(UUID.randomUUID(), new NewWorkerDto("Olga", lastName)).getLeft());

        workerFacade.updateWorker(first, new NewWorkerDto("Maria", lastName));
        assertEquals("Maria", workerFacade.findWorkerById(first).get().getFirstName());
    }

    @Test
    void aCardOfAnotherWorkerIsNeitherTakenNorReleased() {
        UUID owner = workerFacade.createWorker("Piotr", unique()).get();
        UUID other = workerFacade.createWorker("Paweł", unique()).get();
        UUID cardId = workerFacade.createCard(unique()).get();
        workerFacade.assignCardToWorker(cardId, owner);

        // A card owned by one worker can neither be reassigned to another nor unlinked in that
        // other worker's name. Only unlinking with the owner clears it and lists it as unassigned.
        workerFacade.assignCardToWorker(cardId, other);
        workerFacade.deleteAssignmentCardToWorker(cardId, other);
        assertEquals(owner, workerFacade.getCard(cardId).get().getWorkerId());

        workerFacade.deleteAssignmentCardToWorker(cardId, owner);
        assertNull(workerFacade.getCard(cardId).get().getWorkerId());
        assertTrue(workerFacade.getUnassignedCards().stream().anyMatch(c -> c.getId().equals(cardId)));
    }

    @Test
    void cardsCreatedByTokenAreFoundInTheCardCache() {
        String added = unique();
        String imported = unique();
        UUID addedId = workerFacade.createCard(added).get();
        UUID importedId = workerFacade.getCardIdOrCreate(imported);

        // Cards made by createCard and by getCardIdOrCreate must both be found by the container
        // lookup from token to id. The card made by createCard must also be found from id back to
        // token.
        assertEquals(addedId, workerFacade.getCardIdOrCreateUsingContainer(added));
        assertEquals(importedId, workerFacade.getCardIdOrCreateUsingContainer(imported));
        assertEquals(added, workerFacade.getCardTokenByIdUsingContainer(addedId).get());
    }
}
