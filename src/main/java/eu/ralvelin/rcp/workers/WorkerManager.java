/*
 * Manages workers through the injected repository. It creates a worker only when no worker with
 * the same first and last name exists, looks workers up by name or id, lists all of them as DTOs,
 * and deletes them. Repository Optionals are wrapped in vavr Option. A duplicate name comes back
 * as a Left WorkerError, so creation never throws for it.
 */
package eu.ralvelin.rcp.workers;

import eu.ralvelin.rcp.workers.dto.WorkerDto;

import io.vavr.control.Either;
import io.vavr.control.Option;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

class WorkerManager {

    private WorkerRepository workerRepository;

    WorkerManager(final WorkerRepository workerRepository) {
        this.workerRepository = workerRepository;
    }

    Either<WorkerError, UUID> createWorker(String firstName, String lastName) {
        if (findWorker(firstName, lastName).isEmpty()) {
            final var worker = Worker.create(firstName, lastName);
            // The worker is saved before its id is returned, so the caller gets the id of a stored
            // worker.
            workerRepository.save(worker);
            return Either.right(worker.getId());
        }
        return Either.left(WorkerError.WORKER_EXIST);
    }

    Option<WorkerDto> findWorker(final String firstName, final String lastName) {
        return Option.ofOptional(workerRepository.findByFirstNameAndLastName(firstName, lastName))
                .map(Worker::toDto);
    }

    /**
     * The worker's cards are unassigned first and stay stored.
     */
    void deleteWorker(final UUID id) {
        // The loop runs over a copy of the card list, so detachCard can change the worker's own
        // list while the loop runs.
        workerRepository.findById(id).ifPresent(worker -> List.copyOf(worker.getCards()).forEach(worker::detachCard));
        // This runs even when no worker was found, leaving an unknown id to the repository.
        workerRepository.deleteById(id);
    }

    List<WorkerDto> getWorkers() {
        return workerRepository.findAll()
                .stream()
                .map(Worker::toDto)
                .collect(Collectors.toList());
    }

    Option<Worker> getWorkerById(final UUID id) {
        return Option.ofOptional(workerRepository.findById(id));
    }
}
