/*
 * Logger link that writes each log's message at SLF4J info level and does not pass the log on to
 * next.
 */
package eu.ralvelin.rcp.infrastructure.service.logging.loggers;

import eu.ralvelin.rcp.infrastructure.service.logging.Log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsoleLogger extends AbstractLogger {

    final static Logger logger = LoggerFactory.getLogger(ConsoleLogger.class);

    @Override
    public void process(Log log) {
        logger.info(log.getMessage());
    }
}
