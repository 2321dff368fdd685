/*
 * Two failure kinds that device reads report on Either's left side.
 */
package eu.ralvelin.rcp.infrastructure.device;

public enum  CommunicationError {
    RESPONSE_NOT_RECEIVED,
    RESPONSE_ERROR
}
