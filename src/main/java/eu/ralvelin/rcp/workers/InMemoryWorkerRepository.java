/*
 * Adds a name lookup to the in-memory repository by scanning every stored worker; both names must
 * match exactly, and with several matches any one of them may be returned.
 */
package eu.ralvelin.rcp.workers;

import eu.ralvelin.rcp.infrastructure.InMemoryRepository;

import java.util.Optional;

class InMemoryWorkerRepository extends InMemoryRepository<Worker> implements WorkerRepository {

    @Override
    public Optional<Worker> findByFirstNameAndLastName(String firstName, String lastName) {
        return map.values()
            .stream()
            .filter(w -> w.getFirstName().equals(firstName) && w.getLastName().equals(lastName))
            .findAny();
    }
}
