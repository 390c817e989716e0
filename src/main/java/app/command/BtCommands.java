package app.command;

/**
 * The meter's command table, the one place that fixes the opcodes (the meter stand-in answers this
 * table). Replies: the streaming commands (0x20-0x26) are answered with {status, CRC LE}; the
 * requests (0x10-0x12, 0x30-0x34) with {length u16 LE, payload, CRC LE}, read by Command.execute.
 */
public final class BtCommands {

    private static final int OP_READ_DEVICE_NAME = 0x10;
    private static final int OP_READ_DEVICE_INFO = 0x11;
    private static final int OP_READ_DEVICE_STATE = 0x12;
    private static final int OP_DEFAULT = 0x20;
    private static final int OP_START_TRANSMISSION = 0x21;
    private static final int OP_TRANSMISSION_STOP = 0x22;
    private static final int OP_START_MEASUREMENT = 0x23;
    private static final int OP_STOP_MEASUREMENT = 0x24;
    private static final int OP_RISO_STOP = 0x25;
    private static final int OP_FOLLOW_UP = 0x26;
    private static final int OP_READ_BANKS = 0x30;
    private static final int OP_READ_BANK_INDEX = 0x31;
    private static final int OP_READ_ITEM = 0x32;
    private static final int OP_READ_ITEM_RAW = 0x33;
    private static final int OP_READ_PAGE = 0x34;

    /** Reply: the text "MODEL SERIAL" (the Bluetooth name of meters without extended info). */
    public static final Command READ_DEVICE_NAME = new Command("READ_DEVICE_NAME", OP_READ_DEVICE_NAME);
    /** Reply: the text "MODEL SERIAL FIRMWARE", e.g. "MIC-15k1 A12345 1.06". */
    public static final Command READ_DEVICE_INFO = new Command("READ_DEVICE_INFO", OP_READ_DEVICE_INFO);
    /** Reply: one byte, 0x10 = memory (transfer) mode, otherwise the measurement function selected. */
    public static final Command READ_DEVICE_STATE = new Command("READ_DEVICE_STATE", OP_READ_DEVICE_STATE);

    private BtCommands() {
    }

    /** Sent before the link is closed: the meter leaves remote mode. */
    public static Command getDefaultCommand() {
        return new Command("DEFAULT", OP_DEFAULT);
    }

    public static Command startTransmission() {
        return new Command("START_TRANSMISSION", OP_START_TRANSMISSION);
    }

    public static Command transmissionStop() {
        return new Command("TRANSMISSION_STOP", OP_TRANSMISSION_STOP);
    }

    public static Command startMeasurement() {
        return new Command("START_MEASUREMENT", OP_START_MEASUREMENT);
    }

    public static Command stopMeasurement() {
        return new Command("STOP_MEASUREMENT", OP_STOP_MEASUREMENT);
    }

    public static Command risoStop() {
        return new Command("RISO_STOP", OP_RISO_STOP);
    }

    /** Queued for every frame of a finished measurement. */
    public static Command followUp() {
        return new Command("FOLLOW_UP", OP_FOLLOW_UP);
    }

    /** Reply: one byte per memory bank. */
    public static Command readBanks() {
        return new Command("READ_BANKS", OP_READ_BANKS);
    }

    /** Reply: the occupancy bitmap of a bank (bank numbers from 1). */
    public static Command readBankIndex(int bank) {
        return new Command("READ_BANK_INDEX", OP_READ_BANK_INDEX, (byte) bank);
    }

    /** Reply: the record of item index (from 1) in the bank. */
    public static Command readItem(int index, int bank) {
        return new Command("READ_ITEM", OP_READ_ITEM, (byte) bank, (byte) index);
    }

    /** Reply: the sample blob of item index (from 1) in the bank. */
    public static Command readItemRaw(int index, int bank) {
        return new Command("READ_ITEM_RAW", OP_READ_ITEM_RAW, (byte) bank, (byte) index);
    }

    /** Reply: the 1056-byte flash page (page number u16 LE). */
    public static Command readPage(int page) {
        return new Command("READ_PAGE", OP_READ_PAGE, (byte) page, (byte) (page >> 8));
    }
}
