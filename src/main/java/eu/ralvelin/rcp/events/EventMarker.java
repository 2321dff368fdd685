/*
 * Maps marker codes to constants: of looks a code up in a static map filled from the declared
 * values and returns null for an unlisted code such as 7.
 */
package eu.ralvelin.rcp.events;

import java.util.HashMap;
import java.util.Map;

public enum EventMarker {
    CARD(0),
    START(1),
    PAUSE(4),
    STOP(2),
    REMOTE(3),
    DELETED(5),
    NOWORK(6);

    private int value;
    private static Map<Integer, EventMarker> map = new HashMap<>();
    static {
        for (EventMarker typeEnum : EventMarker.values()) {
            map.put(typeEnum.value, typeEnum);
        }
    }

    EventMarker(int value){
        this.value = value;
    }

    public static EventMarker of(int marker){
        return map.get(marker);
    }
}
