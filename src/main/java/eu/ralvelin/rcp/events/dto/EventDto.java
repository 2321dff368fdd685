/*
 * Display view of an event, with a timestamp formatted in advance and a Polish label found by its
 * type string; only the token can change after construction.
 */
package eu.ralvelin.rcp.events.dto;

import eu.ralvelin.rcp.events.EventMarker;
import eu.ralvelin.rcp.events.EventSource;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.UUID;

public class EventDto {

    private final UUID id;
    private final String type;
    private final LocalDateTime occurredAt;
    private final UUID cardId;
    private String token;
    private final String note;
    private final String dateTime;
    private final EventMarker marker;
    private final EventSource source;
    private final HashMap<String, String> map;

    public EventDto(UUID id, String type,
                    LocalDateTime occurredAt, UUID cardId,
                    String note, EventMarker marker, EventSource source) {
        this.id = id;
        this.type = type;
        this.occurredAt = occurredAt;
        this.cardId = cardId;
        this.note = note;
        // Formatted once as yyyy-MM-dd HH:mm:ss; a null occurredAt throws here.
        this.dateTime = occurredAt.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        this.marker = marker;
        this.source = source;

        // The labels are keyed by both type names and marker names, and the map is rebuilt for
        // each instance.
        this.map = new HashMap<>();
        map.put("DATE", "Zmiana daty");
        map.put("POWER", "Wł. zasilania");
        map.put("START", "Start pracy");
        map.put("STOP", "Koniec pracy");
        map.put("REMOTE", "Wyjście służbowe");
        map.put("PAUSE", "Przerwa");
        map.put("DELETED", "Usunięte");
        map.put("CARD", "Odbicie");
    }


    public UUID getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public LocalDateTime getOccurredAt() {
        return occurredAt;
    }

    public void setToken(String token){
        this.token = token;
    }

    public String getToken() {
        return this.token;
    }

    public String getNote() {
        return this.note;
    }

    public UUID getCardId() {
        return cardId;
    }

    public String getDateTime() {
        return this.dateTime;
    }

    public EventMarker getMarker() {
        return this.marker;
    }

    public String getTypePl() {
        // Looks up the raw type string, so a value with no key, such as NOWORK, gives null.
        return map.get(getType());
    }

    public EventSource getSource() {
        return this.source;
    }
}
