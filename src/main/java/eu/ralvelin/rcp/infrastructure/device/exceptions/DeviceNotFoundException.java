/*
 * Unchecked exception that formats its message like DeviceConnectionException; the no-argument
 * constructor leaves the message null.
 */
package eu.ralvelin.rcp.infrastructure.device.exceptions;

public class DeviceNotFoundException extends RuntimeException {
    public DeviceNotFoundException(String message, Long errorCode) {
        super(String.format("%s. Returned error code: %d", message, errorCode));
    }

    public DeviceNotFoundException() {
    }
}
