/*
 * Plays a device with files in the DEVICE folder and drives the main and settings controllers
 * against it. Before each test the main window is loaded, the folder is created and a connection
 * is made. After each test the device is disconnected, tasks are stopped and the folder is
 * deleted. A test writes clock, hardware, event or card files, calls handlers on the FX thread,
 * answers each resulting dialog by its text, then checks the UI, the connection and the worker
 * store. A handler that opens a dialog is started with laterOnFx, and press then answers that
 * dialog.
 */
package eu.ralvelin.rcp.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.ralvelin.rcp.ApplicationStatus;
import eu.ralvelin.rcp.RcpApplication;
import eu.ralvelin.rcp.SpringFXMLLoader;
import eu.ralvelin.rcp.SpringTest;
import eu.ralvelin.rcp.infrastructure.TaskManager;
import eu.ralvelin.rcp.infrastructure.device.DeviceFacade;
import eu.ralvelin.rcp.workers.WorkerFacade;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.prefs.Preferences;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.FileSystemUtils;

@SuppressWarnings("unchecked")
class DeviceUiTest extends SpringTest {

    @Autowired
    private SpringFXMLLoader fxmlLoader;

    @Autowired
    private MainUIController main;

    @Autowired
    private SettingsUIController settings;

    @Autowired
    private DeviceFacade deviceFacade;

    @Autowired
    private TaskManager taskManager;

    @Autowired
    private WorkerFacade workerFacade;

    private Parent root;

    /**
     * JUnit creates a new instance for each test, so each test gets its own value from unique()
     * for the cards and workers it makes.
     */
    private final String token = unique();

    /**
     * While disconnected, a click on the connect button connects. The assertion makes a failed
     * connection stop the test here rather than at a later, unrelated check.
     */
    private void connect() throws Exception {
        onFx(() -> { main.onConnectButtonClicked(null); return null; });
        assertTrue(deviceFacade.isConnected());
    }

    @BeforeEach
    void plugInAndShowTheMainWindow() throws Exception {
        root = onFx(() -> fxmlLoader.load("/ui/main_window.fxml"));
        Files.createDirectories(DEVICE);
        // This is set before connecting so that the connection also writes the device clock, which
        // the first test expects to find as clock.txt.
        ApplicationStatus.synchroniseTimeAfterConnection = true;
        connect();
    }

    @AfterEach
    void disconnectAndUnplug() throws Exception {
        onFx(() -> { deviceFacade.disconnect(); return null; });
        taskManager.stopTasks();
        FileSystemUtils.deleteRecursively(DEVICE);
    }

    @Test
    void connectShowsTheDeviceSetsItsClockAndUnpluggingDisconnects() throws Exception {
        Button connect = (Button) root.lookup("#connectButton");
        assertEquals("Rozłącz", connect.getText());
        assertFalse(root.lookup("#fetchEventsButton").isDisabled());
        // The clock write and the hardware read are not awaited by the click, so the test waits
        // 1500 ms before checking them.
        Thread.sleep(1500);
        Path clock = DEVICE.resolve("clock.txt");
        assertTrue(Files.exists(clock));
        assertEquals("02", ((Label) settings.root.lookup("#deviceHardwareVersion")).getText());

        // Deleting clock.txt shows that the synchronisation button writes it again on its own.
        Files.delete(clock);
        onFx(() -> { settings.onSynchronisationButtonClicked(null); return null; });
        assertTrue(Files.exists(clock));

        // A hardware version of 01 makes the info button open the promotion_detailed dialog, which
        // must be dismissed before the next step.
        Files.write(DEVICE.resolve("hardware.txt"), "01\n".getBytes());
        laterOnFx(() -> settings.infoDeviceButtonClicked(null));
        press(waitForWindow(ResourceBundle.getBundle("locale").getString("promotion_detailed")), "Ok");

        // A second click while connected disconnects: the button text goes back and fetching is
        // disabled again.
        onFx(() -> { main.onConnectButtonClicked(null); return null; });
        assertEquals("Połącz", connect.getText());
        assertTrue(root.lookup("#fetchEventsButton").isDisabled());

        connect();
        // Deleting the folder plays unplugging. Within 3000 ms the app must notice on its own,
        // disconnect and reset the button.
        FileSystemUtils.deleteRecursively(DEVICE);
        Thread.sleep(3000);
        assertFalse(deviceFacade.isConnected());
        assertEquals("Połącz", connect.getText());
    }

    @Test
    void fetchStoresNewEventsOnce() throws Exception {
        Files.write(DEVICE.resolve("events.txt"), ("254 0 2025-01-07 08:00:00 " + token + "\n"
                + "254 0 2025-01-07 16:00:00 " + token + "\n254 0 2025-01-08 08:00:00 C1C2C3C4C5\n"
                + "254 0 2025-01-08 15:00:00 C1C2C3C4C5\n").getBytes());

        laterOnFx(() -> main.onFetchEventsButtonClicked(null));
        press(waitForWindow("Pobrano 4 zdarzenia."), "Ok");
        assertTrue(workerFacade.getCardId(token).isDefined());
        assertTrue(workerFacade.getCardId("C1C2C3C4C5").isDefined());

        // Fetching the same file again must report nothing new, so stored events are not counted
        // twice. The fetch also records last_synchronisation in user preferences.
        laterOnFx(() -> main.onFetchEventsButtonClicked(null));
        press(waitForWindow("Na rejestratorze nie znaleziono nowych zdarzeń."), "Ok");
        assertTrue(Preferences.userNodeForPackage(RcpApplication.class).get("last_synchronisation", null) != null);
    }

    @Test
    void losingTheDeviceEndsTheFetchWithAnError() throws Exception {
        // The month is 1 + i / 300 (1 to 10), the day is 1 + i / 12 % 25 (1 to 25), the hour is i
        // % 12 + 6 (6 to 17) and the minute is i % 60. For example, i = 301 gives month 2, day 1
        // (since 25 % 25 = 0), hour 7 and minute 1.
        StringBuilder events = new StringBuilder();
        for (int i = 0; i < 3000; i++) {
            events.append(String.format("254 0 2024-%02d-%02d %02d:%02d:00 %s%n",
                    1 + i / 300, 1 + i / 12 % 25, i % 12 + 6, i % 60, token));
        }
        Files.write(DEVICE.resolve("events.txt"), events.toString().getBytes());

        laterOnFx(() -> main.onFetchEventsButtonClicked(null));
        Thread.sleep(500);
        FileSystemUtils.deleteRecursively(DEVICE);

        // The folder is gone mid-fetch, so two dialogs come in this order: first the one matched
        // by "Pobrano", then the fetch error. The device then ends up disconnected.
        press(waitForWindow("Pobrano"), "Ok");
        press(waitForWindow("Bład podczas pobierania zdarzeń"), "Ok");
        assertFalse(deviceFacade.isConnected());
    }

    @Test
    void tappedCardsAreAddedAssignedOrGivenANewWorker() throws Exception {
        // Writing card.txt plays a tapped card. Once the detected-card dialog is answered, the
        // file must be gone.
        Path card = DEVICE.resolve("card.txt");
        Files.write(card, token.getBytes());
        press(waitForWindow("Wykryto kartę"), "Dodaj tylko kartę");
        Thread.sleep(300);
        assertNull(workerFacade.getCard(token).get().getWorkerId());
        assertFalse(Files.exists(card));

        UUID workerId = workerFacade.createWorker("Ewa", token).get();
        // The first card is stored without an owner, the second is new to the database and is
        // left without one by "Anuluj" before "Zapisz" links it.
        String other = token.substring(2) + "EE";
        // Each step taps a card, expects the assignment dialog to preselect that token, chooses
        // Ewa, and answers with step[1]. The card ends with Ewa's id only after "Zapisz".
        for (String[] step : new String[][] {{token, "Zapisz"}, {other, "Anuluj"}, {other, "Zapisz"}}) {
            Files.write(card, step[0].getBytes());
            press(waitForWindow("Wykryto kartę"), "Przypisz do pracownika");
            Stage assignment = waitForNode("cardChoiceBox");
            assertEquals(step[0], ((ChoiceBox<String>) lookup(assignment, "cardChoiceBox")).getValue());
            onFx(() -> { ((ChoiceBox<String>) lookup(assignment, "workerChoiceBox")).setValue("Ewa " + token); return null; });
            press(assignment, step[1]);
            Thread.sleep(300);
            assertEquals(step[1].equals("Zapisz") ? workerId : null, workerFacade.getCard(step[0]).get().getWorkerId());
        }

        String another = token.substring(1) + "F";
        Files.write(card, another.getBytes());
        press(waitForWindow("Wykryto kartę"), "Dodaj pracownika z tą kartą");
        // The new-worker answer opens a form. Saving it with Olek and the token as last name
        // creates the worker and links the card to it.
        Stage form = waitForNode("firstNameTextField");
        onFx(() -> { ((TextField) lookup(form, "firstNameTextField")).setText("Olek");
            ((TextField) lookup(form, "lastNameTextField")).setText(another); return null; });
        press(form, "Zapisz");
        Thread.sleep(300);
        assertEquals("Olek " + another, workerFacade.getCard(another).get().getWorker());
    }
}
