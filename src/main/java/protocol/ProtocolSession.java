package protocol;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.UncheckedIOException;

import app.command.BtCommands;
import app.command.Command;

/**
 * Memory reads over the meter's socket, one request/response exchange per call (see
 * Command.execute). Calls block the calling (worker) thread; a timeout or a bad CRC throws an
 * UncheckedIOException.
 */
public class ProtocolSession implements BlockSource {

    private final BluetoothSocket socket;

    public ProtocolSession(BluetoothSocket socket) {
        this.socket = socket;
    }

    @Override
    public byte[] readBanks() {
        return request(BtCommands.readBanks());
    }

    @Override
    public byte[] readIndex(int bank) {
        return request(BtCommands.readBankIndex(bank));
    }

    @Override
    public byte[] readItem(int index, int bank) {
        return request(BtCommands.readItem(index, bank));
    }

    @Override
    public byte[] readItemRaw(int index, int bank) {
        return request(BtCommands.readItemRaw(index, bank));
    }

    @Override
    public byte[] readPage(int page) {
        return request(BtCommands.readPage(page));
    }

    private synchronized byte[] request(Command command) {
        try {
            return command.execute(socket);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
