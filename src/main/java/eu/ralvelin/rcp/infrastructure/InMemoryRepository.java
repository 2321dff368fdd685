/*
 * Implements the repository calls over one HashMap from id to entity, so the data lasts only as
 * long as this object. Saving under an id that is already stored replaces that entry, and both
 * update forms are plain saves. findAll returns a new list of the values in no set order.
 */
package eu.ralvelin.rcp.infrastructure;

import eu.ralvelin.rcp.shared_kernel.BaseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Keeps entities in a map keyed by their id, for use without a database.
 */
public class InMemoryRepository<T extends BaseEntity> implements Repository<T> {

    /**
     * Protected so subclasses can run their own queries over the stored values.
     */
    protected Map<UUID, T> map = new HashMap<>();

    @Override
    public void save(UUID id, T entity) {
        map.put(id, entity);
    }

    @Override
    public T save(T entity) {
        map.put(entity.getId(), entity);
        return entity;
    }

    @Override
    public void saveAll(Iterable<T> entities) {
        entities.forEach(this::save);
    }

    @Override
    public Optional<T> findById(UUID id) {
        return Optional.ofNullable(map.get(id));
    }

    @Override
    public List<T> findAll() {
        return new ArrayList<>(map.values());
    }

    @Override
    public void deleteById(UUID id) {
        map.remove(id);
    }

    @Override
    public void delete(T entity) {
        map.remove(entity.getId());
    }

    @Override
    public void update(T entity) {
        save(entity);
    }

    @Override
    public void update(UUID id, T entity) {
        save(id, entity);
    }

    @Override
    public long count() {
        return map.size();
    }
}
