/*
 * Loads every view and dialog, starts the application window, and checks its close confirmation
 * and device detection, in the order the @Order values set. The tests share the static window: the
 * second test opens it and the third reads its connect button, so the third depends on the second
 * having run. After all tests the tasks are stopped and the DEVICE folder is removed.
 */
package eu.ralvelin.rcp.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.ralvelin.rcp.ApplicationStatus;
import eu.ralvelin.rcp.RcpApplication;
import eu.ralvelin.rcp.SpringFXMLLoader;
import eu.ralvelin.rcp.SpringTest;
import eu.ralvelin.rcp.infrastructure.TaskManager;

import java.nio.file.Files;

import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.util.FileSystemUtils;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ViewsTest extends SpringTest {

    private static Stage window;

    @Autowired
    private ConfigurableApplicationContext context;

    @Autowired
    private SpringFXMLLoader fxmlLoader;

    @AfterAll
    static void stopTimers(@Autowired TaskManager taskManager) throws Exception {
        taskManager.stopAllTasks();
        FileSystemUtils.deleteRecursively(DEVICE);
    }

    @Test
    @Order(1)
    void everyViewLoadsWithItsNodesHandlersAndTexts() throws Exception {
        for (String view : new String[] {"workers_window", "events_window", "reports_window", "settings_window"}) {
            assertNotNull(onFx(() -> fxmlLoader.load("/ui/" + view + ".fxml")));
        }
        // Each dialog must load to a right-hand result. The dialog name is passed as the failure
        // message, so a failing dialog is named.
        for (String dialog : new String[] {"worker_form", "event_form", "card_detected_window", "card_assignment",
                "multi_reports_window", "migration_window"}) {
            assertTrue(onFx(() -> fxmlLoader.show("/ui/" + dialog + ".fxml", null).isRight()), dialog);
        }
    }

    @Test
    @Order(2)
    void startOpensTheMainWindowAndCloseAsksFirst() throws Exception {
        RcpApplication application = context.getBean(RcpApplication.class);
        // start is called directly on a new Stage, so the test context is first put into the
        // springContext field by hand. The Stage is kept for the third test.
        ReflectionTestUtils.setField(application, "springContext", context);
        window = onFx(() -> {
            Stage stage = new Stage();
            application.start(stage);
            return stage;
        });
        assertEquals("Rejestrator Czasu Pracy", window.getTitle());
        assertNotNull(onFx(() -> ((BorderPane) window.getScene().getRoot()).getCenter().lookup("#workersTable")));

        // Answering "Nie" to a close request must leave the window open 300 ms later.
        laterOnFx(() -> window.fireEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSE_REQUEST)));
        press(waitForWindow("Czy chcesz na pewno zamknąć aplikację?"), "Nie");

        Thread.sleep(300);
        assertTrue(window.isShowing());

        // Escape answers "Nie" as well.
        laterOnFx(() -> window.fireEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSE_REQUEST)));
        // The confirmation Stage is kept so the test can check, after sending the key, that this
        // Stage itself has closed.
        Stage confirm = waitForWindow("Czy chcesz na pewno zamknąć aplikację?");
        laterOnFx(() -> confirm.getScene().getRoot().fireEvent(
                new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ESCAPE, false, false, false, false)));
        Thread.sleep(300);
        assertFalse(confirm.isShowing());
        assertTrue(window.isShowing());
    }

    @Test
    @Order(3)
    void aDetectedRecorderEnablesConnectAndIsOfferedOnce() throws Exception {
        Button connect = (Button) lookup(window, "connectButton");
        // With no DEVICE folder, the connect button is still disabled after 1500 ms.
        Thread.sleep(1500);
        assertTrue(connect.isDisabled());

        // Creating the folder makes the app offer a connection. Refusing it sets
        // connectingDialogRefused but still enables connecting, and deleting the folder disables
        // the button again.
        Files.createDirectories(DEVICE);
        press(waitForWindow("Podłączono Rejestrator Czasu Pracy"), "Nie");
        Thread.sleep(1500);
        assertFalse(connect.isDisabled());
        assertTrue(ApplicationStatus.connectingDialogRefused);

        FileSystemUtils.deleteRecursively(DEVICE);
        Thread.sleep(1500);
        assertTrue(connect.isDisabled());
    }
}
