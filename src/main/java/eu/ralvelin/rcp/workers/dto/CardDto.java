/*
 * Carries a card's token and worker string, optionally with the card id and owner id. The
 * two-argument constructor leaves both ids null.
 */
package eu.ralvelin.rcp.workers.dto;

import java.util.UUID;

public class CardDto {

    private UUID id = null;
    private String token;
    private String worker;
    private UUID workerId = null;

    public CardDto(final String token, final String worker) {
        this.token = token;
        this.worker = worker;
    }

    public CardDto(final UUID id, final String token, final String worker, final UUID workerId) {
        this.id = id;
        this.token = token;
        this.worker = worker;
        this.workerId = workerId;
    }

    public UUID getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getWorker() {
        return worker;
    }

    public UUID getWorkerId() {
        return workerId;
    }
}
