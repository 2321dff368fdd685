/*
 * Lists device register addresses as constants, one per byte, running consecutively from
 * BASE_ADDRESS 0x200000 up to 0x20000b.
 */
package eu.ralvelin.rcp.infrastructure.device.commands;

public class RcpRegisters {

    public final static int BASE_ADDRESS = 0x200000; // Start address.
    // Registers in this order
    public static final int HW_VERSION = 0x200000;
    /**
     * HW_VERSION sits at offset 0 and SW_VERSION at offset 1; each later register adds one, so
     * YEAR is 0x200000 + 7 and LASTRFID is 0x200000 + 11.
     */
    public static final int SW_VERSION = 0x200001;
    public static final int SECOND = 0x200002;
    public static final int MINUTE = 0x200003;
    public static final int HOUR = 0x200004;
    public static final int DAY = 0x200005;
    public static final int MONTH = 0x200006;
    public static final int YEAR = 0x200007;
    public static final int BOOTLOADER = 0x200008;
    public static final int MSC = 0x200009;
    public static final int WIPE = 0x20000a;
    public static final int LASTRFID = 0x20000b;// Last Rfid ID.
}
