/*
 * Builds an outgoing 65-byte packet: the command goes in byte 0, the payload length plus 2 in byte
 * 1, and the payload from byte 2 on.
 */
package eu.ralvelin.rcp.infrastructure.service.packet;

public class WritePacket {
    private byte[] frame = new byte[65];
    private int command;
    private byte[] data;

    public WritePacket() {
        frame = new byte[65];
    }

    public WritePacket(int command, byte[] data) {
        this.command = command;
        this.data = data;
    }

    /**
     * Fills and returns the same buffer on each call; a 3-byte payload sets byte 1 to 5, and a
     * payload longer than 63 bytes overruns the array.
     */
    public byte[] getPacket() {
        frame[0] = (byte) command;
        frame[1] = (byte) (data.length + 2);

        for (int i = 0; i < data.length; i++) {
            frame[2 + i] = data[i];
        }

        return frame;
    }

    public int getCommand() {
        return command;
    }

    /**
     * Setters return this so calls can be chained.
     */
    public WritePacket setCommand(int command) {
        this.command = command;
        return this;
    }

    public byte[] getData() {
        return data;
    }

    public WritePacket setData(byte[] data) {
        this.data = data;
        return this;
    }
}
