package eu.ralvelin.rcp.infrastructure.migration;

/**
 * Turns numbers into their bytes.
 */
class BitConverter {

    /**
     * The 8 bytes of value, most significant first: 0x0504030201 gives 00 00 00 05 04 03 02 01.
     */
    static byte[] getBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) (value & 0xFF);
            value >>= 8;
        }
        return bytes;
    }
}
