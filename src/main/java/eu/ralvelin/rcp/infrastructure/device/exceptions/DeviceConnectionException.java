/*
 * Unchecked exception; message "m" with code 5 gives "m. Returned error code: 5", and a null code
 * prints null.
 */
package eu.ralvelin.rcp.infrastructure.device.exceptions;

public class DeviceConnectionException extends RuntimeException {
    public DeviceConnectionException(String message, Long errorCode) {
        super(String.format("%s. Returned error code: %d", message, errorCode));
    }
}
