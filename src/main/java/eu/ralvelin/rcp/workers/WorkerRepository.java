/*
 * Worker storage that adds a lookup by exact first and last name.
 */
package eu.ralvelin.rcp.workers;

import eu.ralvelin.rcp.infrastructure.Repository;

import java.util.Optional;

interface WorkerRepository extends Repository<Worker> {
    Optional<Worker> findByFirstNameAndLastName(final String firstName, final String lastName);
}
