/*
 * Persistence contract for one entity type keyed by UUID, covering saves, lookups, deletes,
 * updates and counting.
 */
package eu.ralvelin.rcp.infrastructure;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

public interface Repository<T> {
    void save(UUID id, T entity);
    T save(T entity);
    void saveAll(Iterable<T> entity);
    Optional<T> findById(UUID id);
    List<T> findAll();
    void deleteById(UUID id);
    void delete(T entity);
    void update(T entity);
    void update(UUID id, T entity);
    long count();
}
