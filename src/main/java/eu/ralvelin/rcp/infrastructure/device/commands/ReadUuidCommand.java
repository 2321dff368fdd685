/*
 * Builds a packet with command code 0xFB whose data is a single zero byte, the default value in a
 * new array.
 */
package eu.ralvelin.rcp.infrastructure.device.commands;

import eu.ralvelin.rcp.infrastructure.service.packet.WritePacket;

public class ReadUuidCommand extends Command {
    private int command = 0XFB;

    @Override
    public WritePacket build() {
        byte[] adr = new byte[1];
        return new WritePacket()
                .setCommand(command)
                .setData(adr);
    }
}
