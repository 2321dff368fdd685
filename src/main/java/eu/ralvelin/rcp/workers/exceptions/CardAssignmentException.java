/*
 * Unchecked exception with a message, named for card assignment failures.
 */
package eu.ralvelin.rcp.workers.exceptions;

public class CardAssignmentException extends RuntimeException {

    public CardAssignmentException(final String message) {
        super(message);
    }

}
