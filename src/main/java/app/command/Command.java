package app.command;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import app.bytes.ArrayUtils;
import app.bytes.ByteArrays;
import app.bytes.Crc16;

/**
 * One command to the meter. The code is {opcode, number of argument bytes, arguments...}; on the
 * wire it is followed by its CRC-16 (little-endian), see getBytes. Two commands are equal when
 * their codes are equal.
 */
public class Command {

    /** execute gives up when the meter has not sent the whole reply within this time. */
    private static final long REPLY_TIMEOUT_MS = 3000;

    private final String name;
    private final byte[] code;

    public Command(String name, int opcode, byte... args) {
        this.name = name;
        this.code = new byte[args.length + 2];
        this.code[0] = (byte) opcode;
        this.code[1] = (byte) args.length;
        System.arraycopy(args, 0, this.code, 2, args.length);
    }

    public String getName() {
        return name;
    }

    public byte[] getCode() {
        return code.clone();
    }

    /** The frame written to the socket: the code followed by CRC-16/XMODEM of the code, low byte first. */
    public byte[] getBytes() {
        char[] chars = new char[code.length];
        for (int i = 0; i < code.length; i++) {
            chars[i] = (char) (code[i] & 0xFF);
        }
        int crc = Crc16.crc16CcittChars(chars);
        return ArrayUtils.toBytes(ArrayUtils.concat(chars, new char[]{(char) (crc >> 8), (char) (crc & 0xFF)}));
    }

    /**
     * Request/response exchange on a socket no reader thread uses: writes the frame and reads the
     * reply {length u16 LE, payload, CRC-16 of the payload LE}. Returns the payload.
     */
    public byte[] execute(BluetoothSocket socket) throws IOException {
        OutputStream out = socket.getOutputStream();
        InputStream in = socket.getInputStream();
        out.write(getBytes());
        out.flush();
        long deadline = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
        byte[] header = readFully(in, 2, deadline);
        int length = ByteArrays.readUint16LE(header);
        byte[] frame = readFully(in, length + 2, deadline);
        byte[] payload = Arrays.copyOf(frame, length);
        if (Crc16.crc16Ccitt(payload) != ByteArrays.readUint16At(frame, length)) {
            throw new IOException(name + ": reply CRC error");
        }
        return payload;
    }

    private byte[] readFully(InputStream in, int size, long deadline) throws IOException {
        byte[] data = new byte[size];
        int count = 0;
        while (count < size) {
            if (in.available() > 0) {
                int read = in.read(data, count, size - count);
                if (read < 0) {
                    throw new IOException(name + ": stream closed");
                }
                count += read;
            } else if (System.currentTimeMillis() > deadline) {
                throw new IOException(name + ": no reply");
            } else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new IOException(name + ": interrupted");
                }
            }
        }
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Command && Arrays.equals(code, ((Command) o).code);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(code);
    }

    @Override
    public String toString() {
        return name;
    }
}
