/*
 * Contract for a log entry; loggers read its text through getMessage.
 */
package eu.ralvelin.rcp.infrastructure.service.logging;

public interface Log {
    String getMessage();
}
