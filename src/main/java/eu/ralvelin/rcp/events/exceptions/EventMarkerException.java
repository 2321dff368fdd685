/*
 * Unchecked exception type under EventException, with no members of its own.
 */
package eu.ralvelin.rcp.events.exceptions;

public class EventMarkerException extends EventException {

}
