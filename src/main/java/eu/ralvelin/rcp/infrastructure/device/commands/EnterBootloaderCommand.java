/*
 * A Command subclass with no fields whose build method returns null instead of a packet.
 */
package eu.ralvelin.rcp.infrastructure.device.commands;

import eu.ralvelin.rcp.infrastructure.service.packet.WritePacket;

public class EnterBootloaderCommand extends Command {

    @Override
    public WritePacket build() {
        return null;
    }
}
