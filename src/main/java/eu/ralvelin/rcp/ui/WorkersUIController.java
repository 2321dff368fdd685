/*
 * Drives a JavaFX screen with a workers table and a cards table, both bound once in initialize to
 * observable lists that later actions refill through WorkerFacade. Mouse presses on either table
 * recompute which buttons are enabled. A double-click on a worker narrows the cards table to that
 * worker's cards. reload restores all active cards and all workers and disables the buttons that
 * depend on a selection. Connect, disconnect and delete call the facade and then refill the lists,
 * while add and edit open a modal form and reload when it closes.
 */
package eu.ralvelin.rcp.ui;

import eu.ralvelin.rcp.SpringFXMLLoader;
import eu.ralvelin.rcp.workers.WorkerFacade;
import eu.ralvelin.rcp.workers.dto.CardDto;
import eu.ralvelin.rcp.workers.dto.WorkerDto;

import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WorkersUIController {

    private static final Logger logger = LoggerFactory.getLogger(WorkersUIController.class);
    @FXML
    private Button deleteWorkerButton;

    @FXML
    private TableView<WorkerDto> workersTable;

    @FXML
    private TableView<CardDto> cardsTable;

    @FXML
    private Button connectCardButton;

    @FXML
    private Button disconnectCardButton;

    @FXML
    private Button addWorkerButton;

    @FXML
    private Button editWorkerButton;

    @FXML
    private Button showAllButton;

    /**
     * Backing lists of the two tables; setAll replaces their contents in place, so the tables,
     * bound to these same instances, redraw without being rebound.
     */
    private ObservableList<WorkerDto> workersList = FXCollections.observableArrayList();
    private ObservableList<CardDto> cardsList = FXCollections.observableArrayList();

    @Autowired
    private WorkerFacade workerFacade;

    @Autowired
    private SpringFXMLLoader fxmlLoader;

    @Autowired
    private WorkerFormUI workerFormUI;

    /**
     * Injected by the FXML loader; it supplies the column headings, so it must be set before
     * initialize builds the columns.
     */
    @FXML
    private ResourceBundle resources;

    /**
     * The tables get their columns and lists before reload fills them, and reload also sets the
     * initial disabled state of the buttons.
     */
    public void initialize() {
        createWorkersTable();
        createCardsTable();
        reload();
        workersTable.setOnMousePressed((MouseEvent event) -> {
            // Only a primary-button double-click with a worker selected narrows the cards table;
            // any press still re-evaluates the buttons below.
            if (event.isPrimaryButtonDown() && event.getClickCount() == 2) {
                WorkerDto workerSelected = workersTable.getSelectionModel().getSelectedItem();
                if (workerSelected != null) {
                    cardsList.setAll(workerFacade.getWorkerCards(workerSelected.getId()));
                }
            }
            checkSelectedWorkerAndCard();
            checkSelectedWorker();
        });
        // Pressing a card re-evaluates only connect and disconnect, not edit or delete.
        cardsTable.setOnMousePressed(event -> checkSelectedWorkerAndCard());
    }

    /**
     * Edit and delete are enabled exactly when a worker is selected.
     */
    private void checkSelectedWorker() {
        WorkerDto workerSelected = workersTable.getSelectionModel().getSelectedItem();
        if (workerSelected != null) {
            editWorkerButton.setDisable(false);
            deleteWorkerButton.setDisable(false);
        } else {
            editWorkerButton.setDisable(true);
            deleteWorkerButton.setDisable(true);
        }
    }

    private void disableConnectingButtons() {
        connectCardButton.setDisable(true);
        disconnectCardButton.setDisable(true);
    }

    /**
     * When either table has no selection, connect and disconnect keep whatever state they had.
     * Example: for worker id W, a card whose workerId is W enables only disconnect. A card with a
     * null workerId enables only connect, and a card owned by another worker disables both.
     */
    private void checkSelectedWorkerAndCard() {
        WorkerDto workerSelected = workersTable.getSelectionModel().getSelectedItem();
        CardDto cardSelected = cardsTable.getSelectionModel().getSelectedItem();
        if (workerSelected != null && cardSelected != null) {
            if (workerSelected.getId().equals(cardSelected.getWorkerId())) {
                connectCardButton.setDisable(true);
                disconnectCardButton.setDisable(false);
            } else if (cardSelected.getWorkerId() == null) {
                connectCardButton.setDisable(false);
                disconnectCardButton.setDisable(true);
            } else {
                disableConnectingButtons();
            }
        }
    }

    /**
     * Shows all active cards (the facade's getCards drops inactive ones) and all workers, which
     * clears any per-worker narrowing. Cards are ordered by their worker value, then by token;
     * unassigned cards carry an empty worker name from Card.toDto.
     */
    void reload() {
        cardsList.setAll(workerFacade.getCards());
        cardsList.sort((o1, o2) -> {
            int workerCompare = o1.getWorker().compareTo(o2.getWorker());
            if (workerCompare != 0) {
                return workerCompare;
            }
            return o1.getToken().compareTo(o2.getToken());
        });
        workersList.setAll(workerFacade.getWorkers());
        disableConnectingButtons();
        editWorkerButton.setDisable(true);
        deleteWorkerButton.setDisable(true);
    }

    private void createCardsTable() {
        // Headings come from resource keys; the value factories read the token and worker
        // properties of each CardDto by name.
        TableColumn<CardDto, String> tokenColumn = new TableColumn<>(resources.getString("card"));
        tokenColumn.setMinWidth(100);
        tokenColumn.setCellValueFactory(
            new PropertyValueFactory<>("token"));

        TableColumn<CardDto, String> workerColumn = new TableColumn<>(resources.getString("worker"));
        workerColumn.setMinWidth(100);
        workerColumn.setCellValueFactory(
            new PropertyValueFactory<>("worker"));

        cardsTable.getColumns()
            .addAll(tokenColumn, workerColumn);
        cardsTable.setItems(cardsList);


    }

    private void createWorkersTable() {
        // Same pattern as the cards table, reading the firstName and lastName properties of each
        // WorkerDto.
        TableColumn<WorkerDto, String> firstNameColumn = new TableColumn<>(resources.getString("first_name"));
        firstNameColumn.setMinWidth(100);
        firstNameColumn.setCellValueFactory(
            new PropertyValueFactory<>("firstName"));

        TableColumn<WorkerDto, String> lastNameColumn = new TableColumn<>(resources.getString("last_name"));
        lastNameColumn.setMinWidth(100);
        lastNameColumn.setCellValueFactory(
            new PropertyValueFactory<>("lastName"));


        workersTable.getColumns()
            .addAll(firstNameColumn, lastNameColumn);
        workersTable.setItems(workersList);
    }

    @FXML
    void onConnectCardButton(ActionEvent actionEvent) {
        WorkerDto selectedWorker = workersTable.getSelectionModel().getSelectedItem();
        CardDto selectedCard = cardsTable.getSelectionModel().getSelectedItem();
        // After the call, the cards table is narrowed to the selected worker's cards; the facade
        // ignores the request if the card already has a worker, and the buttons are not
        // re-evaluated here.
        if (selectedWorker != null && selectedCard != null) {
            workerFacade.assignCardToWorker(selectedCard.getId(), selectedWorker.getId());
            cardsList.setAll(workerFacade.getWorkerCards(selectedWorker.getId()));
        }
    }

    @FXML
    void onDisconnectCardButton(ActionEvent actionEvent) {
        WorkerDto selectedWorker = workersTable.getSelectionModel().getSelectedItem();
        CardDto selectedCard = cardsTable.getSelectionModel().getSelectedItem();
        // The facade detaches only when the card belongs to this worker; afterwards the table
        // again shows just that worker's cards.
        if (selectedWorker != null && selectedCard != null) {
            workerFacade.deleteAssignmentCardToWorker(selectedCard.getId(), selectedWorker.getId());
            cardsList.setAll(workerFacade.getWorkerCards(selectedWorker.getId()));
        }
    }

    @FXML
    void onAddWorkerButtonClicked(ActionEvent actionEvent) {
        // On success the form is switched to create mode, then showAndWait blocks until the dialog
        // closes, so reload sees the new worker; the error side is only logged.
        fxmlLoader.show("/ui/worker_form.fxml", workersTable.getScene().getWindow())
            .peek(stage -> {
                workerFormUI.setStageCreate();
                stage.showAndWait();
                reload();
            }).peekLeft(logger::error);
    }

    @FXML
    void onEditWorkerButtonClicked(ActionEvent actionEvent) {
        fxmlLoader.show("/ui/worker_form.fxml", workersTable.getScene().getWindow())
            .peek(stage -> {
                WorkerDto selectedWorker = workersTable.getSelectionModel().getSelectedItem();
                // With no worker selected, the loaded stage is never shown and nothing is
                // reloaded.
                if (selectedWorker != null) {
                    workerFormUI.setStageEdit(selectedWorker.getId());
                    stage.showAndWait();
                    reload();
                }
            }).peekLeft(logger::error);
    }

    @FXML
    void onShowAllButton(ActionEvent actionEvent) {
        reload();
        editWorkerButton.setDisable(true);
        deleteWorkerButton.setDisable(true);
    }

    @FXML
    void onDeleteWorkerButton(ActionEvent actionEvent) {
        WorkerDto selectedWorker = workersTable.getSelectionModel().getSelectedItem();
        if (selectedWorker != null) {
            // Every card assignment is removed before the worker is deleted, so no card keeps a
            // link to the removed worker.
            workerFacade.getWorkerCards(selectedWorker.getId()).forEach(card -> workerFacade.deleteAssignmentCardToWorker(card.getId(), selectedWorker.getId()));
            workerFacade.deleteWorker(selectedWorker.getId());
            reload();
        }
    }
}
