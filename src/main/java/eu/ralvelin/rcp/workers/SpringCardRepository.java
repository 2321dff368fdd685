/*
 * Spring Data JPA card repository whose token and worker queries are derived from the method
 * names.
 */
package eu.ralvelin.rcp.workers;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;

interface SpringCardRepository extends JpaRepository<Card, UUID> {

    Optional<Card> findByToken(String token);

    List<Card> findByWorker(Worker worker);
}
