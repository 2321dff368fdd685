package eu.ralvelin.rcp.ui;

import eu.ralvelin.rcp.ApplicationStatus;
import eu.ralvelin.rcp.infrastructure.device.DeviceFacade;

import javafx.application.Platform;
import javafx.concurrent.Task;

public class ConnectionDialog {

    public void display(DeviceFacade deviceFacade) {

        String message = "Podłączono Rejestrator Czasu Pracy do komputera. Czy chcesz połączyć się z urządzeniem?";
        // After connect, the device state is checked once, after a fixed 3000 ms pause off the
        // JavaFX thread. The fetching dialog opens only if the device reports connected by then.
        Runnable yesAction = () -> Platform.runLater(() -> {
            deviceFacade.connect();
            Task<Void> sleeper = new Task<Void>() {
                @Override
                protected Void call() throws Exception {
                    Thread.sleep(3000);
                    return null;
                }
            };
            sleeper.setOnSucceeded(e -> {
                if(deviceFacade.isConnected()) {
                    FetchingEventsDialog.display(deviceFacade);
                }
            });
            new Thread(sleeper).start();
        });

        DialogBox dialogBox = new DialogBox();
        // Refusing records the refusal in ApplicationStatus.connectingDialogRefused.
        dialogBox.setNoAction(() -> ApplicationStatus.connectingDialogRefused = true);
        dialogBox.display(message, yesAction);

    }

}
