/*
 * A Command subclass holding command code 0xFB in a private field; build returns null.
 */
package eu.ralvelin.rcp.infrastructure.device.commands;

import eu.ralvelin.rcp.infrastructure.service.packet.WritePacket;

public class EraseEventCommand extends Command {
    private int command = 0xFB;

    @Override
    public WritePacket build() {
        return null;
    }
}
