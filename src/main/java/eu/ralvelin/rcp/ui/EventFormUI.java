/*
 * Controller for a form that creates a new event on a worker's card or edits an existing event,
 * through EventFacade. initialize fills the type, worker and token choice boxes; the owner then
 * calls setAddingStage or setEditingStage before the window is shown, and onAddButtonClicked reads
 * the inputs back and closes it. Event types appear as display names from typeMap, whose set
 * depends on the e303Rcp user preference. When editing, the type can always be changed, the date
 * and time only for events whose source is APPLICATION, and the worker and token never.
 */
package eu.ralvelin.rcp.ui;

import eu.ralvelin.rcp.RcpApplication;
import eu.ralvelin.rcp.events.EventFacade;
import eu.ralvelin.rcp.events.EventMarker;
import eu.ralvelin.rcp.events.EventSource;
import eu.ralvelin.rcp.events.dto.EventDto;
import eu.ralvelin.rcp.workers.WorkerFacade;
import eu.ralvelin.rcp.workers.dto.CardDto;
import eu.ralvelin.rcp.workers.dto.WorkerDto;

import io.vavr.control.Option;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EventFormUI {

    @FXML private Label titleLabel;
    @FXML private DatePicker dateEventPicker;
    @FXML private TextField timeTextField;
    @FXML private ChoiceBox<String> workerChoiceBox;
    @FXML private ChoiceBox<String> tokenChoiceBox;
    @FXML private Button cancelButton;
    @FXML private Button addButton;
    @FXML private ChoiceBox<String> typeChoiceBox;

    /**
     * Picks the branch in onAddButtonClicked: false creates a new event, true updates
     * editingEvent.
     */
    private boolean editingStage = false;
    /**
     * Marker to display name; onAddButtonClicked searches it by value to turn the chosen name back
     * into a marker, so names must be unique.
     */
    private HashMap<EventMarker, String> typeMap = new HashMap<>();
    private ObservableList<String> typeEvents = FXCollections.observableArrayList();
    private ObservableList<String> workersFullName = FXCollections.observableArrayList();
    private ObservableList<String> tokens = FXCollections.observableArrayList();
    private List<WorkerDto> workers = new ArrayList<>();
    private EventDto editingEvent = null;

    @Autowired
    private EventFacade eventFacade;

    @Autowired
    private WorkerFacade workerFacade;

    private Preferences prefs = Preferences.userNodeForPackage(RcpApplication.class);

    /**
     * With the e303Rcp preference set, the types are START, REMOTE, PAUSE and STOP, otherwise only
     * CARD; DELETED is added either way.
     */
    public EventFormUI() {
        if(prefs.getBoolean("e303Rcp", false)) {
                typeMap.put(EventMarker.START, "Start");
                typeMap.put(EventMarker.REMOTE, "Wyjscie sluzbowe");
                typeMap.put(EventMarker.PAUSE, "Przerwa");
                typeMap.put(EventMarker.STOP, "Stop");
        } else {
            typeMap.put(EventMarker.CARD, "Karta");
        }
        typeMap.put(EventMarker.DELETED, "Usunięte");
    }

    public void initialize() {
        // Rebuilt each time the form is loaded, so a changed preference takes effect the next time
        // the form is opened.
        typeMap.clear();
        if(prefs.getBoolean("e303Rcp", false)) {
            typeMap.put(EventMarker.START, "Start");
            typeMap.put(EventMarker.REMOTE, "Wyjscie sluzbowe");
            typeMap.put(EventMarker.PAUSE, "Przerwa");
            typeMap.put(EventMarker.STOP, "Stop");
        } else {
            typeMap.put(EventMarker.CARD, "Karta");
        }
        typeMap.put(EventMarker.DELETED, "Usunięte");

        // The shown order follows HashMap iteration, not the insertion order above.
        typeEvents.setAll(typeMap.values());
        typeChoiceBox.setItems(typeEvents);

        workers.clear();
        workers.addAll(workerFacade.getWorkers());

        workersFullName.clear();
        workersFullName.addAll(workers.stream().map(WorkerDto::getFullName).collect(Collectors.toList()));
        workerChoiceBox.setItems(workersFullName);

        // Tokens start empty; setAddingStage fills them from the chosen worker, setEditingStage
        // from the event's worker.
        tokenChoiceBox.setItems(tokens);
    }

    void setEditingStage(EventDto event) {
        editingStage = true;
        editingEvent = event;
        titleLabel.setText("Edycja zdarzenia");
        addButton.setText("Zapisz");

        // Everything is locked first, then only the fields allowed for this event are unlocked.
        disableAllInputs();

        typeChoiceBox.setDisable(false);
        if(event.getSource().equals(EventSource.APPLICATION)) {
            dateEventPicker.setDisable(false);
            timeTextField.setDisable(false);
        }

        // The event's card leads to its worker, so the token list shows all that worker's cards;
        // these get calls assume the card exists.
        UUID workerId = workerFacade.getCard(event.getCardId()).get().getWorkerId();
        tokens.setAll(workerFacade.getWorkerCards(workerId).stream().map(CardDto::getToken).collect(Collectors.toList()));

        dateEventPicker.setValue(event.getOccurredAt().toLocalDate());
        typeChoiceBox.setValue(typeMap.get(event.getMarker()));
        // LocalTime.toString drops zero seconds, e.g. 08:30:00 becomes 08:30, which the H:mm
        // fallback in onAddButtonClicked still parses.
        timeTextField.setText(event.getOccurredAt().toLocalTime().toString());
        tokenChoiceBox.setValue(workerFacade.getCardTokenById(event.getCardId()).get());
        workerChoiceBox.setValue(workerFacade.getCard(event.getCardId()).get().getWorker());
    }

    private void disableAllInputs() {
        typeChoiceBox.setDisable(true);
        dateEventPicker.setDisable(true);
        timeTextField.setDisable(true);
        workerChoiceBox.setDisable(true);
        tokenChoiceBox.setDisable(true);
    }

    private void enableAllInputs() {
        typeChoiceBox.setDisable(false);
        dateEventPicker.setDisable(false);
        timeTextField.setDisable(false);
        workerChoiceBox.setDisable(false);
        tokenChoiceBox.setDisable(false);
    }

    void setAddingStage() {
        editingStage = false;
        enableAllInputs();
        // A new event starts at the current date and time, so the form never starts without them.
        dateEventPicker.setValue(LocalDate.now());
        // Nanos are dropped so the text is e.g. 14:05:09, matching the H:mm:s pattern; at 14:05:00
        // it reads 14:05 and the fallback applies.
        timeTextField.setText(LocalTime.now().withNano(0).toString());

        // Each worker choice replaces the token list with that worker's card tokens, matching the
        // worker by full name.
        workerChoiceBox.setOnAction(event ->
                workers.stream()
                        .filter(w -> w.getFullName().equals(workerChoiceBox.getValue()))
                        .findAny()
                        .ifPresent(selectedWorker -> tokens.setAll(
                                workerFacade.getWorkerCards(selectedWorker.getId()).stream()
                                        .map(CardDto::getToken)
                                        .collect(Collectors.toList()))));
    }

    void closeWindow() {
        Stage stage = (Stage) titleLabel.getScene().getWindow();
        stage.close();
    }

    @FXML
    void onCancelButtonClicked(ActionEvent actionEvent) {
        closeWindow();
    }

    @FXML
    void onAddButtonClicked(ActionEvent actionEvent) {

        // Stays null when no type is chosen; with the unique names in typeMap, at most one entry
        // matches.
        EventMarker marker = null;
        for(Map.Entry<EventMarker, String> s : typeMap.entrySet()) {
            if(s.getValue().equals(typeChoiceBox.getValue()))
                marker = s.getKey();
        }

        LocalDate date = LocalDate.from(dateEventPicker.getValue());
        LocalTime time;
        try {
            // Tries hours, minutes and seconds first, e.g. 9:05:7 or 14:05:09, then hours and
            // minutes, e.g. 14:05; text matching neither throws from the second parse.
            time = LocalTime.parse(timeTextField.getText(), DateTimeFormatter.ofPattern("H:mm:s"));
        } catch(DateTimeParseException ex) {
            time = LocalTime.parse(timeTextField.getText(), DateTimeFormatter.ofPattern("H:mm"));
        }
        LocalDateTime occurredAt = LocalDateTime.of(date, time);

        // Editing always rewrites the marker, even if unchanged, and changes the date and time
        // only for APPLICATION events.
        if(editingStage) {
            eventFacade.changeMarker(editingEvent.getId(), marker);

            if(editingEvent.getSource().equals(EventSource.APPLICATION)) {
                eventFacade.changeOccurredDateTime(editingEvent.getId(), occurredAt);
            }

        } else {
            // The card comes from the chosen token; with no token or an unknown one, nothing is
            // created, yet the window still closes.
            Option<UUID> cardId = workerFacade.getCardId(tokenChoiceBox.getValue());
            if(cardId.isDefined()) {
                eventFacade.createApplicationEvent(marker, occurredAt, cardId.get());
            }
        }
        closeWindow();
    }

}
