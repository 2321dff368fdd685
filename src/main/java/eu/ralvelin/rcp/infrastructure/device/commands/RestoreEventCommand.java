/*
 * A Command subclass holding command code 0xFA in a private field; build returns null.
 */
package eu.ralvelin.rcp.infrastructure.device.commands;

import eu.ralvelin.rcp.infrastructure.service.packet.WritePacket;

public class RestoreEventCommand extends Command {
    private int command = 0xFA;

    @Override
    public WritePacket build() {
        return null;
    }
}
