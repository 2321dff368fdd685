package eu.ralvelin.rcp.shared_kernel;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Base of the stored entities. The id is given at construction, so it is known before the entity
 * is saved.
 */
@MappedSuperclass
public abstract class BaseEntity {

    @Id
    @Column(columnDefinition = "uuid")
    protected UUID id = UUID.randomUUID();

    public UUID getId() {
        return id;
    }
}
