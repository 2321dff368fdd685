/*
 * Maps type codes to constants: of returns the constant for a code, or null for any unlisted code
 * such as 0, which existEvent's null handling relies on.
 */
package eu.ralvelin.rcp.events;

import java.util.HashMap;
import java.util.Map;

public enum EventType {
    CARD(254),
    DATE(253),
    POWER(252),
    DELETED(126);

    private int value;
    private static Map<Integer, EventType> map = new HashMap<>();
    static {
        for (EventType typeEnum : EventType.values()) {
            map.put(typeEnum.value, typeEnum);
        }
    }

    EventType(int value){
        this.value = value;
    }

    public static EventType of(int type){
        return map.get(type);
    }
}
