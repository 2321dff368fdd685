/*
 * Builds a packet with command code 0xfe whose data is a byte array given by the caller.
 */
package eu.ralvelin.rcp.infrastructure.device.commands;

import eu.ralvelin.rcp.infrastructure.service.packet.WritePacket;

public class FillBufferCommand extends Command {
    private int command = 0xfe;
    private byte[] data;

    public FillBufferCommand(byte[] data) {
        this.data = data;
    }

    /**
     * Without data the payload defaults to the single byte 0x01.
     */
    public FillBufferCommand() {
        this.data = new byte[] {0x01};
    }

    @Override
    public WritePacket build() {
        return new WritePacket()
                .setCommand(command)
                .setData(data);
    }
}
