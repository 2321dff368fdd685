/*
 * Card storage contract that adds token and owner lookups to the generic repository.
 */
package eu.ralvelin.rcp.workers;

import eu.ralvelin.rcp.infrastructure.Repository;

import java.util.List;
import java.util.Optional;

interface CardRepository extends Repository<Card> {
    Optional<Card> findByToken(String token);

    List<Card> findByWorker(Worker worker);
}
