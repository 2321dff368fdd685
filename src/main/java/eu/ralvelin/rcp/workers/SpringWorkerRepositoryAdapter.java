/*
 * Adapts the Spring Data worker repository to WorkerRepository, passing generic operations to the
 * base adapter and forwarding the name lookup to the same repository held here.
 */
package eu.ralvelin.rcp.workers;

import eu.ralvelin.rcp.infrastructure.SpringRepositoryAdapter;

import java.util.Optional;

class SpringWorkerRepositoryAdapter extends SpringRepositoryAdapter<Worker> implements WorkerRepository {

    private SpringWorkerRepository repository;

    SpringWorkerRepositoryAdapter(SpringWorkerRepository repository) {
        super(repository);
        this.repository = repository;
    }

    @Override
    public Optional<Worker> findByFirstNameAndLastName(String firstName, String lastName) {
        return repository.findByFirstNameAndLastName(firstName, lastName);
    }
}
