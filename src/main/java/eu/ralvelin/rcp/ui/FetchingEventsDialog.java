/*
 * Shows DialogBox with a prompt and an action that builds a new FetchingEventsBox each time it
 * runs, then displays it.
 */
package eu.ralvelin.rcp.ui;

import eu.ralvelin.rcp.infrastructure.device.DeviceFacade;

public class FetchingEventsDialog {
    public static void display(DeviceFacade deviceFacade) {
        String message = "Czy chcesz pobrać zdarzenia z urządzenia?";
        Runnable yesAction = () -> new FetchingEventsBox(deviceFacade).display("Trwa pobieranie zdarzeń");
        new DialogBox().display(message, yesAction);
    }
}
