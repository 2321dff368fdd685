/*
 * Implements the UUID-keyed Repository contract by forwarding each call to a Spring Data
 * CrudRepository, adding only the list cast and the existence check for updates by id.
 */
package eu.ralvelin.rcp.infrastructure;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.repository.CrudRepository;

public class SpringRepositoryAdapter<T> implements Repository<T> {

    protected CrudRepository<T, UUID> repository;

    public SpringRepositoryAdapter(CrudRepository<T, UUID> repository) {
        this.repository = repository;
    }

    @Override
    public void save(UUID uuid, T entity) {
        this.repository.save(entity);
    }

    @Override
    public T save(T t) {
        return this.repository.save(t);
    }

    @Override
    public void saveAll(Iterable<T> t) {
        this.repository.saveAll(t);
    }

    @Override
    public Optional<T> findById(UUID uuid) {
        return this.repository.findById(uuid);
    }

    @Override
    public List<T> findAll() {
        // The Iterable from findAll is cast to List, so an implementation returning another
        // Iterable throws ClassCastException here.
        return (List<T>) this.repository.findAll();
    }

    @Override
    public void deleteById(UUID uuid) {
        this.repository.deleteById(uuid);
    }

    @Override
    public void delete(T t) {
        this.repository.delete(t);
    }

    @Override
    public void update(T t) {
        // A plain save, so an entity that is not yet stored is inserted rather than rejected.
        this.repository.save(t);
    }

    @Override
    public void update(UUID uuid, T t) {
        // Saves only when a record with the given id exists; the id is not applied to the entity,
        // so the entity's own id still decides which record is written.
        findById(uuid).ifPresent(found -> update(t));
    }

    @Override
    public long count() {
        return this.repository.count();
    }
}
