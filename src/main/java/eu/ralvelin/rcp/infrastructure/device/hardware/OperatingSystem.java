/*
 * Picks the host system by substring checks on the lower-cased os.name property, tried in the
 * order Windows, Linux, Mac; anything else gives OTHER.
 */
package eu.ralvelin.rcp.infrastructure.device.hardware;

/**
 * The host system, read from the os.name property.
 */
public enum OperatingSystem {
    WINDOWS,
    LINUX,
    MAC,
    OTHER;

    public static OperatingSystem get() {
        String name = System.getProperty("os.name").toLowerCase();
        if (name.contains("win")) {
            return WINDOWS;
        } else if (name.contains("linux")) {
            return LINUX;
        } else if (name.contains("mac")) {
            return MAC;
        }
        return OTHER;
    }
}
