/*
 * Failure reasons returned on the left side of Either results from event operations.
 */
package eu.ralvelin.rcp.events;

public enum EventError {
    EVENT_DUPLICATE, EVENT_INCOMPLETE, EVENT_NOT_FOUND
}
