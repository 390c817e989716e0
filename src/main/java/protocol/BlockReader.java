package protocol;

import android.bluetooth.BluetoothSocket;

/**
 * Reads flash pages over the socket and hands every page read to the block listener.
 */
public class BlockReader extends ProtocolSession {

    private BlockSource.BlockListener listener;

    public BlockReader(BluetoothSocket socket) {
        super(socket);
    }

    public void setBlockListener(BlockSource.BlockListener listener) {
        this.listener = listener;
    }

    @Override
    public byte[] readPage(int page) {
        byte[] block = super.readPage(page);
        if (listener != null) {
            listener.onBlock(page, block);
        }
        return block;
    }
}
