/*
 * Failure reasons returned on the Left side of card operations.
 */
package eu.ralvelin.rcp.workers;

public enum CardError {
    CARD_EXIST,
    CARD_ASSIGNMENT
}
