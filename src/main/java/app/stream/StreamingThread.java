/*
 * Runs the Bluetooth read loop for a measuring device: it sends queued commands one at a time,
 * appends incoming bytes to a buffer and cuts that buffer into fixed-size frames. A 48-byte frame
 * becomes a new MeasurementCurrentResult and moves the state machine through its flag table. If
 * the new state allows it, the result gets elapsed times and derived values and is queued in the
 * shared StreamBuffer. A 55-byte frame adds data to the latest result, and a 3-byte frame answers
 * the pending command and goes to the listener.
 */
package app.stream;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.Date;

import app.bytes.ByteArrays;
import app.bytes.Crc16;
import app.command.BtCommands;
import app.command.Command;
import app.limits.InsulationLimits;
import app.util.AppLog;

import pl.zalravik.db.models.MeasurementCurrentResult;
import pl.zalravik.micmobile.App;
import pl.zalravik.micmobile.activities.BTAbstractActivity;
import pl.zalravik.micmobile.activities.MeasRemoteStartActivity;

public class StreamingThread extends Thread {
    private BTAbstractActivity.ResponseListener listener;
    private ByteQueue frameBuffer = new ByteQueue();
    private volatile boolean paused = false;
    /**
     * Rows 0 to 7 list flag masks for the current state, tried left to right; row 8 gives the next
     * state for the column of the first mask whose bits are all set in the frame flags. A 0xffff
     * mask matches only when all 16 bits are set.
     */
    private final int[][] stateTransitions = {
            {0x8000, 0x4000, 0x2000, 0x0200, 0x0004, 0x0001, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff},
            {0x8000, 0x4000, 0x2000, 0x0200, 0x0004, 0x0001, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff},
            {0x8000, 0x4000, 0x2000, 0x0200, 0x0004, 0xffff, 0xffff, 0xffff, 0x0001, 0x0100, 0x0010},
            {0x8000, 0x4000, 0x2000, 0x0200, 0xffff, 0xffff, 0xffff, 0xffff, 0x0001, 0x0002, 0xffff},
            {0x8000, 0x4000, 0x2000, 0x0200, 0x0004, 0xffff, 0x0001, 0xffff, 0xffff, 0xffff, 0xffff},
            {0x8000, 0x4000, 0x2000, 0x0200, 0xffff, 0x0001, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff},
            {0x8000, 0x4000, 0x2000, 0xffff, 0xffff, 0x0001, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff},
            {0x8000, 0x4000, 0x2000, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff},
            {7, 7, 7, 3, 2, 1, 4, 5, 6, 6, 6}
    };
    /**
     * Row index into stateTransitions; it starts at 1, and every value in row 8 stays within rows
     * 1 to 7.
     */
    private volatile int state = 1;
    private volatile int status = 1;
    private BTAbstractActivity activity;
    protected StreamBuffer streamBuffer;

    /**
     * Only MeasRemoteStartActivity creates a fresh StreamBuffer; any other activity reuses the
     * existing one, so one must have been created before or streamBuffer is null.
     */
    public StreamingThread(BTAbstractActivity activity) {
        this.activity = activity;
        if (activity instanceof MeasRemoteStartActivity) {
            streamBuffer = StreamBuffer.getInstance(true);
        } else {
            streamBuffer = StreamBuffer.getInstance(false);
        }
    }

    /**
     * Called with the state just set: states 2, 3 and 6 let the frame be processed, and state 6
     * also queues a follow-up command; any other state makes processFrame drop the frame.
     */
    private boolean handleResponseType(int type, MeasurementCurrentResult result) {
        switch (type) {
            case 2:
            case 3:
                return true;
            case 6:
                enqueueCommand(BtCommands.followUp());
                return true;
            default:
                return false;
        }
    }

    /**
     * Example: in state 1 with flags 0x0005, masks 0x8000, 0x4000, 0x2000 and 0x0200 fail, 0x0004
     * matches, so row 8 column 4 gives state 2. When no column matches, the current state is kept.
     */
    private int mapFlagsToState(int state, MeasurementCurrentResult result) {
        for (int i = 0; i < stateTransitions[state].length; i++) {
            if ((result.realmGet$flags() & stateTransitions[state][i]) == stateTransitions[state][i]) {
                return stateTransitions[8][i];
            }
        }
        return state;
    }

    /**
     * Loops while at least 3 bytes are buffered, the smallest frame size. A recognised but
     * incomplete frame breaks out to wait for more bytes.
     */
    private void processBuffer() {
        while (frameBuffer.hasAtLeast(3)) {
            if (MessageTypes.isTime(frameBuffer.getBuffer())) {
                if (!frameBuffer.hasAtLeast(48)) {
                    break;
                }
                MeasurementCurrentResult result = parseTimeFrame(
                        frameBuffer.extract(48)
                );
                processFrame(result);
                continue;
            }

            if (MessageTypes.isAddResults(frameBuffer.getBuffer())) {
                if (!frameBuffer.hasAtLeast(55)) {
                    break;
                }
                parseExtendedFrame(
                        frameBuffer.extract(55),
                        streamBuffer.getCurrentResult()
                );
                continue;
            }

            // While a command awaits its reply, the next 3 bytes are taken as that reply; the
            // checks come later in handlePartResponse.
            if (streamBuffer.getPending() > 0 && frameBuffer.hasAtLeast(3)) {
                handlePartResponse(
                        frameBuffer.extract(3)
                );
                continue;
            }

            // Nie rozpoznana - usuwamy wszystko
            frameBuffer.clear();
        }
    }

    /**
     * Synchronized so the state change and its check form one step against the other synchronized
     * accessors.
     */
    private synchronized boolean applyResult(MeasurementCurrentResult result) {
        int state = mapFlagsToState(this.state, result);
        setMeasurementState(state);
        return handleResponseType(this.state, result);
    }

    /**
     * Expects the last two bytes to hold a little-endian CRC from Crc16.crc16Ccitt over all bytes
     * before them; the array needs at least two bytes.
     */
    private boolean isCrcValid(byte[] responseBytes) {
        int foundCrc = ByteArrays.readUint16LE(
                ByteArrays.copyRange(responseBytes, responseBytes.length - 2, 2)
        );
        byte[] tmp = new byte[responseBytes.length - 2];
        System.arraycopy(responseBytes, 0, tmp, 0, tmp.length);
        int calcCrc = Crc16.crc16Ccitt(tmp);
        return calcCrc == foundCrc;
    }

    /**
     * Also false while paused, so setPaused(true) ends the run loop rather than suspending it.
     */
    private boolean isConnected() {
        return activity.isDeviceConnected() &&
                activity.getBluetoothService() != null &&
                activity.getBluetoothService().getSocket() != null &&
                !paused;
    }

    /**
     * Logs the first size bytes twice: as uppercase hex, and as text where each byte that is not
     * an ASCII letter or digit shows as U+FFFD.
     */
    private void logBytes(String label, byte[] data, int size) {
        String rawBytes = size + ": 0x";
        String rawChars = size + ": ";
        for (int i = 0; i < size; i++) {
            rawBytes += String.format("%02x", data[i]).toUpperCase();
            rawChars += new String(new byte[]{data[i]})
                    .replaceAll("[^A-Za-z0-9]", "\ufffd")
                    .replaceAll(" ", "\ufffd");
        }
        Log.d(label + "_RAW", rawBytes);
        Log.d(label + "_TEXT", rawChars);
    }

    /**
     * Invalid replies are logged and dropped without touching the pending count. A valid one
     * decrements it and goes to the listener with the command it answers. A reply whose first byte
     * is 6 keeps that command as current, so sendNextCommand discards an equal command polled
     * later.
     */
    private synchronized void handlePartResponse(byte[] part) {
        logBytes("PART", part, part.length);
        if (!isCrcValid(part) || !MessageTypes.isValidType(part)) {
            Log.e("PART", "COMMAND RESPONSE IS NOT VALID!!!!  CMD TYPE: " + part[0] + "  CRC: " + isCrcValid(part));
            return;
        }
        streamBuffer.decrementPending();
        if (listener != null) {
            listener.onResponse(streamBuffer.getCurrentCommand(), part);
        }
        if (part[0] != 6) {
            streamBuffer.setCurrentCommand(null);
        }
    }

    /**
     * Stops unless the state reached allows processing, then decides per type whether the frame
     * counts as shown, which controls whether elapsed times are stamped.
     */
    private void processFrame(MeasurementCurrentResult result) {
        if (!applyResult(result)) return;
        AppLog.log("FRAME_Resp", "Frame: " + result.toString());
        long curTime = new Date().getTime();
        boolean showMeasurement = false;
        if (result.realmGet$type() <= 7 || (result.realmGet$type() >= 12 && result.realmGet$type() <= 14)) {
            showMeasurement = result.isRightResult() && result.isInProgress() && result.isInProgressReally();
        } else if (result.realmGet$type() >= 129 && result.realmGet$type() <= 135) {
            showMeasurement = result.isRightResult() &&
                    (result.isInProgress()) &&
                    (result.isInProgressReally());
            // A change in the total-in-progress flag against the previous result restarts the
            // start time and stores that previous result under key 1.
            boolean startedRisoVol = streamBuffer.getCurrentResult() != null && result.isRisoTotalInProgress() != streamBuffer.getCurrentResult().isRisoTotalInProgress();
            if (startedRisoVol) {
                streamBuffer.setStartTime(0);
                streamBuffer.putResult(1L, streamBuffer.getCurrentResult());
            }
            result.realmSet$isItRisoVol(result.isRisoVolInProgress());
        } else if (result.realmGet$type() == 15) {
            // Type 15 is used only once finished; until then the frame is not queued at all.
            showMeasurement = result.isRightResult() && !result.isInProgress();
            if (!showMeasurement) return;
            result.realmSet$rcont(result.realmGet$riso());
        } else {
            showMeasurement = result.isRightResult() && result.isInProgress();
            // Type 8 with a DD result or no DD, and type 10 on breakdown, are shown even when not
            // in progress.
            if (result.realmGet$type() == 8 && (result.realmGet$resultDD() > 0.0f || result.isNoDD())
                    || result.realmGet$type() == 10 && result.isBREAK_DOWN()) {
                showMeasurement = true;
            }
        }

        // The first stamped frame while the start time is 0 sets both start times, so its elapsed
        // values are 0.
        if (showMeasurement || result.isDischarge()) {
            if (streamBuffer.getStartTime() == 0) {
                streamBuffer.setStartTime(curTime);
                streamBuffer.setTotalStartTime(curTime);
            }
            result.realmSet$elapsedTime(curTime - streamBuffer.getStartTime());
            result.realmSet$totalElapsedTime(curTime - streamBuffer.getTotalStartTime());
        }

        // Reads the result stored earlier under the same elapsed second, or under key 1 for
        // discharge. Example: a frame 5 s after the restart reads key 5; if found, its own riso
        // moves to risoVol and riso, uiso and iiso come from the stored result, otherwise risoVol
        // is -1.
        if (result.realmGet$isItRisoVol()) {
            MeasurementCurrentResult minuteAgo = streamBuffer.getResult(
                    result.isDischarge() ? 1L : (result.realmGet$elapsedTime() / 1000)
            );
            if (minuteAgo != null) {
                result.realmSet$risoVol(result.realmGet$riso());
                result.realmSet$riso(minuteAgo.realmGet$riso());
                result.realmSet$uisoVol(minuteAgo.realmGet$uiso());
                result.realmSet$iisoVol(minuteAgo.realmGet$iiso());
            } else {
                result.realmSet$risoVol(-1);
            }
        }
        // Queued for consumers, indexed by whole elapsed seconds so a later frame in the same
        // second overwrites it, then kept as the latest result for extended frames and flag
        // comparisons.
        streamBuffer.addResult(result);
        streamBuffer.putResult(result.realmGet$elapsedTime() / 1000, result);
        streamBuffer.setCurrentResult(result);
    }

    public void enqueueCommand(Command command) {
        // Commands are dropped when the Bluetooth service reports no connection.
        if (activity.getBluetoothService().isConnected()) {
            streamBuffer.addCommand(command);
        }
    }

    public synchronized int getStatus() {
        return status;
    }

    public MeasurementCurrentResult getLastResult() {
        return streamBuffer.getCurrentResult();
    }

    public synchronized int getMeasurementState() {
        return state;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isQueueEmpty() {
        return streamBuffer.isCommandsEmpty();
    }

    public synchronized boolean hasResults() {
        return !streamBuffer.isResultsEmpty();
    }

    /**
     * Ignored unless it is exactly 55 bytes, a latest result exists and the CRC matches;
     * ResultParser then writes the extra fields into the given result, which processBuffer passes
     * as the latest result.
     */
    public void parseExtendedFrame(byte[] responseBytes, MeasurementCurrentResult result) {
        logBytes("PART", responseBytes, responseBytes.length);
        if (responseBytes.length != 55 || streamBuffer.getCurrentResult() == null) {
            return;
        }
        if (!isCrcValid(responseBytes)) {
            Log.e("PART", "RESPONSE IS NOT VALID!!!!");
            return;
        }
        new ResultParser(responseBytes, result).parse();
    }

    /**
     * A wrong length or CRC still returns a new empty result, and processFrame handles it like any
     * other.
     */
    public MeasurementCurrentResult parseTimeFrame(byte[] responseBytes) {
        logBytes("PART", responseBytes, responseBytes.length);
        MeasurementCurrentResult result = new MeasurementCurrentResult();

        if (responseBytes.length != 48) {
            return result;
        }
        if (!isCrcValid(responseBytes)) {
            Log.e("PART", "RESPONSE IS NOT VALID!!!!");
            return result;
        }

        Date date;
        if ("MIC-15k1".equals(App.getDeviceModel()) || "MIC-5050".equals(App.getDeviceModel()) || "MIC-10k1".equals(App.getDeviceModel())) {
            // For these models, bytes 4..9 hold second, minute, hour, day, month and year minus
            // 2000. Date takes years since 1900 and a 0-based month. Other models use the phone
            // clock. The date is stored in seconds.
            date = new Date(responseBytes[9] + 2000 - 1900, responseBytes[8] - 1, responseBytes[7], responseBytes[6], responseBytes[5], responseBytes[4]);
        } else
            date = new Date();
        long dateTime = date.getTime() / 1000;
        result.realmSet$date(dateTime);
        result.realmSet$batteryState(responseBytes[10]);
        // After the date: byte 10 is the battery state, byte 11 the type read unsigned, 16-bit
        // values sit at 12, 14 and 16, and little-endian floats follow every 4 bytes from 18 to
        // 42, with the CRC in the last two bytes.
        int type = ByteArrays.toUnsignedInt(responseBytes[11]);
        result.realmSet$type(type);

        int un = ByteArrays.readUint16At(responseBytes, 12);
        result.realmSet$un(un);
        int filter = ByteArrays.readUint16At(responseBytes, 14);
        result.realmSet$filter(filter);
        int flags = ByteArrays.readUint16At(responseBytes, 16);
        result.realmSet$flags(flags);

        // The raw flags also become the status returned by getStatus.
        setStatus(result.realmGet$flags());
        Log.d("StreamingThread", "parseTimeFrame: Flags= " + result.realmGet$flags());
        float uiso = ByteArrays.readFloatLE(responseBytes, 18);
        result.realmSet$uiso(uiso);

        float iiso = ByteArrays.readFloatLE(responseBytes, 22);
        result.realmSet$iiso(iiso);

        float riso = ByteArrays.readFloatLE(responseBytes, 26);
        result.realmSet$riso(riso);

        float hfiso = ByteArrays.readFloatLE(responseBytes, 30);
        result.realmSet$hfiso(hfiso);

        float hfcnt = ByteArrays.readFloatLE(responseBytes, 34);
        result.realmSet$hfcnt(hfcnt);

        float capacity = ByteArrays.readFloatLE(responseBytes, 38);
        result.realmSet$capacity(capacity);

        // riso is capped at InsulationLimits.getLimit(un).
        if (result.realmGet$riso() >= InsulationLimits.getLimit(result.realmGet$un())) {
            result.realmSet$riso(InsulationLimits.getLimit(result.realmGet$un()));
        }
        float resultDD = ByteArrays.readFloatLE(responseBytes, 42);
        result.realmSet$resultDD(resultDD);
        return result;
    }

    public synchronized MeasurementCurrentResult pollResult() {
        return streamBuffer.pollResult();
    }

    /**
     * Binds the socket streams into the shared StreamBuffer, then loops until disconnected, paused
     * or a read fails. Each pass sends at most one queued command, reads only when bytes are
     * already available, and parses whatever is buffered.
     */
    @Override
    public void run() {
        super.run();

        AppLog.log("ThID", "Start StreamingThread : " + getId());
        BluetoothSocket socket = activity.getBluetoothService().getSocket();
        try {
            streamBuffer.setInputStream(socket.getInputStream());
            streamBuffer.setOutputStream(socket.getOutputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] buffer = new byte[4096];
        while (isConnected()) {
            if (!isQueueEmpty()) {
                sendNextCommand();
            }
            try {
                if (isConnected() && streamBuffer.getInputStream().available() > 0) {
                    int read = streamBuffer.getInputStream().read(buffer);
                    frameBuffer.append(buffer, read);
                    logBytes("WHOLE", buffer, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("StreamingThread", "Disconnected");
                break;
            }
            processBuffer();
        }
        AppLog.log("ThID", "End StreamingThread : " + getId());
    }


    /**
     * Sends the next queued command unless it equals the command still awaiting a reply, in which
     * case it is consumed without sending. The command becomes current and the pending count rises
     * even when no output stream is set.
     */
    public void sendNextCommand() {
        try {
            Command command = streamBuffer.pollCommand();
            if (command != null) {
                if (!command.equals(streamBuffer.getCurrentCommand())) {
                    if (!streamBuffer.isOutputMissing()) {
                        streamBuffer.getOutputStream().write(command.getBytes());
                        streamBuffer.getOutputStream().flush();
                    }
                    streamBuffer.setCurrentCommand(command);
                    streamBuffer.incrementPending();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setListener(BTAbstractActivity.ResponseListener listener) {
        this.listener = listener;
    }

    public void setCallback(BTAbstractActivity.StateListener listener) {
    }

    public synchronized void setStatus(int status) {
        this.status = status;
    }

    public synchronized void setMeasurementState(int state) {
        this.state = state;
    }
}
