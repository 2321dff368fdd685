/*
 * Two origin values, carried by EventDto in its source field.
 */
package eu.ralvelin.rcp.events;

public enum EventSource {
    HARDWARE,
    APPLICATION
}
