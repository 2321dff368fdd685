/*
 * Read-only holder for the UID, firmware version and hardware version strings as DeviceFacade
 * formats them, with "-" standing for values that could not be read. The constants are the
 * hardware codes DeviceFacade compares against.
 */
package eu.ralvelin.rcp.infrastructure.device;

public class DeviceInfo {
    private String uid;
    private String firmwareVersion;
    private String hardwareVersion;

    public static final String RCP_E302_HARDWARE_VERSION = "01";
    public static final String RCP_E303_HARDWARE_VERSION = "02";

    /**
     * Package-private, so instances are created only inside the device package.
     */
    DeviceInfo(String uid, String firmwareVersion, String hardwareVersion) {
        this.uid = uid;
        this.firmwareVersion = firmwareVersion;
        this.hardwareVersion = hardwareVersion;
    }

    public String getUid() {
        return uid;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }
}
