/*
 * Holds process-wide state as static fields. Three flags are read once, from the user preferences
 * node of RcpApplication's package, when the class is first used, with defaults of true, true and
 * false.
 */
package eu.ralvelin.rcp;

import java.util.prefs.Preferences;

import javafx.stage.Window;

public class ApplicationStatus {

    public static boolean connectingDialogShowed = false;
    public static boolean connectingDialogRefused = false;
    public static boolean synchroniseTimeAfterConnection;
    public static boolean autoDetectionRcp;
    public static boolean e303Rcp = false;
    public static Window parentWindow;

    static {
        Preferences prefs = Preferences.userNodeForPackage(RcpApplication.class);
        autoDetectionRcp = prefs.getBoolean("auto_detection_rcp", true);
        synchroniseTimeAfterConnection = prefs.getBoolean("synchronise_time_after_connect", true);
        e303Rcp =  prefs.getBoolean("e303Rcp", false);
    }

}
