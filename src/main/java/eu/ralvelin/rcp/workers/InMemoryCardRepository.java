/*
 * Map-backed card repository that answers token and owner queries by scanning every stored card.
 * findByToken returns any match, and findByWorker compares workers by reference through
 * Card.hasWorker.
 */
package eu.ralvelin.rcp.workers;

import eu.ralvelin.rcp.infrastructure.InMemoryRepository;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

class InMemoryCardRepository extends InMemoryRepository<Card> implements CardRepository {

    @Override
    public Optional<Card> findByToken(String token) {
        return map.values()
            .stream()
            .filter(c -> c.equalsToken(token))
            .findAny();
    }

    @Override
    public List<Card> findByWorker(Worker worker) {
        return map.values()
            .stream()
            .filter(c -> c.hasWorker(worker))
            .collect(Collectors.toList());
    }
}
