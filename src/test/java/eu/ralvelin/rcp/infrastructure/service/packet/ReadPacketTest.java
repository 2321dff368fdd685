/*
 * Builds 65-byte device replies by hand and checks how ReadPacket splits them into 16-byte frames
 * and how FrameService queues only the frames with a valid checksum.
 */
package eu.ralvelin.rcp.infrastructure.service.packet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ReadPacketTest {

    /**
     * Builds one frame whose last byte is 0xAA plus bytes 0 to 14, wrapping within a byte; a
     * nonzero checksumError makes it wrong. The asserts read bytes 1 to 6 (30, 15, 8, 3, 2, 25) as
     * 2025-02-03 08:15:30, bytes 7 to 11 as token 0102030405 and byte 14 as marker 1.
     */
    private static byte[] frame(int checksumError) {
        byte[] frame = {(byte) 0xFE, 30, 15, 8, 3, 2, 25, 0x01, 0x02, 0x03, 0x04, 0x05, 0, 0, 1, 0};
        byte sum = (byte) 0xAA;
        for (int i = 0; i < 15; i++) {
            sum += frame[i];
        }
        frame[15] = (byte) (sum + checksumError);
        return frame;
    }

    private static byte[] reply(byte[] first, byte[] second) {
        // The reply starts with 0xF0, followed by two frames at offsets 1 and 17.
        byte[] data = new byte[65];
        data[0] = (byte) 0xF0;
        System.arraycopy(first, 0, data, 1, 16);
        System.arraycopy(second, 0, data, 17, 16);
        return data;
    }

    @Test
    void framesAreReadAndOnlyThoseWithAValidChecksumAreQueued() {
        ReadPacket packet = new ReadPacket(reply(frame(0), frame(1)));
        FrameService frames = new FrameService();

        frames.addFrames(packet.getFrames());

        assertEquals(2, packet.getFrames().size());
        assertEquals(1, frames.getFrames().size());
        Frame frame = frames.getFrames().peek();
        assertEquals("0102030405", frame.getToken());
        assertEquals(LocalDateTime.of(2025, 2, 3, 8, 15, 30), frame.getOccurredDate());
        assertEquals(1, frame.getMarker());
    }

    @Test
    void unusedMemoryMarksThePacketEmptyAndOtherRepliesAreNotOk() {
        byte[] unused = new byte[16];
        Arrays.fill(unused, (byte) 0xFF);

        ReadPacket partlyUsed = new ReadPacket(reply(frame(0), unused));
        // An all-zero reply is expected not to be OK and to give no frames, and a null reply
        // counts as failed.
        ReadPacket notOk = new ReadPacket(new byte[65]);

        assertEquals(1, partlyUsed.getFrames().size());
        // A frame of all 0xFF marks the packet empty, yet the valid frame before it is still
        // returned.
        assertTrue(partlyUsed.isEmpty());
        assertTrue(new ReadPacket(reply(unused, unused)).getFrames().isEmpty());
        assertFalse(notOk.isOkResponse());
        assertTrue(notOk.getFrames().isEmpty());
        assertTrue(new ReadPacket(null).isFailed());
    }
}
