package protocol;

import java.io.ByteArrayOutputStream;

/**
 * Collects the raw pages read from one meter, back to back in the order they arrive.
 */
public class FrameCache {

    private final String address;
    private final String name;
    private ByteArrayOutputStream frames = new ByteArrayOutputStream();

    public FrameCache(String address, String name) {
        this.address = address;
        this.name = name;
    }

    public synchronized void addFrame(int page, byte[] frame) {
        frames.write(frame, 0, frame.length);
    }

    public synchronized byte[] getData() {
        return frames.toByteArray();
    }

    public synchronized void setData(byte[] data) {
        frames = new ByteArrayOutputStream();
        if (data != null) {
            frames.write(data, 0, data.length);
        }
    }
}
