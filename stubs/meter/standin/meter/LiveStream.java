// Stand-in for the meter device (its live measurement stream), see README.
package standin.meter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.command.BtCommands;

/**
 * The meter's remote measurement: once the app has started both the transmission and the
 * measurement, the meter sends one TIME frame per period (about a second) from the frames given,
 * each followed by its ADD_RESULTS frame when one was given, until the finishing frame (ready, b0)
 * has gone out. The TIME frame's type is the meter's state byte. risoStop makes the next frame a
 * finishing one; stopMeasurement, transmissionStop and the default command end the stream.
 */
public class LiveStream {

    /** b2 in progress, b3 in progress really, b4 right result. */
    public static final int RUNNING = 0x001C;
    /** b9 discharge. */
    public static final int DISCHARGING = 0x0200;
    /** b0 ready, b4 right result. */
    public static final int FINISHED = 0x0011;
    /** Battery level (%) carried in every TIME frame. */
    private static final int BATTERY = 80;

    private static final class Frame {
        final int flags;
        final float uiso;
        final float iiso;
        final float riso;
        byte[] addResults;

        Frame(int flags, float uiso, float iiso, float riso) {
            this.flags = flags;
            this.uiso = uiso;
            this.iiso = iiso;
            this.riso = riso;
        }
    }

    private final StandInMeter meter;
    private final List<Frame> frames = new CopyOnWriteArrayList<>();
    private volatile int un = 500;
    private volatile long periodMs = 1000;
    private volatile int startReply = 0x06;
    private volatile int holdAfter = Integer.MAX_VALUE;
    private volatile boolean transmitting;
    private volatile boolean measuring;
    private volatile boolean finishRequested;
    private volatile Thread runner;

    LiveStream(StandInMeter meter) {
        this.meter = meter;
    }

    /** Nominal test voltage (V) carried in every TIME frame. */
    public LiveStream voltage(int un) {
        this.un = un;
        return this;
    }

    public LiveStream period(long millis) {
        this.periodMs = millis;
        return this;
    }

    /** Sends no more than the given number of frames until release(). */
    public LiveStream holdAfter(int frames) {
        this.holdAfter = frames;
        return this;
    }

    public void release() {
        holdAfter = Integer.MAX_VALUE;
    }

    /** The status the meter answers startTransmission and startMeasurement with (0x06 accepts). */
    public LiveStream startReply(int status) {
        this.startReply = status;
        return this;
    }

    /** A frame with the given flag word and values (V, A, Ohm). */
    public LiveStream frame(int flags, float uiso, float iiso, float riso) {
        frames.add(new Frame(flags, uiso, iiso, riso));
        return this;
    }

    public LiveStream running(float uiso, float iiso, float riso) {
        return frame(RUNNING, uiso, iiso, riso);
    }

    public LiveStream discharging(float uiso) {
        return frame(DISCHARGING, uiso, 0f, 0f);
    }

    public LiveStream finished(float uiso, float iiso, float riso) {
        return frame(FINISHED, uiso, iiso, riso);
    }

    /**
     * An ADD_RESULTS frame sent after the last frame given: up to five values made by value() or
     * noValue() (rt1, rt2, rt3, additional1, additional2) and the limit flag word.
     */
    public LiveStream addResults(int limitFlags, byte[]... values) {
        byte[] frame = new byte[55];
        System.arraycopy(StandInMeter.text("ADD_RESULTS"), 0, frame, 0, 11);
        for (int i = 0; i < 5; i++) {
            byte[] value = i < values.length ? values[i] : noValue(0);
            System.arraycopy(value, 0, frame, 11 + 8 * i, 8);
        }
        frame[51] = (byte) limitFlags;
        frame[52] = (byte) (limitFlags >> 8);
        frames.get(frames.size() - 1).addResults = StandInMeter.sealed(frame);
        return this;
    }

    /** One 8-byte result: type, value, decimal exponent, precision, unit (bits 3-7 of the last byte). */
    public static byte[] value(int type, float value, int exponent, int precision, int unit) {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) type).putFloat(value).put((byte) exponent).put((byte) precision).put((byte) unit).array();
    }

    /** A result slot without a value ("---"). */
    public static byte[] noValue(int type) {
        return value(type, 0f, 0, 0, 0x01);
    }

    void install() {
        meter.on(BtCommands.getDefaultCommand(), (s, args) -> {
            s.status(0x06);
            transmitting = false;
            measuring = false;
            stop();
        });
        meter.on(BtCommands.startTransmission(), (s, args) -> {
            s.status(startReply);
            if (startReply == 0x06) {
                transmitting = true;
                startIfReady(s);
            }
        });
        meter.on(BtCommands.startMeasurement(), (s, args) -> {
            s.status(startReply);
            if (startReply == 0x06) {
                measuring = true;
                finishRequested = false;
                startIfReady(s);
            }
        });
        meter.on(BtCommands.stopMeasurement(), (s, args) -> {
            s.status(0x06);
            measuring = false;
            stop();
        });
        meter.on(BtCommands.risoStop(), (s, args) -> {
            s.status(0x06);
            finishRequested = true;
        });
        meter.on(BtCommands.transmissionStop(), (s, args) -> {
            s.status(0x06);
            transmitting = false;
            stop();
        });
        meter.on(BtCommands.followUp(), (s, args) -> s.status(0x06));
    }

    public boolean isStreaming() {
        Thread t = runner;
        return t != null && t.isAlive();
    }

    private synchronized void startIfReady(StandInMeter.Session session) {
        if (!transmitting || !measuring || isStreaming()) {
            return;
        }
        Thread t = new Thread(() -> stream(session), "stand-in meter stream");
        t.setDaemon(true);
        runner = t;
        t.start();
    }

    synchronized void stop() {
        Thread t = runner;
        runner = null;
        if (t != null && t != Thread.currentThread()) {
            t.interrupt();
        }
    }

    private void stream(StandInMeter.Session session) {
        Frame last = null;
        int sent = 0;
        try {
            for (Frame frame : frames) {
                while (sent >= holdAfter) {
                    Thread.sleep(10);
                }
                Thread.sleep(periodMs);
                if (runner != Thread.currentThread() || session.isClosed()) {
                    return;
                }
                if (finishRequested) {
                    frame = new Frame(FINISHED, last == null ? 0f : last.uiso, last == null ? 0f : last.iiso, last == null ? 0f : last.riso);
                }
                session.send(timeFrame(frame));
                sent++;
                if (frame.addResults != null) {
                    session.send(frame.addResults);
                }
                last = frame;
                if ((frame.flags & 0x0001) != 0 && (frame.flags & 0x0204) == 0) {
                    break;
                }
            }
            measuring = false;
        } catch (InterruptedException | IOException e) {
            // Stopped, or the app closed the link.
        }
    }

    private byte[] timeFrame(Frame frame) {
        Calendar now = Calendar.getInstance();
        ByteBuffer b = ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN);
        b.put(StandInMeter.text("TIME"));
        b.put((byte) now.get(Calendar.SECOND)).put((byte) now.get(Calendar.MINUTE)).put((byte) now.get(Calendar.HOUR_OF_DAY));
        b.put((byte) now.get(Calendar.DAY_OF_MONTH)).put((byte) (now.get(Calendar.MONTH) + 1)).put((byte) (now.get(Calendar.YEAR) - 2000));
        b.put((byte) BATTERY).put((byte) meter.stateByte());
        b.putShort((short) un).putShort((short) 0).putShort((short) frame.flags);
        b.putFloat(frame.uiso).putFloat(frame.iiso).putFloat(frame.riso);
        b.putFloat(0f).putFloat(0f).putFloat(0f).putFloat(0f);
        return StandInMeter.sealed(b.array());
    }
}
