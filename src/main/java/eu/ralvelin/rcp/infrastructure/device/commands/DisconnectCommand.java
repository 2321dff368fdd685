/*
 * A Command subclass holding command code 0xf9 in a private field; build returns null.
 */
package eu.ralvelin.rcp.infrastructure.device.commands;

import eu.ralvelin.rcp.infrastructure.service.packet.WritePacket;

public class DisconnectCommand extends Command {
    private int command = 0xf9;


    @Override
    public WritePacket build() {
        return null;
    }
}
