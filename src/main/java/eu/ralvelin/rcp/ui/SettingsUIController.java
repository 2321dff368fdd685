/*
 * Drives the settings panel. initialize registers the connect, disconnect and failure callbacks on
 * DeviceFacade, fills the counter and version labels, and restores the working-time and toggle
 * choices from a Preferences node. The connection callbacks enable or disable the device buttons,
 * start or stop TaskManager and restyle MainUIController's connect button. After a connect, a
 * one-second background wait comes before DeviceInfo is read and the device time is optionally
 * set. Worker export and import share one comma-separated text format, written by writeToTextFile
 * and parsed by readWorkers. The toggle handlers store their state in prefs and copy it into
 * ApplicationStatus flags.
 */
package eu.ralvelin.rcp.ui;

import eu.ralvelin.rcp.ApplicationStatus;
import eu.ralvelin.rcp.RcpApplication;
import eu.ralvelin.rcp.SpringFXMLLoader;
import eu.ralvelin.rcp.events.EventFacade;
import eu.ralvelin.rcp.infrastructure.TaskManager;
import eu.ralvelin.rcp.infrastructure.device.DeviceFacade;
import eu.ralvelin.rcp.infrastructure.device.DeviceInfo;
import eu.ralvelin.rcp.infrastructure.device.commands.FillBufferCommand;
import eu.ralvelin.rcp.infrastructure.device.commands.SaveBufferCommand;
import eu.ralvelin.rcp.workers.WorkerFacade;
import eu.ralvelin.rcp.workers.dto.CardDto;
import eu.ralvelin.rcp.workers.dto.WorkerDto;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class SettingsUIController {

    private static Logger logger = LoggerFactory.getLogger(SettingsUIController.class);

    @FXML
    private ToggleButton autoDetectionRcp;

    @FXML
    private ToggleButton synchroniseTimeAfterConnect;

    @FXML
    private ChoiceBox<String> maxWorkingTime;

    @FXML
    private Label noteLabel;

    /**
     * The node is keyed by RcpApplication's package, so keys such as max_working_time and
     * last_synchronisation are the same values any code opening that package's node sees.
     */
    private Preferences prefs = Preferences.userNodeForPackage(RcpApplication.class);

    /**
     * Scratch lists refilled from WorkerFacade by export and import; during export cardsList holds
     * the current worker's cards.
     */
    private ObservableList<WorkerDto> workersList = FXCollections.observableArrayList();

    private ObservableList<CardDto> cardsList = FXCollections.observableArrayList();

    @FXML
    private Button updateFirmwareButton;

    @FXML
    private Button infoDeviceButton;

    @FXML
    private Label appVersionLabel;

    @FXML
    private Label deviceIdLabel;

    @FXML
    private Label deviceFirmwareVersion;

    @FXML
    private Label deviceHardwareVersion;

    @FXML
    private Label lastFetchEventLabel;

    @FXML
    private Label countEventsLabel;

    @FXML
    private Label foundCardsLabel;

    @FXML
    private Label countWorkersLabel;

    @FXML
    private URL location;

    @FXML
    private Button importWorkersButton;

    @FXML
    private Button contactButton;

    @FXML
    public HBox root;

    @FXML
    private Button synchroTimeButton;

    @FXML
    private Button exportWorkersButton;

    @Autowired
    private DeviceFacade deviceFacade;

    @Autowired
    private TaskManager taskManager;

    @Autowired
    private Environment environment;

    /**
     * Assigned only in updateVersionLabels, so it stays null until device info has been read once.
     */
    private DeviceInfo deviceInfo;

    @Autowired
    private WorkerFacade workerFacade;

    @Autowired
    private EventFacade eventFacade;

    @Autowired
    private SpringFXMLLoader fxmlLoader;

    @Autowired
    MainUIController mainUIController;

    @FXML
    private ResourceBundle resources;

    @FXML
    void initialize() {
        // Registering here routes device state changes to this controller's buttons and labels.
        deviceFacade.setOnConnectedAction(this::onConnected);
        deviceFacade.setOnDisconnectedAction(this::onDisconnected);
        deviceFacade.setOnFailureAction(this::onFailure);

        appVersionLabel.setText(environment.getProperty("project.version"));
        countWorkersLabel.setText(String.valueOf(workerFacade.getWorkers().size()));
        foundCardsLabel.setText(String.valueOf(workerFacade.getCards().size()));
        countEventsLabel.setText(String.valueOf(eventFacade.countEvents()));
        // Shows "-" while no last_synchronisation value is stored; refreshLastFetch rereads the
        // same key.
        lastFetchEventLabel.setText(prefs.get("last_synchronisation", "-"));

        Tooltip tooltip = new Tooltip();

        ObservableList<String> hours = FXCollections.observableArrayList();
        // Offers sixteen entries, "9 h" through "24 h". The preference stores the bare number, so
        // "16" is shown as "16 h", and the handler strips " h" off again before saving.
        hours.setAll(IntStream.rangeClosed(9, 24).boxed().map(String::valueOf)
                .map(s -> s.concat(" h")).collect(Collectors.toList()));
        maxWorkingTime.setItems(hours);
        maxWorkingTime.setValue(prefs.get("max_working_time", "16").concat(" h"));
        maxWorkingTime.setOnAction(event -> {
            prefs.put("max_working_time", maxWorkingTime.getValue().replace(" h", ""));
        });

        // Both toggles start selected when no preference is stored, and their text follows the
        // loaded state.
        synchroniseTimeAfterConnect.setSelected(prefs.getBoolean("synchronise_time_after_connect", true));
        synchroniseTimeAfterConnect.setText(synchroniseTimeAfterConnect.isSelected() ? "Włączone" : "Wyłączone");

        autoDetectionRcp.setSelected(prefs.getBoolean("auto_detection_rcp", true));
        autoDetectionRcp.setText(autoDetectionRcp.isSelected() ? "Włączone" : "Wyłączone");

        // The auto detection toggle is hidden, but its preference is still loaded here and saved
        // by onClickAutoDetectionRcp.
        autoDetectionRcp.setVisible(false);
    }

    /**
     * These reread the same sources initialize uses, for callers in this package that need the
     * labels current again.
     */
    void refreshLastFetch() {
        lastFetchEventLabel.setText(prefs.get("last_synchronisation", "-"));
    }

    void refreshTotalEvents() {
        countEventsLabel.setText(String.valueOf(eventFacade.countEvents()));
    }

    @FXML
    void onExportButtonMouseEntered(javafx.scene.input.MouseEvent event) {
        // A new tooltip is built on each hover and replaces the button's current one.
        Tooltip tooltip = new Tooltip();
        tooltip.setText("Zapisuje listę pracowników wraz z powiązanymi kartami");
        exportWorkersButton.setTooltip(tooltip);
    }

    @FXML
    void onImportButtonMouseEntered(javafx.scene.input.MouseEvent event) {
        Tooltip tooltip = new Tooltip();
        tooltip.setText("Załaduj wcześniej wygenerowany plik");
        importWorkersButton.setTooltip(tooltip);
    }

    @FXML
    void onExportWorkersButtonClicked(ActionEvent event) {
        // Takes the snapshot of all workers before the dialog opens; that snapshot is what gets
        // written.
        workersList.setAll(workerFacade.getWorkers());

        try {
            final FileChooser fc = new FileChooser();
            fc.getExtensionFilters().addAll(
                    new FileChooser.ExtensionFilter("Dokument tekstowy", "*.txt")
            );
            final File selectedFile = fc.showSaveDialog(getWindow(event));
            // showSaveDialog returns null on cancel, so nothing is written.
            if (selectedFile == null) {
                return;
            }

            String dir = selectedFile.getAbsolutePath();

            writeToTextFile(dir, workersList);
        } catch (IOException e) {
            e.printStackTrace();
            AlertBox.display("Nie udało się zapisać pliku.");
        }
    }

    /**
     * Writes the format readWorkers expects: a header line starting with "Imie", then one line
     * per worker with the first name, last name and each card token, every field followed by a
     * comma. For example, a worker with tokens t1 and t2 gives "A,B,t1,t2,", and one with no cards
     * gives "A,B,". Lines end with the platform line separator.
     */
    private void writeToTextFile(String directory, ObservableList<WorkerDto> workersList) throws IOException {
        File f = new File(directory);

        f.createNewFile();
        FileWriter writer = new FileWriter(f);

        String newline = System.getProperty("line.separator");

        writer.write("Imie" + "," + "Nazwisko" + "," + "TokenKarty" + "," + newline);

        for (WorkerDto worker: workersList) {
            writer.write(worker.getFirstName() + ",");
            writer.write(worker.getLastName() + ",");

            if (worker != null) {
                // Cards are fetched per worker by id and replace the shared list before the inner
                // loop writes their tokens.
                cardsList.setAll(workerFacade.getWorkerCards(worker.getId()));
            }

            for (CardDto card: cardsList) {
                writer.write(card.getToken() + ",");
            }

            writer.write(newline);
        }
        writer.close();
    }

    private void onFailure() {
        // The message text comes from the FXML resource bundle.
        AlertBox.display(resources.getString("connection_error_detailed"));
        logger.error("Can not connect to device!");
    }

    private void onConnected() {
        synchroTimeButton.setDisable(false);
        updateFirmwareButton.setDisable(false);
        infoDeviceButton.setDisable(false);
        taskManager.startTasks();
        mainUIController.enableFetchEventsButton();
        mainUIController.setConnectButtonGreen();
        mainUIController.setConnectButtonTextDisconnect();

        // Waits a second in the background before reading the device info
        javafx.concurrent.Task<Void> sleeper = new javafx.concurrent.Task<Void>() {
            @Override
            protected Void call() throws Exception {
                Thread.sleep(1000);
                return null;
            }
        };
        sleeper.setOnSucceeded(event -> {
            updateVersionLabels();

            // Device time is pushed only while the flag maintained by
            // onClickSynchroniseTimeAfterConnect is true.
            if(ApplicationStatus.synchroniseTimeAfterConnection) {
                deviceFacade.setNewTimeToDevice();
            }
        });
        new Thread(sleeper).start();
    }

    private void onDisconnected() {
        synchroTimeButton.setDisable(true);
        updateFirmwareButton.setDisable(true);
        infoDeviceButton.setDisable(true);
        taskManager.stopTasks();
        mainUIController.disableFetchEventsButton();
        // Clears connectingDialogShowed so the value does not carry over into the next connection.
        ApplicationStatus.connectingDialogShowed = false;
        mainUIController.setConnectButtonDefault();
        mainUIController.setConnectButtonTextConnect();
    }

    @FXML
    void onSynchronisationButtonClicked(ActionEvent event) {
        deviceFacade.setNewTimeToDevice();
    }

    @FXML
    void onImportWorkersButtonClicked(ActionEvent event) {
        final FileChooser fc = new FileChooser();

        fc.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Dokument tekstowy", "*.txt")
        );
        // A null result means the dialog was cancelled, and nothing is imported.
        final File selectedFile = fc.showOpenDialog(getWindow(event));
        if (selectedFile != null) {
            try {
                readWorkers(selectedFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
                // Any IOException while reading, including a missing or unreadable file, shows the
                // same alert.
                AlertBox.display("Wybrano nieodpowiedni plik.");
            }
        }
    }

    /**
     * The first line must begin with "Imie", otherwise the whole file is rejected. j is 0 while
     * the header is unrecognised, 1 after a valid header and 2 once rejected. The rejection alert
     * fires on the second line, so a one-line file without the header shows nothing. A data line
     * with fewer than two fields, such as a blank line, is skipped. split drops trailing empty
     * fields, so "A,B,t1," yields three fields and one card.
     */
    void readWorkers(String filename) throws IOException {
        BufferedReader reader = Files.newBufferedReader(Paths.get(filename));
        String line;
        int i = 0;
        int j = 0;
        while ((line = reader.readLine()) != null) {
            String[] names = line.split(",");

            if (i == 0) {
                if (names[0].equals("Imie")) {
                    j = 1;
                }
            }
            else if (j == 1 && names.length > 1) {

                // The result of createWorker is not checked. The lookup below then matches every
                // worker whose first and last names equal this line's, so the cards go to each
                // match. For example, "A,B,t1,t2" gives four fields, and k runs over indices 2 and
                // 3.
                workerFacade.createWorker(names[0], names[1]);
                workersList.setAll(workerFacade.getWorkers());

                for (WorkerDto worker: workersList) {
                    if (worker.getFirstName().equals(names[0]) && worker.getLastName().equals(names[1])) {
                        UUID workerId = worker.getId();
                        UUID cardId = null;

                        for (int k = 2; k < names.length; k++) {
                            // getCardIdOrCreate turns each token into a card id, which is then
                            // assigned to this worker.
                            cardId = workerFacade.getCardIdOrCreate(names[k]);
                            workerFacade.assignCardToWorker(cardId, workerId);
                        }
                    }
                }
            }
            else if (j == 0) {
                AlertBox.display("Wybrano nieodpowiedni plik.");
                j = 2;
            }
            i++;
        }
        reader.close();
        // The success alert appears whenever a valid header was read, even if no data lines
        // followed.
        if (j == 1) {
            AlertBox.display("Pomyślnie dodano pracowników.");
        }
    }

    @FXML
    void onContactButtonClicked(ActionEvent actionEvent) {
        AlertBox.display("Example Company\n" +
                "ul. Przykładowa 1\n" +
                "00-000 Miasto\n" +
                "tel.: +48 000 000 000\n" +
                "tel.: +48 000 000 001\n" +
                "email: sales@company.example");
    }

    @FXML
    void onUpdateFirmwareButtonClicked(ActionEvent actionEvent) {
        // show yields either a stage or an error. On success the migration window opens with
        // showAndWait, which blocks until it closes; on failure the left value is logged.
        fxmlLoader
                .show("/ui/migration_window.fxml", getWindow(actionEvent))
                .peek(Stage::showAndWait)
                .peekLeft(logger::error);
    }

    @FXML
    void infoDeviceButtonClicked(ActionEvent actionEvent) {
        updateVersionLabels();
        // Only E302 hardware gets the promotion alert, and the fact that it was shown is recorded
        // in prefs.
        if (deviceInfo.getHardwareVersion().equals(DeviceInfo.RCP_E302_HARDWARE_VERSION)) {
            AlertBox.display(resources.getString("promotion_detailed"));
            prefs.putBoolean("rcpe303_upgrade_notification_shown", true);
        }
    }

    // Sends the image to the device in 32-byte packets, saving each 4 KiB block
    void updateImage() {
        // If the read fails, the method returns before any command is sent.
        byte[] image = new byte[0];
        try {
            image = Files.readAllBytes(Paths.get(System.getProperty("user.home") +
                    System.getProperty("file.separator") +
                    ".Ralvelin" +
                    System.getProperty("file.separator") +
                    "RCP" +
                    System.getProperty("file.separator") +
                    "app_master.img"));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // The same 32-byte array is refilled for every packet.
        byte[] packet = new byte[32];

        // The loops read 256 × 128 × 32 = 1048576 bytes, so the image must be at least that long.
        // For example, i=2, j=3 reads offsets 0x2060 to 0x207F, and once block 2's 128 packets are
        // sent it is saved at address 0x102000.
        for (int i = 0; i < 256; i++) {

            for (int j = 0; j < 128; j++) {

                for (int k = 0; k < 32; k++) {
                    packet[k] = image[i * 0x1000 + j * 0x20 + k];
                }
                deviceFacade.execute(new FillBufferCommand(packet));
            }
            deviceFacade.execute(new SaveBufferCommand(0x100000 + i * 0x1000));

        }
    }

    private void updateVersionLabels() {
        // Fetches fresh DeviceInfo on every call and caches it in deviceInfo for
        // infoDeviceButtonClicked.
        deviceInfo = deviceFacade.getDeviceInfo();

        deviceFirmwareVersion.setText(deviceInfo.getFirmwareVersion());
        deviceHardwareVersion.setText(deviceInfo.getHardwareVersion());
        deviceIdLabel.setText(deviceInfo.getUid());
    }

    @FXML
    void onClickSynchroniseTimeAfterConnect(ActionEvent actionEvent) {
        // A ToggleButton has already flipped its selection when the action fires, so isSelected is
        // the new state. That state is written to prefs, to the label and to the flag onConnected
        // reads.
        if (synchroniseTimeAfterConnect.isSelected()) {
            synchroniseTimeAfterConnect.setSelected(true);
            synchroniseTimeAfterConnect.setText("Włączone");
            prefs.putBoolean("synchronise_time_after_connect", true);
            ApplicationStatus.synchroniseTimeAfterConnection = true;
        } else {
            synchroniseTimeAfterConnect.setSelected(false);
            synchroniseTimeAfterConnect.setText("Wyłączone");
            prefs.putBoolean("synchronise_time_after_connect", false);
            ApplicationStatus.synchroniseTimeAfterConnection = false;
        }
        ApplicationStatus.synchroniseTimeAfterConnection = synchroniseTimeAfterConnect.isSelected();
    }

    @FXML
    void onClickAutoDetectionRcp(ActionEvent actionEvent) {
        if (autoDetectionRcp.isSelected()) {
            autoDetectionRcp.setSelected(true);
            autoDetectionRcp.setText("Włączone");
            prefs.putBoolean("auto_detection_rcp", true);
        } else {
            autoDetectionRcp.setSelected(false);
            autoDetectionRcp.setText("Wyłączone");
            prefs.putBoolean("auto_detection_rcp", false);
        }
        // Mirrors the new selection into the application-wide flag after the preference is saved.
        ApplicationStatus.autoDetectionRcp = autoDetectionRcp.isSelected();
    }

    private Window getWindow(ActionEvent actionEvent) {
        // The event target must be a Node attached to a scene; its window becomes the owner of the
        // file dialogs and the migration stage.
        return ((Node) actionEvent.getTarget()).getScene().getWindow();
    }
}
