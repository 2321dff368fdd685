/*
 * Shows device events in one table and workers in another, reading both through Spring-injected
 * facades into controls injected from FXML. initialize builds the columns, sets the date range to
 * the last 31 days up to today and fills both tables. After that, whether a worker row is selected
 * decides what a reload shows. Date changes and closing the add/edit form reload only that
 * worker's events when a row is selected, and all events in the range when none is. Every refill
 * of the event list is sorted newest first.
 */
package eu.ralvelin.rcp.ui;

import eu.ralvelin.rcp.SpringFXMLLoader;
import eu.ralvelin.rcp.events.EventFacade;
import eu.ralvelin.rcp.events.dto.EventDto;
import eu.ralvelin.rcp.workers.WorkerFacade;
import eu.ralvelin.rcp.workers.dto.CardDto;
import eu.ralvelin.rcp.workers.dto.WorkerDto;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Comparator;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EventsUIController {

    private static Logger logger = LoggerFactory.getLogger(EventsUIController.class);

    @FXML
    private DatePicker toDate;

    @FXML
    private DatePicker fromDate;

    @FXML
    private Button addButton;

    @FXML
    private Button editButton;

    @FXML
    private Button showAllButton;

    @FXML
    private TableView<EventDto> eventsTable;

    @FXML
    private TableView<WorkerDto> workersTable;

    /**
     * Bound to eventsTable in createEventsTable and only refilled through setAll, so the table
     * keeps this same list and redraws on each change.
     */
    private ObservableList<EventDto> eventsList = FXCollections.observableArrayList();
    private ObservableList<WorkerDto> workersList = FXCollections.observableArrayList();

    @Autowired
    private WorkerFacade workerFacade;

    @Autowired
    private EventFacade eventFacade;

    @Autowired
    private EventFormUI eventFormUI;

    @Autowired
    private SpringFXMLLoader fxmlLoader;

    public void initialize() {
        createEventsTable();
        createWorkersTable();
        fromDate.setValue(LocalDate.now().minusDays(31));
        toDate.setValue(LocalDate.now());
        fillEventsTable(fromDate.getValue().atStartOfDay(), toDate.getValue().atTime(LocalTime.MAX));
        fillWorkersTable();

        // Only a primary-button double-click loads that worker's events. The row stays selected
        // afterwards, and reloadAllEvents does not clear it, so later date changes and form
        // closings keep filtering by that worker.
        workersTable.setOnMousePressed(event -> {
            if (event.isPrimaryButtonDown() && event.getClickCount() == 2) {
                WorkerDto workerDto = workersTable.getSelectionModel().getSelectedItem();
                if (workerDto != null) {
                    reloadEventForWorker(workerDto);
                }
            }
        });
        // Every press, single or double, re-evaluates the edit button. A double-click opens the
        // editor directly, passing null because that handler does not use its event.
        eventsTable.setOnMousePressed(event -> {
            if (event.isPrimaryButtonDown() && event.getClickCount() == 2) {
                onEditButtonClicked(null);
            }
            handleDisablingButtons();
        });

    }

    private void handleDisablingButtons() {
        if (isEventEditable(eventsTable.getSelectionModel().getSelectedItem())) {
            editButton.setDisable(false);
        } else {
            editButton.setDisable(true);
        }
    }

    /**
     * An event is editable only when it has a marker and a card id, and the card it refers to is
     * assigned to a worker.
     */
    private boolean isEventEditable(EventDto eventDto) {
        if (eventDto != null && eventDto.getMarker() != null && eventDto.getCardId() != null) {
            CardDto cardDto = workerFacade.getCard(eventDto.getCardId()).get();
            return cardDto.getWorkerId() != null;
        }
        return false;
    }

    /**
     * Refreshes both tables for the picker range and disables editing until the next press on the
     * events table re-evaluates it.
     */
    void reloadAllEvents() {
        fillEventsTable(fromDate.getValue().atStartOfDay(), toDate.getValue().atTime(LocalTime.MAX));
        fillWorkersTable();
        editButton.setDisable(true);
    }

    /**
     * The parameters shadow the picker fields of the same names, so here fromDate and toDate are
     * the bounds passed in.
     */
    private void fillEventsTable(LocalDateTime fromDate, LocalDateTime toDate) {
        eventsList.setAll(eventFacade.getEvents(fromDate, toDate));
        // The reversed order puts the latest occurredAt first. Comparator.comparing does not
        // accept a null key, so every event needs occurredAt set.
        eventsList.sort(Comparator.comparing(EventDto::getOccurredAt).reversed());
    }

    private void fillWorkersTable() {
        workersList.setAll(workerFacade.getWorkers());
    }

    private void createEventsTable() {
        TableColumn<EventDto, String> typeColumn = new TableColumn<>("Typ");
        typeColumn.setMinWidth(100);
        // PropertyValueFactory resolves the name to a property method or getter on EventDto, for
        // example typePl to typePlProperty() or getTypePl().
        typeColumn.setCellValueFactory(
                new PropertyValueFactory<>("typePl"));

        TableColumn<EventDto, String> occurredAtColumn = new TableColumn<>("Data");
        occurredAtColumn.setMinWidth(150);
        occurredAtColumn.setCellValueFactory(
                new PropertyValueFactory<>("dateTime"));

        TableColumn<EventDto, String> cardColumn = new TableColumn<>("Token");
        cardColumn.setMinWidth(100);
        cardColumn.setCellValueFactory(
                new PropertyValueFactory<>("token"));

        TableColumn<EventDto, String> noteColumn = new TableColumn<>("Uwagi");
        noteColumn.setMinWidth(100);
        noteColumn.setCellValueFactory(
                new PropertyValueFactory<>("note"));


        eventsTable.getColumns().addAll(typeColumn, occurredAtColumn, cardColumn, noteColumn);
        eventsTable.setItems(eventsList);
    }

    private void createWorkersTable() {
        TableColumn<WorkerDto, String> firstNameColumn = new TableColumn<>("Imię");
        firstNameColumn.setMinWidth(100);
        firstNameColumn.setCellValueFactory(
                new PropertyValueFactory<>("firstName"));

        TableColumn<WorkerDto, String> lastNameColumn = new TableColumn<>("Nazwisko");
        lastNameColumn.setMinWidth(100);
        lastNameColumn.setCellValueFactory(
                new PropertyValueFactory<>("lastName"));

        workersTable.getColumns().addAll(firstNameColumn, lastNameColumn);
        workersTable.setItems(workersList);
    }

    @FXML
    void onEditButtonClicked(ActionEvent actionEvent) {
        EventDto eventDto = eventsTable.getSelectionModel().getSelectedItem();
        if (isEventEditable(eventDto)) {
            showEditEventWindow(eventDto);
        }
    }

    @FXML
    void onAddButtonClicked(ActionEvent actionEvent) {
        showAddEventWindow();
    }

    /**
     * The loader's result is peeked with the new stage on success and logged on failure. The form
     * is put into edit mode before showAndWait, which blocks until the form closes; only then are
     * events reloaded.
     */
    private void showEditEventWindow(EventDto eventDto) {
        fxmlLoader.show("/ui/event_form.fxml", addButton.getScene().getWindow())
                .peek(stage -> {
                    eventFormUI.setEditingStage(eventDto);
                    stage.showAndWait();
                    WorkerDto workerDto = workersTable.getSelectionModel().getSelectedItem();
                    if (workerDto != null) {
                        reloadEventForWorker(workerDto);
                    }
                    else {
                        reloadAllEvents();
                    }
                }).peekLeft(logger::error);
    }

    /**
     * Uses the same picker range as fillEventsTable but asks for one worker's events by id. The
     * workers table is not refreshed.
     */
    private void reloadEventForWorker(WorkerDto workerDto) {
        eventsList.setAll(eventFacade.getWorkerEvents(workerDto.getId(), fromDate.getValue().atStartOfDay(),
                toDate.getValue().atTime(LocalTime.MAX)));
        eventsList.sort(Comparator.comparing(EventDto::getOccurredAt).reversed());
    }

    private void showAddEventWindow() {
            fxmlLoader.show("/ui/event_form.fxml", addButton.getScene().getWindow())
                    .peek(stage -> {
                        // Same sequence as editing, but the form is switched to adding mode first.
                        eventFormUI.setAddingStage();
                        stage.showAndWait();
                        WorkerDto workerDto = workersTable.getSelectionModel().getSelectedItem();
                        if (workerDto != null) {
                            reloadEventForWorker(workerDto);
                        }
                        else {
                            reloadAllEvents();
                        }
                    }).peekLeft(logger::error);
    }

    @FXML
    void onShowAllButtonClicked(ActionEvent actionEvent) {
        reloadAllEvents();
    }

    @FXML
    void onFromDateAction(ActionEvent actionEvent) {
        reloadEvents();
    }

    @FXML
    void onToDateAction(ActionEvent actionEvent) {
        reloadEvents();
    }

    /**
     * Unlike reloadAllEvents, this leaves the workers list and the edit button as they are.
     */
    private void reloadEvents() {
        WorkerDto workerDto;
        if ((workerDto = workersTable.getSelectionModel().getSelectedItem()) != null) {
            reloadEventForWorker(workerDto);
        }
        else {
            fillEventsTable(fromDate.getValue().atStartOfDay(), toDate.getValue().atTime(LocalTime.MAX));
        }
    }
}
