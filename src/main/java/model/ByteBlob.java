package model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.bytes.ByteArrays;

/**
 * The samples recorded for one item. Layout (little-endian): u32 end time in seconds since the
 * epoch at 0, u32 sampling period in ms at 4, u32 total time in ms at 8, u16 sample count at 12,
 * then per sample four floats: uiso, iiso, hfiso, hfcnt.
 */
public class ByteBlob {
    public static final int HEADER_SIZE = 14;
    public static final int SAMPLE_SIZE = 16;

    public Date date;
    public int samplingTime;
    public long totalTime;
    public List<Sample> samples = new ArrayList<>();

    public ByteBlob(byte[] data) {
        date = new Date(ByteArrays.readUint32At(data, 0) * 1000L);
        samplingTime = (int) ByteArrays.readUint32At(data, 4);
        totalTime = ByteArrays.readUint32At(data, 8);
        int count = ByteArrays.readUint16At(data, 12);
        for (int i = 0; i < count; i++) {
            int offset = HEADER_SIZE + i * SAMPLE_SIZE;
            Sample sample = new Sample();
            sample.uiso = ByteArrays.readFloatAt(data, offset);
            sample.iiso = ByteArrays.readFloatAt(data, offset + 4);
            sample.hfiso = ByteArrays.readFloatAt(data, offset + 8);
            sample.hfcnt = ByteArrays.readFloatAt(data, offset + 12);
            samples.add(sample);
        }
    }

    public static class Sample {
        public float uiso;
        public float iiso;
        public float hfiso;
        public float hfcnt;
    }
}
