/*
 * Checks the settings view, worker export and import, and the migration dialog through their
 * controllers. The first test loads the view, compares its labels with the facade, and flips a
 * choice and a toggle to confirm they reach user preferences and ApplicationStatus, then undoes
 * both. The export test reaches the controller's private file methods by name through
 * ReflectionTestUtils: writeToTextFile produces a file, and readWorkers takes edited or foreign
 * files. The migration test sets the file field of DatabaseChooser by hand and presses start as
 * file and version are added one at a time.
 */
package eu.ralvelin.rcp.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.ralvelin.rcp.ApplicationStatus;
import eu.ralvelin.rcp.RcpApplication;
import eu.ralvelin.rcp.SpringFXMLLoader;
import eu.ralvelin.rcp.SpringTest;
import eu.ralvelin.rcp.workers.WorkerFacade;
import eu.ralvelin.rcp.workers.dto.CardDto;
import eu.ralvelin.rcp.workers.dto.WorkerDto;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

@SuppressWarnings("unchecked")
class SettingsUiTest extends SpringTest {

    @Autowired
    private SpringFXMLLoader fxmlLoader;

    @Autowired
    private SettingsUIController settings;

    @Autowired
    private MigrationUIController migration;

    @Autowired
    private DatabaseChooser databaseChooser;

    @Autowired
    private WorkerFacade workerFacade;

    /**
     * JUnit gives each test a new temporary directory and deletes it afterwards, so export and
     * migration files are removed with it.
     */
    @TempDir
    Path folder;

    private final Preferences prefs = Preferences.userNodeForPackage(RcpApplication.class);
    /**
     * Eight characters of a random UUID give this test its own last names and tokens.
     */
    private final String name = UUID.randomUUID().toString().substring(0, 8);

    @Test
    void figuresAndPreferencesAreShownAndKept() throws Exception {
        HBox view = (HBox) onFx(() -> fxmlLoader.load("/ui/settings_window.fxml"));
        assertEquals("3.0.7", ((Label) view.lookup("#appVersionLabel")).getText());
        // The worker-count label must equal the number of workers the facade returns.
        assertEquals(String.valueOf(workerFacade.getWorkers().size()),
                ((Label) view.lookup("#countWorkersLabel")).getText());

        ChoiceBox<String> maxWorkingTime = (ChoiceBox<String>) view.lookup("#maxWorkingTime");
        // There are 16 entries. Choosing "10 h" stores only the number, "10", under
        // max_working_time.
        assertEquals(16, maxWorkingTime.getItems().size());
        onFx(() -> { maxWorkingTime.setValue("10 h"); return null; });
        assertEquals("10", prefs.get("max_working_time", null));

        ToggleButton synchronise = (ToggleButton) view.lookup("#synchroniseTimeAfterConnect");
        // Using before as the default for getBoolean means a missing key fails the check, because
        // the value must become !before. The second fire restores the starting state.
        boolean before = synchronise.isSelected();
        onFx(() -> { synchronise.fire(); return null; });
        assertEquals(!before, prefs.getBoolean("synchronise_time_after_connect", before));
        assertEquals(!before, ApplicationStatus.synchroniseTimeAfterConnection);
        onFx(() -> { synchronise.fire(); return null; });
        // The stored working time is removed so the preference does not carry over to later runs.
        prefs.remove("max_working_time");

        laterOnFx(() -> settings.onContactButtonClicked(null));
        press(waitForWindow("Example Company"), "Ok");
    }

    @Test
    void exportedWorkersAreImportedAgainAndAForeignFileIsRefused() throws Exception {
        UUID workerId = workerFacade.createWorker("Jan", name).get();
        UUID cardId = workerFacade.createCard(name + "A").get();
        workerFacade.assignCardToWorker(cardId, workerId);
        Path exported = folder.resolve("workers.txt");
        List<WorkerDto> one = List.of(workerFacade.findWorkerById(workerId).get());

        // writeToTextFile is private, so it is invoked by name. It writes a header row, then for
        // each worker the first name, last name and card token, with each row ending in a comma.
        ReflectionTestUtils.invokeMethod(settings, "writeToTextFile", exported.toString(),
                FXCollections.observableArrayList(one));
        List<String> lines = Files.readAllLines(exported);
        assertEquals("Imie,Nazwisko,TokenKarty,", lines.get(0));
        assertEquals("Jan," + name + "," + name + "A,", lines.get(1));

        // Rewriting the file with the same header and a new worker (last name name + "2", card
        // name + "B") checks that the import creates both and links them.
        Files.write(exported, lines.get(0).concat("\nJan,").concat(name + "2,").concat(name + "B,\n").getBytes());
        laterOnFx(() -> ReflectionTestUtils.invokeMethod(settings, "readWorkers", exported.toString()));
        press(waitForWindow("Pomyślnie dodano pracowników."), "Ok");
        WorkerDto imported = workerFacade.getWorkers().stream()
                .filter(w -> w.getLastName().equals(name + "2")).findFirst().get();
        assertEquals(List.of(name + "B"),
                imported.getCards().stream().map(CardDto::getToken).collect(Collectors.toList()));

        // A file with a different header is refused with a dialog, and none of its rows is
        // imported.
        Files.write(exported, "Name,Surname\nJan,Obcy\n".getBytes());
        laterOnFx(() -> ReflectionTestUtils.invokeMethod(settings, "readWorkers", exported.toString()));
        press(waitForWindow("Wybrano nieodpowiedni plik."), "Ok");
        assertTrue(workerFacade.getWorkers().stream().noneMatch(w -> w.getLastName().equals("Obcy")));
    }

    @Test
    void migrationDialogStartsOnlyWithAChosenFileAndVersion() throws Exception {
        // show yields a result holding the Stage. Showing it lets isShowing report whether a start
        // attempt closed the dialog.
        Stage dialog = onFx(() -> fxmlLoader.show("/ui/migration_window.fxml", null).get());
        onFx(() -> { dialog.show(); return null; });
        // With no file chosen, the start button leaves the dialog open.
        ReflectionTestUtils.setField(databaseChooser, "file", null);

        onFx(() -> { migration.onStartMigrationButtonClicked(null); return null; });
        assertTrue(dialog.isShowing());

        Path users = folder.resolve("users.txt");
        // The line is token, first name and last name separated by semicolons. The last check
        // confirms the card with this token belongs to "Ala " + name.
        Files.write(users, ("C0C0C0C0C0;Ala;" + name + "\n").getBytes());
        ReflectionTestUtils.setField(databaseChooser, "file", users.toFile());
        onFx(() -> { migration.onStartMigrationButtonClicked(null); return null; });
        // A file without a chosen database version still leaves the dialog open.
        assertTrue(dialog.isShowing());

        onFx(() -> { ((ChoiceBox<String>) lookup(dialog, "dbVersionChoiceBox")).setValue("Aplikacja v1.x"); return null; });
        // Once a version is set, the migration runs, reports one worker and one card, and closes
        // the dialog. The 200 ms wait lets the close happen before isShowing is checked.
        laterOnFx(() -> migration.onStartMigrationButtonClicked(null));
        press(waitForWindow("Migracja zakończona pomyślnie! Wykryto 1 pracowników i 1 kart."), "Ok");
        Thread.sleep(200);
        assertFalse(dialog.isShowing());
        assertTrue(workerFacade.getCard("C0C0C0C0C0").get().getWorker().equals("Ala " + name));
    }
}
