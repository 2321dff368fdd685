/*
 * Unchecked exception the migrations throw, carrying the message of a failed I/O or SQL step.
 */
package eu.ralvelin.rcp.infrastructure.migration;

public class MigrationException extends RuntimeException {
    public MigrationException(String message) {
        super(message);
    }
}
