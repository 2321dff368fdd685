/*
 * Static front for a chain of loggers. init must run before any log is processed, since logger
 * stays null until then. init links the api, database, file, mail and console loggers in that
 * order and keeps the first one as the head.
 */
package eu.ralvelin.rcp.infrastructure.service.logging;

import eu.ralvelin.rcp.infrastructure.service.logging.loggers.AbstractLogger;
import eu.ralvelin.rcp.infrastructure.service.logging.loggers.ApiLogger;
import eu.ralvelin.rcp.infrastructure.service.logging.loggers.ConsoleLogger;
import eu.ralvelin.rcp.infrastructure.service.logging.loggers.DatabaseLogger;
import eu.ralvelin.rcp.infrastructure.service.logging.loggers.FileLogger;
import eu.ralvelin.rcp.infrastructure.service.logging.loggers.MailLogger;

public class LogService {

    private static AbstractLogger logger;

    public static void init() {
        AbstractLogger apiLogger = new ApiLogger();
        AbstractLogger databaseLogger = new DatabaseLogger();
        AbstractLogger fileLogger = new FileLogger();
        AbstractLogger mailLogger = new MailLogger();
        AbstractLogger consoleLogger = new ConsoleLogger();

        apiLogger.setNext(databaseLogger);
        databaseLogger.setNext(fileLogger);
        fileLogger.setNext(mailLogger);
        mailLogger.setNext(consoleLogger);

        logger = apiLogger;
    }

    /**
     * Wraps the text in an InfoLog and sends it to the chain.
     */
    public static void info(String msg) {
        Log log = new InfoLog(msg);
        process(log);
    }

    public static void warning(String msg) {

    }

    public static void error(String msg) {

    }

    public static void stat(String msg) {

    }

    public static void notice(String msg) {

    }

    /**
     * Hands the log only to the head; later loggers see it only if a logger's process calls next.
     */
    public static void process(Log log) {
        logger.process(log);
    }
}
