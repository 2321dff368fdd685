/*
 * Builds a read request with command code 0xfc whose data gives a 32-bit start address and a byte
 * count.
 */
package eu.ralvelin.rcp.infrastructure.device.commands;

import eu.ralvelin.rcp.infrastructure.service.packet.WritePacket;

public class ReadCommand extends Command {
    private int command = 0xfc;
    private int address;
    /**
     * One byte is read unless the two-argument constructor sets another count.
     */
    private int requiredBytes = 1;

    public ReadCommand(int address) {
        this.address = address;
    }

    public ReadCommand(int address, int requiredBytes) {
        this.address = address;
        this.requiredBytes = requiredBytes;
    }

    @Override
    public WritePacket build() {
        // The address goes out big-endian in bytes 0 to 3 and the count in byte 4, while bytes 5
        // to 8 stay zero; for example, SECOND 0x200002 with count 1 gives 00 20 00 02 01 00 00 00
        // 00.
        byte[] adr = new byte[9];
        adr[0] = (byte) ((address >> 24) & 0xFF);
        adr[1] = (byte) ((address >> 16) & 0xFF);
        adr[2] = (byte) ((address >> 8) & 0xFF);
        adr[3] = (byte) ((address >> 0) & 0xFF);
        // The cast keeps only the low 8 bits, so a count of 256 is sent as 0.
        adr[4] = (byte) requiredBytes;

        return new WritePacket()
                .setCommand(command)
                .setData(adr);
    }
}
