/*
 * Unchecked exception with no members, so it carries no message or cause.
 */
package eu.ralvelin.rcp.infrastructure.device.exceptions;

public class DiskNotFoundException extends RuntimeException {
}
