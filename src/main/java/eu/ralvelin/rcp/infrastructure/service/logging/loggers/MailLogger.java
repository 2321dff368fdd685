/*
 * A logger link whose process method has an empty body.
 */
package eu.ralvelin.rcp.infrastructure.service.logging.loggers;

import eu.ralvelin.rcp.infrastructure.service.logging.Log;

public class MailLogger extends AbstractLogger {

    @Override
    public void process(Log log) {
    }
}
