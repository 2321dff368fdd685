/*
 * Runs the dialog that imports workers and cards from an older application's database. The user
 * picks the source version in a choice box, which updates a hint about where that database lives,
 * then picks the file through DatabaseChooser and starts the migration. The chosen version routes
 * the file to MigrationV1 or MigrationV2, and the resulting MigrationStatus counts are shown
 * before the dialog closes.
 */
package eu.ralvelin.rcp.ui;

import eu.ralvelin.rcp.infrastructure.migration.MigrationStatus;
import eu.ralvelin.rcp.infrastructure.migration.MigrationV1;
import eu.ralvelin.rcp.infrastructure.migration.MigrationV2;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MigrationUIController {
    @FXML
    public ChoiceBox<String> dbVersionChoiceBox;

    @FXML
    private Label databaseLocation;

    @FXML
    private Button searchDatabaseButton;

    @FXML
    private Label tipNoteLabel;

    @Autowired
    private DatabaseChooser databaseChooser;

    @Autowired
    private MigrationV1 migrationV1;

    @Autowired
    private MigrationV2 migrationV2;

    /**
     * Filled in the constructor, before FXML injection, and bound to the choice box in initialize;
     * the v1.x and v2.x substrings are what the handlers test.
     */
    private ObservableList<String> oldApps = FXCollections.observableArrayList();

    @FXML
    void onSearchButtonClicked(ActionEvent event) {
        // The chosen file stays inside DatabaseChooser, where onStartMigrationButtonClicked reads
        // it again; here its absolute path is only displayed and printed to standard output.
        databaseChooser.showOpenDialog(getWindow(event)).peek(file -> {
            System.out.println(file);
            databaseLocation.setText(file.getAbsolutePath());
        });
    }

    public MigrationUIController() {
        oldApps.add("Aplikacja v1.x");
        oldApps.add("Aplikacja v2.x");
    }

    public void initialize() {
        dbVersionChoiceBox.setItems(oldApps);

        // Any value not containing v1.x, which with the two entries means the v2.x one, gets the
        // second hint.
        dbVersionChoiceBox.setOnAction(action -> {
            if(dbVersionChoiceBox.getValue().contains("v1.x"))
                tipNoteLabel.setText("Bazę danych aplikacji w wersji v1.x znajdziesz w folderze: '" +
                        "C:\\Program Files (x86)\\Rejestrator Czasu Pracy v1.x\\" +
                        "users" +
                        ".txt" +
                        "'. Wybierz plik 'users.txt', to jest baza danych pracowników z kartami.");
            else
                tipNoteLabel.setText("Bazę danych aplikacji w wersji v2.x znajdziesz w folderze " +
                        "'" +
                        "C:\\Users\\{NAZWA_UZYTKOWNIKA}\\AppData\\Roaming\\RCP\\Database.db" +
                        "'. Wybierz plik 'Database.db' to jest baza danych pracowników z kartami.");
        });

    }


    public void onCloseButtonClicked(ActionEvent actionEvent) {
        // Takes the window from the label rather than from the event, which lets
        // onStartMigrationButtonClicked call this with a null event.
        Stage stage = (Stage) tipNoteLabel.getScene().getWindow();
        stage.close();
    }

    private Window getWindow(ActionEvent actionEvent) {
        // Assumes the event target is a Node attached to a scene.
        return ((Node) actionEvent.getTarget()).getScene().getWindow();
    }

    public void onStartMigrationButtonClicked(ActionEvent actionEvent) {
        // Nothing happens until a file and a version have been chosen.
        if (databaseChooser.getFile().isDefined() && dbVersionChoiceBox.getValue() != null) {
            MigrationStatus migrationStatus;
            String text = dbVersionChoiceBox.getValue();
            // Version routing uses the same v1.x substring test as the hint. The status fields
            // fill the four %d placeholders in order: workers found, cards found, workers added,
            // cards added.
            if(text.contains("v1.x")) migrationStatus = migrationV1.migrate(databaseChooser.getFile().get());
            else migrationStatus = migrationV2.migrate(databaseChooser.getFile().get());
            AlertBox.display(String.format("Migracja zakończona pomyślnie! Wykryto %d pracowników i %d kart. Zaimportowano %d pracowników i %d kart.", migrationStatus.workersFound, migrationStatus.cardsFound, migrationStatus.workersAdded, migrationStatus.cardsAdded));
            onCloseButtonClicked(null);
        }
    }
}
