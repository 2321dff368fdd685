package eu.ralvelin.rcp.ui;

import eu.ralvelin.rcp.ApplicationStatus;
import eu.ralvelin.rcp.infrastructure.device.DeviceFacade;

import javafx.application.Platform;

public class ConnectionDialog {

    public void display(DeviceFacade deviceFacade) {

        String message = "Podłączono Rejestrator Czasu Pracy do komputera. Czy chcesz połączyć się z urządzeniem?";
        // After connect, the device state is checked once, after a fixed 3000 ms pause. The
        // fetching dialog opens only if the device reports connected by then.
        Runnable yesAction = () -> Platform.runLater(() -> {
            deviceFacade.connect();
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            if(deviceFacade.isConnected()) {
                FetchingEventsDialog.display(deviceFacade);
            }
        });

        DialogBox dialogBox = new DialogBox();
        // Refusing records the refusal in ApplicationStatus.connectingDialogRefused.
        dialogBox.setNoAction(() -> ApplicationStatus.connectingDialogRefused = true);
        dialogBox.display(message, yesAction);

    }

}
