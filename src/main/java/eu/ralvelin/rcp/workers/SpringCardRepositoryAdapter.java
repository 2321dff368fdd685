/*
 * Adapts the Spring Data card repository to the CardRepository contract. Generic operations go
 * through the base adapter, and the two card queries are forwarded to the same repository, kept
 * here in a typed field.
 */
package eu.ralvelin.rcp.workers;

import eu.ralvelin.rcp.infrastructure.SpringRepositoryAdapter;

import java.util.List;
import java.util.Optional;

class SpringCardRepositoryAdapter extends SpringRepositoryAdapter<Card> implements CardRepository {

    private SpringCardRepository cardRepository;

    SpringCardRepositoryAdapter(SpringCardRepository repository) {
        super(repository);
        this.cardRepository = repository;
    }

    @Override
    public Optional<Card> findByToken(String token) {
        return cardRepository.findByToken(token);
    }

    @Override
    public List<Card> findByWorker(Worker worker) {
        return cardRepository.findByWorker(worker);
    }
}
