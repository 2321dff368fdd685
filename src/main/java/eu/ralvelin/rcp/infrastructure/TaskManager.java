/*
 * Runs two background timers for the desktop UI. The first checks once a second whether a recorder
 * is attached; it then enables or disables the connect button and may offer a connection dialog.
 * The second asks the connected device for its last RFID token every two seconds and opens a card
 * window when the card has no stored record or no worker. Timer threads must not touch JavaFX
 * nodes, so all UI work is passed to Platform.runLater. Detection depends on flags in
 * ApplicationStatus, which this class reads and sets.
 */
package eu.ralvelin.rcp.infrastructure;

import eu.ralvelin.rcp.ApplicationStatus;
import eu.ralvelin.rcp.SpringFXMLLoader;
import eu.ralvelin.rcp.infrastructure.device.CommunicationError;
import eu.ralvelin.rcp.infrastructure.device.DeviceFacade;
import eu.ralvelin.rcp.ui.CardDetectedUI;
import eu.ralvelin.rcp.ui.ConnectionDialog;
import eu.ralvelin.rcp.ui.MainUIController;
import eu.ralvelin.rcp.workers.WorkerFacade;

import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TaskManager {

    /**
     * RFID polling timer and task; startTasks creates both again each time.
     */
    private Timer scheduler;
    private TimerTask rfidTask;

    /**
     * Detection timer; its task is built once in the constructor and scheduled only by
     * detectConnectedDevice.
     */
    private Timer schedulerDevice;
    private TimerTask checkConnectedDevice;

    @Autowired
    private MainUIController mainUIController;

    @Autowired
    private SpringFXMLLoader fxmlLoader;

    @Autowired
    private CardDetectedUI cardDetectedUI;

    @Autowired
    private WorkerFacade workerFacade;

    private DeviceFacade deviceFacade;

    /**
     * The constructor only prepares the detection task; nothing runs until detectConnectedDevice
     * or startTasks is called.
     */
    @Autowired
    TaskManager(DeviceFacade deviceFacade) {
        this.deviceFacade = deviceFacade;

        checkConnectedDevice = new TimerTask() {
            @Override
            public void run() {
                // The button is enabled only when auto detection is on and either a mass-storage
                // disk or the original HID product is present; in every other case it is disabled.
                if (ApplicationStatus.autoDetectionRcp && (deviceFacade.isAvailableMscDevice() || deviceFacade.isAvailableHidDevice())) {
                    Platform.runLater(() ->  mainUIController.enableConnectButton());
                    // An unconnected recorder is offered once, unless refused; a disconnect offers it again.
                    if (!deviceFacade.isConnected() && !ApplicationStatus.connectingDialogShowed
                            && !ApplicationStatus.connectingDialogRefused) {
                        // The flag is set before the dialog is queued, so the check one second
                        // later does not queue a second dialog while the first is still pending.
                        ApplicationStatus.connectingDialogShowed = true;
                        Platform.runLater(() -> new ConnectionDialog().display(deviceFacade));
                    }
                } else {
                    Platform.runLater(() -> mainUIController.disableConnectButton());
                }

            }
        };
    }

    /**
     * Cancels only RFID polling; device detection keeps running.
     */
    public void stopTasks() {
        if (scheduler != null)
            scheduler.cancel();
    }

    /**
     * Null checks cover timers that were never started.
     */
    public void stopAllTasks() {
        if (scheduler != null)
            scheduler.cancel();
        if (schedulerDevice != null)
            schedulerDevice.cancel();

    }

    public void startTasks() {
        scheduleTasks();
    }

    private void scheduleTasks() {
        // A cancelled Timer or TimerTask cannot be scheduled again, so each start builds new ones.
        // A second start without a stop leaves the earlier timer running with no reference to it.
        scheduler = new Timer();
        rfidTask = new TimerTask() {
            @Override
            public void run() {
                // Polling is skipped while disconnected, so no command is sent to a closed or
                // missing device.
                if (deviceFacade.isConnected()) {
                    deviceFacade.getLastRfidToken()
                            .peek(token -> {
                                // The all-zero token means no card was read; it is not looked up
                                // and the register is not reset.
                                if (!("0000000000".equals(token))) {
                                    workerFacade.getCard(token)
                                            .peek(cardDto -> {
                                                // A stored card with no worker assigned opens the
                                                // same window as an unknown card.
                                                if (cardDto.getWorkerId() == null) {
                                                    Platform.runLater(() -> {
                                                        fxmlLoader
                                                                .show("/ui/card_detected_window.fxml", null)
                                                                .peek(stage -> {
                                                                    // The token is handed to the controller before
                                                                    // showAndWait, so the window already holds it when
                                                                    // it appears.
                                                                    cardDetectedUI.setCard(token);
                                                                    stage.showAndWait();
                                                                });

                                                    });
                                                }
                                            })
                                            .onEmpty(() -> {
                                                // No card record for this token at all: the same
                                                // window is shown for registering it.
                                                Platform.runLater(() -> {
                                                    fxmlLoader
                                                            .show("/ui/card_detected_window.fxml", null)
                                                            .peek(stage -> {
                                                                cardDetectedUI.setCard(token);
                                                                stage.showAndWait();
                                                            });

                                                });
                                            });
                                    // Clears the register after handling, so the same card is not
                                    // reported again on the next two-second poll.
                                    deviceFacade.resetLastRfidToken();
                                }
                            })
                            .peekLeft(communicationError -> {
                                // Only a missing reply disconnects; an error reply leaves the
                                // connection open and the next poll tries again.
                                if (communicationError == CommunicationError.RESPONSE_NOT_RECEIVED) {
                                    Platform.runLater(() -> {
                                        deviceFacade.disconnect();
                                    });
                                }
                            });
                }
            }
        };
        // First run at once, then every 2000 ms.
        scheduler.schedule(rfidTask, 0, 2000);
    }

    public void detectConnectedDevice() {
        schedulerDevice = new Timer();
        // First check after one second, then every second. A second call throws
        // IllegalStateException, because the same TimerTask instance cannot be scheduled twice.
        schedulerDevice.schedule(checkConnectedDevice, 1000,1000);
    }
}
