/*
 * Controller for a dialog where the user picks a worker and a card, then saves or cancels. The
 * owner calls fillChoiceBoxes before showing the window and, after it closes, reads saved,
 * getSelectedWorker and getSelectedCard. Selections are plain strings, worker full names and card
 * tokens, which the caller maps back to records itself.
 */
package eu.ralvelin.rcp.ui;

import eu.ralvelin.rcp.workers.WorkerFacade;
import eu.ralvelin.rcp.workers.dto.CardDto;
import eu.ralvelin.rcp.workers.dto.WorkerDto;

import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.stage.Stage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CardAssignmentUI {

    @FXML private Button saveButton;
    @FXML private Button cancelButton;
    @FXML private ChoiceBox<String> workerChoiceBox;
    @FXML private ChoiceBox<String> cardChoiceBox;

    private ObservableList<String> workerList = FXCollections.observableArrayList();
    private ObservableList<String> cardList = FXCollections.observableArrayList();
    /**
     * Only the two buttons change this; it starts true, and if the window is closed another way,
     * saved returns whatever was set last.
     */
    private boolean saved = true;

    @Autowired
    private WorkerFacade workerFacade;

    public CardAssignmentUI() {
    }

    public void initialize() {

    }

    public void fillChoiceBoxes(List<WorkerDto> workerList, List<CardDto> cardList) {
        this.workerList.setAll(workerList.stream().map(WorkerDto::getFullName).collect(Collectors.toList()));
        this.cardList.setAll(cardList.stream().map(CardDto::getToken).collect(Collectors.toList()));
        workerChoiceBox.setItems(this.workerList);
        cardChoiceBox.setItems(this.cardList);
        // A sole card is preselected; with more cards, and always for workers, the user must
        // choose.
        if(cardList.size() == 1) {
            cardChoiceBox.setValue(this.cardList.get(0));
        }
    }

    public String getSelectedWorker() {
        return workerChoiceBox.getValue();
    }

    public String getSelectedCard() {
        return cardChoiceBox.getValue();
    }

    @FXML
    void onCancelButtonClicked(ActionEvent actionEvent) {
        saved = false;
        closeWindow();
    }

    void closeWindow() {
        // The stage is found through a control's scene, so this works only while the form is
        // shown.
        Stage stage = (Stage) workerChoiceBox.getScene().getWindow();
        stage.close();
    }

    @FXML
    void onSaveButtonClicked(ActionEvent actionEvent) {
        saved = true;
        closeWindow();
    }

    boolean saved() {
        return saved;
    }

}
