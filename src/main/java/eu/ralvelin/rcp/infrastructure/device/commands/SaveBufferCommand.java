/*
 * Builds a packet with command code 0xfd whose data is a 32-bit target address.
 */
package eu.ralvelin.rcp.infrastructure.device.commands;

import eu.ralvelin.rcp.infrastructure.service.packet.WritePacket;

public class SaveBufferCommand extends Command {
    private int command = 0xfd;
    private int address;

    public SaveBufferCommand(int address) {
        this.address = address;
    }

    @Override
    public WritePacket build() {
        // The address is split big-endian, most significant byte first, so 0x200000 becomes 00 20
        // 00 00; a negative int keeps its two's-complement bytes.
        byte[] adr = new byte[4];
        adr[0] = (byte) ((address >> 24) & 0xFF);
        adr[1] = (byte) ((address >> 16) & 0xFF);
        adr[2] = (byte) ((address >> 8) & 0xFF);
        adr[3] = (byte) ((address >> 0) & 0xFF);

        return new WritePacket()
                .setCommand(command)
                .setData(adr);
    }
}
