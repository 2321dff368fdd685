/*
 * Pairs a sent packet with the packet read back, if any, and a status code from the four constants
 * below; a missing read packet overrides whatever status was given.
 */
package eu.ralvelin.rcp.infrastructure.device.commands;

import eu.ralvelin.rcp.infrastructure.service.packet.ReadPacket;
import eu.ralvelin.rcp.infrastructure.service.packet.WritePacket;

public class CommandResponse {

    public static final int STATUS_OK = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_EMPTY = 3;
    public static final int STATUS_NOT_RECEIVED_RESPONSE = 4;

    private int status;
    private WritePacket sent;
    private ReadPacket read;


    public CommandResponse(WritePacket sent, int status) {
        this.status = status;
        this.sent = sent;
    }

    public CommandResponse(WritePacket sent, ReadPacket read, int status) {
        this.sent = sent;
        this.read = read;
        this.status = status;
    }

    /**
     * Returns STATUS_NOT_RECEIVED_RESPONSE whenever no read packet was set, so the two-argument
     * constructor always yields 4 here, whatever status it was given.
     */
    public int getStatus() {
        if (read==null)
            return STATUS_NOT_RECEIVED_RESPONSE;
        return status;
    }

    public ReadPacket getReadPacket() {
        return read;
    }

    public WritePacket getSentPacket() {
        return sent;
    }
}
