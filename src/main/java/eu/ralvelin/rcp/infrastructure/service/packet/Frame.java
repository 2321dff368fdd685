/*
 * Reads the fields of one 16-byte frame at fixed offsets: byte 0 is the type, bytes 1–6 the time,
 * bytes 7–11 the token (as ten uppercase hex characters), byte 14 the marker, and byte 15 the
 * checksum that FrameService verifies.
 */
package eu.ralvelin.rcp.infrastructure.service.packet;

import java.time.DateTimeException;
import java.time.LocalDateTime;

public class Frame {
    private byte[] data;

    Frame(byte[] data) {
        this.data = data;
    }

    public byte getType() {
        return data[0];
    }

    public byte getMarker() {
        return data[14];
    }

    public byte[] getData() {
        return data;
    }

    public String getToken() {
        StringBuilder tokenBuilder = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            tokenBuilder.append(String.format("%02X", data[7 + i]));
        }
        return tokenBuilder.toString();
    }

    public LocalDateTime getOccurredDate() throws DateTimeException {

        try {
            // Bytes 6 down to 1 are the year offset, month, day, hour, minute and second; an
            // invalid value such as month 0 falls back to the fixed time below.
            return LocalDateTime.of(2000 + data[6], data[5], data[4], data[3], data[2], data[1]);
        } catch (DateTimeException ex) {
            return LocalDateTime.of(2000, 1, 1, 1, 0, 0);
        }
    }

}
