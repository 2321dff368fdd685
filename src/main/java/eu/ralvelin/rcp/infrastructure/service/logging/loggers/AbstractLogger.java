/*
 * Base link of a logger chain: setNext stores the following logger, and each subclass's process
 * decides what to do with a log and whether to use next.
 */
package eu.ralvelin.rcp.infrastructure.service.logging.loggers;

import eu.ralvelin.rcp.infrastructure.service.logging.Log;

public abstract class AbstractLogger {

    protected AbstractLogger next;

    public void setNext(AbstractLogger logger) {
        next = logger;
    }

    public abstract void process(Log log);
}
