package eu.ralvelin.rcp.infrastructure.device.commands;

import eu.ralvelin.rcp.infrastructure.service.packet.WritePacket;

/**
 * A request to the device; build gives the packet that DeviceFacade sends.
 */
public abstract class Command {
    public abstract WritePacket build();
}
