/*
 * Spring Data JPA worker repository with a lookup derived from first and last name.
 */
package eu.ralvelin.rcp.workers;

import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;

interface SpringWorkerRepository extends JpaRepository<Worker, UUID> {

    Optional<Worker> findByFirstNameAndLastName(String firstName, String lastName);
}
