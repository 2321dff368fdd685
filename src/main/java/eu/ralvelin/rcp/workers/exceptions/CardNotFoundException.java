/*
 * Unchecked exception without a message, named for a card not found.
 */
package eu.ralvelin.rcp.workers.exceptions;

public class CardNotFoundException extends RuntimeException {

}
