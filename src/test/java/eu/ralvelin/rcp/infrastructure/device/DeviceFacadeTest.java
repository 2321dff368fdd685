/*
 * Drives the device facade through files in the folder named by RCP_DEVICE_DIR. Writing
 * events.txt, card.txt or hardware.txt there changes what the facade reads, and the facade writes
 * clock.txt there. Each test connects first, and the folder is deleted afterwards. Event counts
 * come from the shared Spring database, so they are compared as differences.
 */
package eu.ralvelin.rcp.infrastructure.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.ralvelin.rcp.SpringTest;
import eu.ralvelin.rcp.events.EventFacade;
import eu.ralvelin.rcp.infrastructure.device.commands.RcpRegisters;
import eu.ralvelin.rcp.infrastructure.device.commands.ReadCommand;
import eu.ralvelin.rcp.workers.WorkerFacade;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.FileSystemUtils;

class DeviceFacadeTest extends SpringTest {

    @Autowired
    private DeviceFacade deviceFacade;

    @Autowired
    private EventFacade eventFacade;

    @Autowired
    private WorkerFacade workerFacade;

    private final Path events = DEVICE.resolve("events.txt");

    @BeforeEach
    void plugInAndConnect() throws Exception {
        Files.createDirectories(DEVICE);
        deviceFacade.setOnConnectedAction(() -> { });
        deviceFacade.setOnDisconnectedAction(() -> { });
        deviceFacade.connect();
        assertTrue(deviceFacade.isConnected());
    }

    @AfterEach
    void disconnectAndUnplug() throws Exception {
        deviceFacade.disconnect();
        // Deleting the folder after disconnecting leaves the next test with no device files from
        // this one.
        FileSystemUtils.deleteRecursively(DEVICE);
    }

    @Test
    void detectionFollowsThePluggedRecorder() throws Exception {
        assertTrue(deviceFacade.isAvailableHidDevice());

        // Removing the folder is expected to make the device unavailable.
        FileSystemUtils.deleteRecursively(DEVICE);

        assertFalse(deviceFacade.isAvailableHidDevice());
    }

    @Test
    void memoryIsReadStoredOnceAndWiped() throws Exception {
        // Four events for two tokens over two days; each line holds two numbers, a date and time,
        // and a token.
        Files.write(events, ("254 0 2025-02-03 08:00:00 A1A1A1A1A1\n254 0 2025-02-03 16:00:00 A1A1A1A1A1\n"
                + "254 0 2025-02-04 08:00:00 B2B2B2B2B2\n254 0 2025-02-04 16:00:00 B2B2B2B2B2\n").getBytes());
        long before = eventFacade.countEvents();

        deviceFacade.readEventsFromDevice();
        deviceFacade.storeEvents();
        assertEquals(before + 4, eventFacade.countEvents());
        // Storing also created a card for a token not seen before.
        assertTrue(workerFacade.getCardId("B2B2B2B2B2").isDefined());

        // The file now holds the four stored events plus a new one, and only the new one is
        // expected to add to the count.
        Files.write(events, "254 0 2025-02-05 08:00:00 A1A1A1A1A1\n".getBytes(), StandardOpenOption.APPEND);
        deviceFacade.readEventsFromDevice();
        // A daemon thread, so a persistEvents call that has not returned cannot keep the test JVM
        // running. The test polls until the frame queue is empty, waits a little more, then
        // flushes before counting.
        Thread persisting = new Thread(deviceFacade::persistEvents);
        persisting.setDaemon(true);
        persisting.start();
        while (!deviceFacade.getFrameService().getFrames().isEmpty()) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        eventFacade.flushEvents();
        assertEquals(before + 5, eventFacade.countEvents());

        deviceFacade.wipeFlash();
        assertEquals(0, Files.size(events));
    }

    @Test
    void tappedCardIsReadAndResetAndTheClockAndBootloaderAreSaved() throws Exception {
        Files.write(DEVICE.resolve("card.txt"), "1122AABBCC\n".getBytes());

        // The token comes from card.txt; resetting gives ten zeros and deletes the file.
        assertEquals("1122AABBCC", deviceFacade.getLastRfidToken().get());
        deviceFacade.resetLastRfidToken();
        assertEquals("0000000000", deviceFacade.getLastRfidToken().get());
        assertFalse(Files.exists(DEVICE.resolve("card.txt")));

        deviceFacade.setNewTimeToDevice();
        LocalDateTime clock = LocalDateTime.parse(Files.readAllLines(DEVICE.resolve("clock.txt")).get(0),
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // The time written to clock.txt must be within five seconds of now.
        assertTrue(Duration.between(clock, LocalDateTime.now()).abs().getSeconds() < 5);

        deviceFacade.enterBootloader();
        // After enterBootloader, reading the bootloader register back gives 1 in data[1].
        assertEquals(1, deviceFacade.execute(new ReadCommand(RcpRegisters.BOOTLOADER)).getReadPacket().data[1]);
    }

    @Test
    void deviceInfoHasAUidOnlyForHardware02() throws Exception {
        DeviceInfo info = deviceFacade.getDeviceInfo();
        assertEquals("02", info.getHardwareVersion());
        assertEquals("13", info.getFirmwareVersion());
        assertEquals(32, info.getUid().length());
        assertEquals(deviceFacade.getDeviceUuid().get(), info.getUid());

        // With 01 written as the hardware version, the uid is expected to be a dash instead of a
        // 32-character value.
        Files.write(DEVICE.resolve("hardware.txt"), "01\n".getBytes());

        assertEquals("01", deviceFacade.getDeviceInfo().getHardwareVersion());
        assertEquals("-", deviceFacade.getDeviceInfo().getUid());
    }
}
