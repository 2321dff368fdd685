/*
 * Validates frames by checksum and queues those that pass; getFrames exposes the live queue for
 * callers to read.
 */
package eu.ralvelin.rcp.infrastructure.service.packet;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class FrameService {
    private Queue<Frame> frames = new LinkedList<>();

    /**
     * Returns the frame if it was queued, or null when its checksum fails.
     */
    public Frame addFrame(Frame frame) {
        if (isValidFrame(frame)) {
            frames.add(frame);
            return frame;
        }
        return null;
    }

    public void addFrames(List<Frame> frames) {
        List<Frame> validFrames = frames.stream().filter(this::isValidFrame).collect(Collectors.toList());
        this.frames.addAll(validFrames);
    }

    // checksum: 0xAA plus the first 15 bytes must equal the last byte
    private boolean isValidFrame(Frame frame) {
        // The sum is a byte and wraps mod 256: fifteen zero bytes leave 0xAA, so byte 15 must be
        // 0xAA.
        byte sum = (byte) 0xAA;
        for (int i = 0; i < 15; i++) {
            sum += frame.getData()[i];
        }
        return sum == frame.getData()[15];
    }

    public Queue<Frame> getFrames() {
        return frames;
    }
}
