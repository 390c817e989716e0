/*
 * Holds the state shared between a streaming thread and the activities that use it. That state is
 * a queue of commands waiting to be sent, a queue of parsed results waiting to be consumed, and a
 * map of results keyed by elapsed seconds. It also keeps the command awaiting its reply, a count
 * of pending replies, the latest result, two start times and the socket streams. One instance
 * lives in a static field, and getInstance(true) replaces it so that later getInstance(false)
 * callers share the new object.
 */
package app.stream;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.command.Command;

import pl.zalravik.db.models.MeasurementCurrentResult;

public class StreamBuffer {
    /**
     * Results keyed by whole elapsed seconds since the start time; key 1 is also used for a result
     * captured when a phase changes, so put simply overwrites any entry with the same key.
     */
    private Map<Long, MeasurementCurrentResult> resultsByTime;
    private ConcurrentLinkedQueue<Command> commandQueue;
    private ConcurrentLinkedQueue<MeasurementCurrentResult> resultQueue;
    /**
     * Number of sent commands whose reply has not yet been accepted; reset() leaves it unchanged.
     */
    private int pendingCount;
    private Command currentCommand = null;
    private MeasurementCurrentResult currentResult = null;

    private static StreamBuffer instance;
    private long startTime = 0;
    private long totalStartTime = 0;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;

    private StreamBuffer() {
        reset();
    }

    /**
     * With create true, discards any previous instance and builds a new one; with false, returns
     * the current instance, which is null if none was ever created.
     */
    public static synchronized StreamBuffer getInstance(boolean create) {
        if (create) {
            instance = new StreamBuffer();
        }
        return instance;
    }

    /**
     * Replaces both queues and the map and zeroes both start times; the pending count, current
     * command, current result and streams keep their values.
     */
    public void reset(){
        commandQueue = new ConcurrentLinkedQueue<>();
        resultsByTime = new HashMap<>();
        resultQueue = new ConcurrentLinkedQueue<>();
        startTime = 0;
        totalStartTime = 0;
    }

    public void decrementPending() {
        this.pendingCount--;
    }

    public void incrementPending(){
        this.pendingCount++;
    }

    public int getPending() {
        return this.pendingCount;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public MeasurementCurrentResult getCurrentResult() {
        return currentResult;
    }

    public Command getCurrentCommand() {
        return currentCommand;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTotalStartTime() {
        return totalStartTime;
    }

    /**
     * Consumers take these out in arrival order through pollResult, which returns null when the
     * queue is empty.
     */
    public void addResult(MeasurementCurrentResult res) {
        this.resultQueue.add(res);
    }

    public boolean isResultsEmpty() {
        return this.resultQueue.isEmpty();
    }

    public MeasurementCurrentResult pollResult() {
        return this.resultQueue.poll();
    }

    public MeasurementCurrentResult getResult(Long time) {
        return resultsByTime.get(time);
    }

    public void putResult(Long time, MeasurementCurrentResult measurementCurrentResult) {
        resultsByTime.put(time, measurementCurrentResult);
    }

    public boolean isOutputMissing() {
        return this.outputStream == null;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public void setCurrentResult(MeasurementCurrentResult result) {
        this.currentResult = result;
    }

    public void setCurrentCommand(Command command) {
        this.currentCommand = command;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTotalStartTime(long totalStartTime) {
        this.totalStartTime = totalStartTime;
    }

    public void addCommand(Command command) {
        this.commandQueue.add(command);
    }

    public Command pollCommand() {
        return this.commandQueue.poll();
    }

    /**
     * Also reports empty when the queue is null.
     */
    public boolean isCommandsEmpty() {
        return this.commandQueue == null || this.commandQueue.isEmpty();
    }
}
