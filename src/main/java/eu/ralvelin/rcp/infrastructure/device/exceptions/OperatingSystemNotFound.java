/*
 * Extends Throwable directly rather than Exception, and the compiler still treats it as checked.
 */
package eu.ralvelin.rcp.infrastructure.device.exceptions;

public class OperatingSystemNotFound extends Throwable {
}
