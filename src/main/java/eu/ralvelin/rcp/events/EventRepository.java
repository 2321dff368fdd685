/*
 * Spring Data JPA repository for Event entities keyed by UUID.
 */
package eu.ralvelin.rcp.events;

import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;

interface EventRepository extends JpaRepository<Event, UUID> {
}
