/*
 * Splits a raw read response into up to two 16-byte frames: byte 0 is the status, bytes 1–16 hold
 * the first frame and bytes 17–32 the second. The constructor keeps each frame slot that is not
 * all 0xFF. It sets empty when a slot it checks is all 0xFF.
 */
package eu.ralvelin.rcp.infrastructure.service.packet;

import java.util.ArrayList;
import java.util.List;

public class ReadPacket {
    private boolean empty;
    public byte[] data;
    private List<Frame> frames = new ArrayList<>();

    public ReadPacket(byte[] data) {
        this.data = data;

        // isFailed is checked first so a null array is never indexed; a failed or non-OK packet
        // yields no frames.
        if (!isFailed() && isOkResponse()) {
            if (isNotEmptyFrame(0)) {
                addFrame(new Frame(getDataFrame(0)));
            } else {
                empty = true;
            }

            if (isTwoFramesInPacket()) {
                if (isNotEmptyFrame(1)) {
                    addFrame(new Frame(getDataFrame(1)));
                } else {
                    empty = true;
                }
            }
        }
    }

    private boolean isNotEmptyFrame(int frameNumber) {
        int ff_values = 0;
        for (int i = 0; i < 16; i++) {
            if (data[1 + i + (frameNumber * 16)] == -1) {
                ff_values++;
            }
        }

        // A slot counts as empty only when all 16 bytes are 0xFF, which is -1 as a signed byte.
        return ff_values != 16;

    }

    // first byte 0xF0 marks a successful response
    public boolean isOkResponse() {
        return data[0] == (byte) 0xf0;
    }

    public boolean isFailed() {
        return data == null;
    }

    private boolean isTwoFramesInPacket() {
        // A nonzero first byte in the second frame slot means a second frame is present.
        return data[17] != 0;
    }

    private byte[] getDataFrame(int frameNumber) {
        byte[] frame = new byte[16];

        for (int i = 0; i < 16; i++) {
            frame[i] = data[1 + i + (frameNumber * 16)];
        }

        return frame;
    }

    private void addFrame(Frame frame) {
        frames.add(frame);
    }

    public List<Frame> getFrames() {
        return frames;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }
}
