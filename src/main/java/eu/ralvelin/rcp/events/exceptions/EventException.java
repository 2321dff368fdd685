/*
 * Unchecked base exception for event errors, with no members of its own.
 */
package eu.ralvelin.rcp.events.exceptions;

public class EventException extends RuntimeException {
}
