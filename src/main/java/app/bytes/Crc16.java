/*
 * Bitwise CRC-16 with polynomial 0x1021 and initial value 0, processing each input unit's low 8
 * bits most significant bit first; an empty input gives 0.
 */
package app.bytes;

public final class Crc16 {


    /**
     * Same loop as crc16Ccitt, but over chars, with the low and high bytes of the result swapped.
     */
    public static int crc16CcittChars(char[] data) {
        int i,v, crc=0;
        for(char b : data) {
            for (i=0; i<8; i++) {
                v=0;
                if (((b >> (7-i) & 1) == 1))
                    v=1;
                if (((crc >> 15 & 1) == 1))
                    v^=1;
                crc <<= 1;
                if (v!=0)
                    crc ^= 0x1021;

            }
        }
        // returned with its two bytes swapped
        return (((char) ( (0xff00 & crc)>>8 )) | (crc<<8)) & 0xffff;
    }

    /**
     * Only bits 7 to 0 of each byte are tested, so a negative byte's sign extension has no effect.
     */
    public static int crc16Ccitt(byte[] data) {
        int i,v, crc=0;
        for(byte b : data) {
            for (i=0; i<8; i++) {
                v=0;
                if (((b >> (7-i) & 1) == 1))
                    v=1;
                if (((crc >> 15 & 1) == 1))
                    v^=1;
                crc <<= 1;
                if (v!=0)
                    crc ^= 0x1021;

            }
        }
        // crc is shifted left without masking inside the loop, so bits above 15 pile up; the mask
        // keeps the 16-bit checksum.
        crc = 0xFFFF & crc;
        return crc;
    }
}
