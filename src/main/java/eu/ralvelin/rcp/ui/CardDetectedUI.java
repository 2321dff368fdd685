/*
 * Controller for the dialog shown when a card token is detected, offering to store the card alone,
 * create a new worker for it, or link it to an existing worker. setCard must be called first,
 * since the handlers read the token back from cardLabel. The worker actions open a child form
 * through SpringFXMLLoader, wait for it, then read the result from the shared WorkerFormUI or
 * CardAssignmentUI controller and call WorkerFacade; each handler ends by closing this window.
 */
package eu.ralvelin.rcp.ui;

import eu.ralvelin.rcp.SpringFXMLLoader;
import eu.ralvelin.rcp.workers.WorkerFacade;
import eu.ralvelin.rcp.workers.dto.CardDto;

import java.util.Arrays;
import java.util.UUID;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Stage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CardDetectedUI {

    @FXML private Label cardLabel;
    @FXML private Button addWorkerButton;
    @FXML private Button connectCardButton;
    @FXML private Button addOnlyCardButton;
    @FXML private Button cancelButton;

    @Autowired
    private SpringFXMLLoader fxmlLoader;

    @Autowired
    private WorkerFacade workerFacade;

    @Autowired
    private WorkerFormUI workerFormUI;

    @Autowired
    private CardAssignmentUI cardAssignmentUI;

    public CardDetectedUI() {

    }

    public void setCard(String token) {
        cardLabel.setText(token);

        // Storing the card alone is enabled only while no card with this token exists yet.
        workerFacade.getCard(token)
                .peek(cardDto -> addOnlyCardButton.setDisable(true))
                .onEmpty(() -> addOnlyCardButton.setDisable(false));
    }

    @FXML
    void onAddOnlyCardButtonClicked(ActionEvent event) {
        workerFacade.createCard(cardLabel.getText());
        closeWindow();
    }

    @FXML
    void onAddWorkerButtonClicked(ActionEvent event) {
        fxmlLoader.show("/ui/worker_form.fxml", cardLabel.getScene().getWindow())
                .peek(s -> {
                    workerFormUI.setStageCreate();
                    s.showAndWait();
                });
        // Read after the worker form closes; only when it produced a worker id is the card fetched
        // or created and assigned.
        workerFormUI.getWorkerId().peek(workerId -> {
                    UUID cardId = getOrCreateCard().getId();
                    workerFacade.assignCardToWorker(cardId, workerId);
                });

        closeWindow();
    }

    @FXML
    void onCancelButtonClicked(ActionEvent event) {
        closeWindow();
    }

    @FXML
    void onConnectCardButtonClicked(ActionEvent event) {
        fxmlLoader.show("/ui/card_assignment.fxml", cardLabel.getScene().getWindow())
                .peek(stage -> {
                    // The card list holds only this card, so CardAssignmentUI preselects it; the
                    // card is created here if it was new.
                    cardAssignmentUI.fillChoiceBoxes(
                            workerFacade.getWorkers(),
                            Arrays.asList(getOrCreateCard()));
                    stage.showAndWait();
                    if (!cardAssignmentUI.saved()) {
                        return;
                    }

                    // The worker is matched back by full name; with no match, nothing is assigned.
                    workerFacade.getWorkers().stream()
                            .filter(w -> w.getFullName().equals(cardAssignmentUI.getSelectedWorker()))
                            .findAny()
                            .ifPresent(workerDto -> workerFacade
                                    .getCard(cardLabel.getText())
                                    .peek(cardDto -> {
                                        workerFacade.assignCardToWorker(cardDto.getId(), workerDto.getId());
                                    }));
                });
        closeWindow();
    }

    /**
     * Looks the card up by the label's token and, if absent, creates it and loads it by the
     * returned id; both get calls assume these steps succeed.
     */
    private CardDto getOrCreateCard() {
        return workerFacade.getCard(cardLabel.getText())
                .getOrElse(() ->
                        workerFacade.createCard(cardLabel.getText())
                                .map(uuid -> workerFacade.getCard(uuid).get())
                                .get());
    }

    private void closeWindow() {
        Stage stage = (Stage) cardLabel.getScene().getWindow();
        stage.close();
    }
}
