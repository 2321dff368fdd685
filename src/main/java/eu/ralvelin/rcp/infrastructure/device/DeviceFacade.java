/*
 * Talks to the recorder over USB HID. It connects either directly or by first switching a
 * mass-storage disk into HID mode. It sends command packets, reads 65-byte replies, and turns
 * those replies into tokens, version strings and event frames. Reading events fills the shared
 * frame queue in FrameService; persistEvents drains that queue on another thread, or storeEvents
 * walks it once, and both pass hardware event frames to EventFacade. execute is synchronized, so
 * two threads calling it cannot interleave a command with another command's reply.
 */
package eu.ralvelin.rcp.infrastructure.device;

import eu.ralvelin.rcp.events.EventFacade;
import eu.ralvelin.rcp.infrastructure.DataParser;
import eu.ralvelin.rcp.infrastructure.device.commands.Command;
import eu.ralvelin.rcp.infrastructure.device.commands.CommandResponse;
import eu.ralvelin.rcp.infrastructure.device.commands.FillBufferCommand;
import eu.ralvelin.rcp.infrastructure.device.commands.RcpRegisters;
import eu.ralvelin.rcp.infrastructure.device.commands.ReadCommand;
import eu.ralvelin.rcp.infrastructure.device.commands.ReadUuidCommand;
import eu.ralvelin.rcp.infrastructure.device.commands.SaveBufferCommand;
import eu.ralvelin.rcp.infrastructure.device.hardware.HidConnection;
import eu.ralvelin.rcp.infrastructure.device.hardware.MassStorageService;
import eu.ralvelin.rcp.infrastructure.service.packet.Frame;
import eu.ralvelin.rcp.infrastructure.service.packet.FrameService;
import eu.ralvelin.rcp.infrastructure.service.packet.ReadPacket;
import eu.ralvelin.rcp.infrastructure.service.packet.WritePacket;
import eu.ralvelin.rcp.shared_kernel.Action;

import io.vavr.control.Either;
import io.vavr.control.Option;

import java.time.LocalDateTime;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.concurrent.Task;

import org.hid4java.HidDevice;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceFacade {

    private static final Logger logger = LoggerFactory.getLogger(DeviceFacade.class);
    /**
     * Open HID handle; null when no device has been opened or after a disconnect.
     */
    private HidDevice device;
    private MassStorageService massStorageService;
    private HidConnection hidConnection;
    /**
     * Callbacks default to no-ops, so connect and disconnect can run them before any setter is
     * called.
     */
    private Action onConnectedAction = () -> {
    };
    private Action onDisconnectedAction = () -> {
    };
    private Action onFailureAction = () -> {
    };
    private Action onDetachedRcpAction = () -> onDisconnectedAction.exec();
    private FrameService frameService;
    private EventFacade eventFacade;

    public DeviceFacade(
            MassStorageService massStorageService,
            HidConnection hidConnection,
            FrameService frameService,
            EventFacade eventFacade) {
        this.massStorageService = massStorageService;
        this.hidConnection = hidConnection;
        this.frameService = frameService;
        this.eventFacade = eventFacade;
    }

    /**
     * A handle is needed and it must report open; a closed handle left in place counts as
     * disconnected.
     */
    public boolean isConnected() {
        return device != null && device.isOpen();
    }

    /**
     * Does nothing when already connected. Because the method returns at once in both cases,
     * callers learn the outcome only through the connected and failure callbacks.
     */
    public void connect() {
        if (!this.isConnected()) {
            // A mass-storage disk takes priority: it is told to enter HID mode, and the HID device
            // is opened two seconds later.
            if (isAvailableMscDevice()) {
                logger.info("LOGIN USING MSC");
                massStorageService.enterHid();
                Task<Void> sleeper = new Task<Void>() {
                    @Override
                    protected Void call() throws Exception {
                        Thread.sleep(2000);
                        return null;
                    }
                };
                // onSucceeded handlers run on the JavaFX application thread, so openHid and the
                // callbacks it runs execute there.
                sleeper.setOnSucceeded(e -> this.openHid());
                new Thread(sleeper).start();
            } else {
                logger.info("LOGIN USING HID");
                // Without a disk, the original HID product is tried before the second one; if
                // neither is present nothing is opened and no callback runs.
                if (isAvailableHidDevice()) {
                    openHid();
                } else if (isAvailableNewHidDevice()) {
                    openNewHid();
                }
            }
        }
    }

    /**
     * On success the device is stored and the connected and detach callbacks are wired; when no
     * device is found or it will not open, the failure callback runs and device becomes null.
     */
    private void openHid() {
        // Every HID device the connection lists is printed to standard output before opening.
        hidConnection.getDevices().forEach(System.out::println);
        device = hidConnection.openDevice(0x1FC9, 0x0004, null)
                // The returned device may already be open; open is called only when it is not, and
                // a device that does not open counts as not found.
                .filter(foundDevice -> foundDevice.isOpen() || foundDevice.open())
                .peek(foundDevice -> {
                    foundDevice.setNonBlocking(true);
                    onConnectedAction.exec();
                    // The detach callback reads onDisconnectedAction when it fires, so a later
                    // setter call still takes effect.
                    hidConnection.setActionOnDetachedRcp(() -> onDisconnectedAction.exec());
                })
                .onEmpty(() -> {
                    onFailureAction.exec();
                })
                .getOrNull();

    }

    /**
     * Same steps as openHid, for the second vendor and product id.
     */
    private void openNewHid() {
        hidConnection.getDevices().forEach(System.out::println);
        device = hidConnection.openDevice(0x303a, 0x4004, null)
                .filter(foundDevice -> foundDevice.isOpen() || foundDevice.open())
                .peek(foundDevice -> {
                    foundDevice.setNonBlocking(true);
                    onConnectedAction.exec();
                    hidConnection.setActionOnDetachedRcp(() -> onDisconnectedAction.exec());
                })
                .onEmpty(() -> {
                    onFailureAction.exec();
                })
                .getOrNull();
    }

    public boolean isAvailableNewHidDevice() {
        return hidConnection.isAvailableDevice(0x303a, 0x4004, null);
    }

    public boolean isAvailableHidDevice() {
        return hidConnection.isAvailableDevice(0x1FC9, 0x0004, null);
    }

    public boolean isAvailableMscDevice() {
        // The recorder in mass-storage mode is recognised only by the resolver finding a disk
        // under the name RCP Disk.
        return massStorageService.findDisk("RCP Disk").isDefined();
    }


    public void disconnect() {
        // When connected, a fill/save pair to 0x200009 is sent before closing. The disconnected
        // callback runs even if nothing was open. A read error in that pair disconnects first and
        // leaves nothing to close.
        if (this.isConnected()) {
            execute(new FillBufferCommand());
            execute(new SaveBufferCommand(RcpRegisters.MSC));
            if (this.device != null) {
                this.device.close();
                this.device = null;
            }
        }
        this.onDisconnectedAction.exec();
    }

    /**
     * For a device that is already gone: drops it without sending any command, then runs the
     * disconnected action.
     */
    public void disconnectLostDevice() {
        if (this.device != null) {
            this.device.close();
            this.device = null;
        }
        this.onDisconnectedAction.exec();
    }

    /**
     * Logs the outgoing bytes, then writes them as a 64-byte report with report id 0.
     */
    public boolean write(WritePacket packet) {
        showPayload("> [", packet.getPacket());
        if (this.device != null) {
            // Success means the library reported more than zero bytes written; with no device,
            // false is returned without writing.
            return this.device.write(packet.getPacket(), 64, (byte) 0x00) > 0;
        }
        return false;
    }

    /**
     * Each byte becomes a space and two lowercase hex digits, so prefix "> [" with bytes 0x01,
     * 0xAB gives "> [ 01 ab]".
     */
    private void showPayload(String s, byte[] bytes) {
        StringBuilder payload = new StringBuilder();
        payload.append(s);
        for (byte b : bytes) {
            payload.append(String.format(" %02x", b));
        }
        payload.append("]");
        logger.info(payload.toString());
    }

    /**
     * Returns the first 65-byte report whose first byte is non-zero, waiting up to two seconds per
     * report. It returns null on a timeout, after an error (which also disconnects), or once 101
     * reports in a row start with zero. Callers must have an open device, because device is used
     * without a null check.
     */
    public byte[] read() {
        boolean moreData = true;
        int readFrames = 0;
        while (moreData) {
            byte[] data = new byte[65];
            // hid4java returns the number of bytes read, 0 when the timeout passes with no data,
            // and -1 on error.
            int val = device.read(data, 2000);
            switch (val) {
                case -1:
                    logger.warn(device.getLastErrorMessage());
                    moreData = false;
                    disconnect();
                    break;
                case 0:
                    moreData = false;
                    break;
                default:
                    // A report whose first byte is zero is skipped and counted instead of being
                    // returned.
                    if (data[0] != 0) {
                        showPayload("< [", data);
                        return data;
                    } else {
                        readFrames++;
                        if (readFrames > 100) return null;
                    }
            }
        }
        return null;
    }

    /**
     * The setters replace a callback; openHid, disconnect and the detach hook read the field when
     * they run.
     */
    public void setOnConnectedAction(Action onConnectedAction) {
        this.onConnectedAction = onConnectedAction;
    }

    public void setOnDisconnectedAction(Action onDisconnectedAction) {
        this.onDisconnectedAction = onDisconnectedAction;
    }

    public void setOnFailureAction(Action onFailureAction) {
        this.onFailureAction = onFailureAction;
    }

    // response status: 1 - data received, 2 - write failed, 3 - no data, 4 - read failed
    public synchronized CommandResponse execute(Command command) {
        // A failed write skips reading and returns the error status. After a write, the reply maps
        // to one of three statuses: a failed read, a read with frames, or an empty read. A reply
        // with no frames that is neither failed nor empty falls through to the error status.
        if (write(command.build())) {
            // read() can return null on a timeout, an error or too many zero reports; that value
            // goes to ReadPacket as it is.
            ReadPacket read = new ReadPacket(read());
            if (read.isFailed()) {
                return new CommandResponse(command.build(), read, CommandResponse.STATUS_NOT_RECEIVED_RESPONSE);
            }
            if (read.getFrames().size() > 0) {
                return new CommandResponse(command.build(), read, CommandResponse.STATUS_OK);
            } else {
                if (read.isEmpty()) {
                    return new CommandResponse(command.build(), read, CommandResponse.STATUS_EMPTY);
                }
            }
        }
        return new CommandResponse(command.build(), CommandResponse.STATUS_ERROR);
    }

    /**
     * Fills the device buffer with the six bytes from DataParser. They are committed to the SECOND
     * register only if the fill returned the OK status.
     */
    public void setNewTimeToDevice() {
        CommandResponse response = execute(new FillBufferCommand(DataParser.fromTime(LocalDateTime.now())));
        if (response.getStatus() == CommandResponse.STATUS_OK) {
            execute(new SaveBufferCommand(RcpRegisters.SECOND));
        }
    }

    /**
     * Reads device memory 32 bytes at a time from address 0, wrapping at 1048576 (0x100000). It
     * stops after six empty replies in a row, or after 65536 reads. 65536 × 32 = 2097152 bytes,
     * twice the wrap size, so with no empty replies the memory is read twice.
     */
    public synchronized void readEventsFromDevice() {
        int address = 0;
        int empty_frames_in_row = 0;
        for(int i =0; i<65536; i++) {
            CommandResponse response = execute(new ReadCommand(address, 32));
            if (response.getStatus() == CommandResponse.STATUS_OK) {
                // Frames are added and waiters notified under the queue's own monitor, so
                // persistEvents, which waits on the same object, wakes as soon as frames arrive.
                synchronized (frameService.getFrames()) {
                    frameService.addFrames(response.getReadPacket().getFrames());
                    frameService.getFrames().notifyAll();
                    empty_frames_in_row = 0;
                }
            } else if (response.getStatus() == CommandResponse.STATUS_EMPTY) {
                // Error and no-reply statuses neither reset nor raise this count; only an OK reply
                // resets it.
                empty_frames_in_row = empty_frames_in_row + 1;
            }
            address = address + 32;
            if (address >= 1048576) {
                // For example 1048544 + 32 = 1048576 becomes 0, back at the start of memory.
                address = address - 1048576;
            }
            // The count must exceed 5, so the sixth consecutive empty reply ends the loop.
            if(empty_frames_in_row> 5 ) break;
        }
    }

    /**
     * Consumer loop with no exit: it waits for the frame queue, removes one frame at a time, and
     * passes types 0xFE, 0xFD, 0xFC and 0x7E to the event facade. Other frames are dropped. It
     * must run on its own thread, since the call does not return.
     */
    public void persistEvents() {
        while (true) {
            Frame frame;
            synchronized (frameService.getFrames()) {
                while (frameService.getFrames().isEmpty()) {
                    try {
                        // The timed wait rechecks the queue every two seconds even without a
                        // notify. An interrupt is printed and the wait resumes, so interrupting
                        // does not end the loop.
                        frameService.getFrames().wait(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                frame = frameService.getFrames().remove();
                // Notifies after removing a frame, so other threads waiting on the queue see the
                // change.
                frameService.getFrames().notifyAll();
            }


            // Masking with 0xFF compares the type as an unsigned value, so a byte type of -2
            // matches 0xFE.
            if (((frame.getType() & 0xFF) == 0xFE) ||
                    ((frame.getType() & 0xFF) == 0xFD) ||
                    ((frame.getType() & 0xFF) == 0xFC) ||
                    ((frame.getType() & 0xFF) == 0x7E)) {
                eventFacade.createHardwareEventFast(
                        frame.getType() & 0xFF,
                        frame.getMarker() & 0xFF,
                        frame.getOccurredDate(),
                        frame.getToken());
            }
        }
    }

    /**
     * One pass over the frames now in the queue, sending the same four types as persistEvents and
     * then flushing the event facade. Frames stay in the queue and no lock on the queue is taken.
     */
    public void storeEvents() {
        // AtomicInteger is used because the lambdas cannot reassign local variables.
        AtomicInteger totalEvents = new AtomicInteger(0);
        AtomicInteger savedEvents = new AtomicInteger(0);
        frameService.getFrames().forEach(frame -> {
            if (((frame.getType() & 0xFF) == 0xFE) ||
                    ((frame.getType() & 0xFF) == 0xFD) ||
                    ((frame.getType() & 0xFF) == 0xFC) ||
                    ((frame.getType() & 0xFF) == 0x7E)) {
                eventFacade.createHardwareEventFast(
                        frame.getType() & 0xFF,
                        frame.getMarker() & 0xFF,
                        frame.getOccurredDate(),
                        frame.getToken())
                        .peek(uuid -> {
                            totalEvents.incrementAndGet();
                            savedEvents.incrementAndGet();
                        })
                        .peekLeft(err -> {
                            totalEvents.incrementAndGet();
                        });
            }
        });
        eventFacade.flushEvents();
    }


    /**
     * Reads five bytes from the last-RFID register and returns them as a token string. A write
     * failure, or a reply with no frames that is neither failed nor empty, maps to RESPONSE_ERROR.
     * A failed or empty read maps to RESPONSE_NOT_RECEIVED.
     */
    public Either<CommunicationError, String> getLastRfidToken() {
        CommandResponse response = execute(new ReadCommand(RcpRegisters.LASTRFID, 0x05));
        if (response.getStatus() == CommandResponse.STATUS_OK) {
            StringBuilder tokenBuilder = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                // Byte 0 of the reply is skipped, and bytes 1 to 5 become ten uppercase hex
                // digits: 12 AB 00 3F 9C gives "12AB003F9C".
                tokenBuilder.append(String.format("%02X", response.getReadPacket().data[1 + i]));
            }
            return Either.right(tokenBuilder.toString());
        } else if (response.getStatus() == CommandResponse.STATUS_ERROR) {
            return Either.left(CommunicationError.RESPONSE_ERROR);
        } else {
            return Either.left(CommunicationError.RESPONSE_NOT_RECEIVED);
        }
    }

    /**
     * Seven zero bytes are filled into the buffer and then committed to the last-RFID register.
     */
    public void resetLastRfidToken() {
        execute(new FillBufferCommand(new byte[0x07]));
        execute(new SaveBufferCommand(RcpRegisters.LASTRFID));
    }

    /**
     * Same fill-then-save pattern: a single 0x01 byte is committed to the bootloader register.
     */
    public void enterBootloader() {
        byte[] enterBl = new byte[1];
        enterBl[0] = 0x01;
        execute(new FillBufferCommand(enterBl));
        execute(new SaveBufferCommand(RcpRegisters.BOOTLOADER));
    }

    /**
     * Same fill-then-save pattern, committing a single 0x01 byte to the wipe register.
     */
    public void wipeFlash() {
        byte[] wipe = new byte[1];
        wipe[0] = 0x01;
        execute(new FillBufferCommand(wipe));
        execute(new SaveBufferCommand(RcpRegisters.WIPE));
    }

    /**
     * Bytes 1 to 16 of the reply become 32 hex digits. Any status other than OK leaves the builder
     * empty, and the filter turns that into None.
     */
    public Option<String> getDeviceUuid() {
        StringBuilder token = new StringBuilder();
        CommandResponse response = execute(new ReadUuidCommand());
        if (response.getStatus() == CommandResponse.STATUS_OK) {
            for (int i = 0; i < 16; i++) {
                token.append(String.format("%02X", response.getReadPacket().data[1 + i]));
            }
        }
        return Option.of(token.toString()).filter(uid -> !uid.isEmpty());
    }

    /**
     * Versions that cannot be read become "-". The UID is requested only when the hardware version
     * equals RCP_E303_HARDWARE_VERSION ("02"); otherwise it is "-" and no command is sent.
     */
    public DeviceInfo getDeviceInfo() {
        String firmwareVersion = getFirmwareVersion().getOrElse(() -> "-");
        String hardwareVersion = getHardwareVersion().getOrElse(() -> "-");

        String deviceUid;
        if (hardwareVersion.equals(DeviceInfo.RCP_E303_HARDWARE_VERSION)) {
            deviceUid = getDeviceUuid().getOrElse(() -> "-");
        } else {
            deviceUid = "-";
        }

        return new DeviceInfo(deviceUid, firmwareVersion, hardwareVersion);
    }

    /**
     * One reply byte, data[1], becomes two hex digits (0x02 gives "02"); any status other than OK
     * gives None.
     */
    private Option<String> getHardwareVersion() {
        StringBuilder version = new StringBuilder();
        CommandResponse response = execute(new ReadCommand(RcpRegisters.HW_VERSION));
        if (response.getStatus() == CommandResponse.STATUS_OK) {
            version.append(String.format("%02X", response.getReadPacket().data[1]));
        }
        return Option.of(version.toString()).filter(read -> !read.isEmpty());
    }

    /**
     * Same as getHardwareVersion, but reads the software version register.
     */
    private Option<String> getFirmwareVersion() {
        StringBuilder version = new StringBuilder();
        CommandResponse response = execute(new ReadCommand(RcpRegisters.SW_VERSION));
        if (response.getStatus() == CommandResponse.STATUS_OK) {
            version.append(String.format("%02X", response.getReadPacket().data[1]));
        }
        return Option.of(version.toString()).filter(read -> !read.isEmpty());
    }

    public FrameService getFrameService() {
        return this.frameService;
    }

    public EventFacade getEventFacade() {
        return this.eventFacade;
    }
}
