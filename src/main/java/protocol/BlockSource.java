package protocol;

/**
 * Reads the meter's memory: the bank list, a bank's index bitmap, item records and their sample
 * blobs, and 1056-byte flash pages. Transfer errors surface as unchecked exceptions.
 */
public interface BlockSource {

    byte[] readBanks();

    byte[] readIndex(int bank);

    byte[] readItem(int index, int bank);

    byte[] readItemRaw(int index, int bank);

    byte[] readPage(int page);

    interface BlockListener {
        void onBlock(int page, byte[] block);
    }
}
