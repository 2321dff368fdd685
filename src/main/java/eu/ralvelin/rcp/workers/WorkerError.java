/*
 * Failure reasons returned on the Left side of worker operations.
 */
package eu.ralvelin.rcp.workers;

public enum WorkerError {
    WORKER_EXIST,
    WORKER_NOT_EXIST
}
