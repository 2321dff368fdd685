/*
 * Backs the form for adding or editing a worker by first and last name. Callers choose a mode with
 * setStageCreate or setStageEdit before the user saves. editStage and workerId carry that mode
 * into onSaveButtonClicked, which creates or updates the worker through WorkerFacade and closes
 * the window on success. getWorkerId afterwards returns the saved worker's id, or empty in create
 * mode when nothing was saved.
 */
package eu.ralvelin.rcp.ui;

import eu.ralvelin.rcp.workers.WorkerFacade;
import eu.ralvelin.rcp.workers.dto.NewWorkerDto;

import io.vavr.control.Option;

import java.util.ResourceBundle;
import java.util.UUID;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WorkerFormUI {

    private static final Logger logger = LoggerFactory.getLogger(WorkerFormUI.class);

    /**
     * Becomes true only when setStageEdit finds the worker; otherwise saving creates a new worker.
     */
    private boolean editStage = false;

    private UUID workerId;

    @FXML
    private Button saveButton;

    @FXML
    private Button cancelButton;

    @FXML
    private TextField firstNameTextField;

    @FXML
    private TextField lastNameTextField;

    @FXML
    private Label errorLabel;

    @Autowired
    private WorkerFacade workerFacade;

    @FXML
    private ResourceBundle resources;

    public void setStageEdit(UUID workerId) {
        // The id is stored before the lookup, so when no worker is found it is kept while the form
        // falls back to create mode with the error label shown.
        this.workerId = workerId;
        workerFacade.findWorkerById(workerId).peek(workerDto -> {
            editStage = true;
            firstNameTextField.setText(workerDto.getFirstName());
            lastNameTextField.setText(workerDto.getLastName());
        }).onEmpty(() -> {
            editStage = false;
            errorLabel.setText(resources.getString("can_not_load_worker"));
            errorLabel.setVisible(true);
        });

    }

    @FXML
    void onCancelButtonClicked(final ActionEvent actionEvent) {
        closeWindow();
    }

    @FXML
    void onSaveButtonClicked(final ActionEvent actionEvent) {
        if (isValid(firstNameTextField.getText(), lastNameTextField.getText())) {

            if (editStage) {
                NewWorkerDto workerDto = new NewWorkerDto(firstNameTextField.getText(), lastNameTextField.getText());
                // A left result leaves the window open and shows the worker_exist message; a right
                // result stores the returned id and closes the window.
                workerFacade.updateWorker(workerId, workerDto).peek(uuid -> {
                    workerId = uuid;
                    closeWindow();
                }).peekLeft(error -> {
                    errorLabel.setText(resources.getString("worker_exist"));
                    errorLabel.setVisible(true);
                });

            } else {
                workerFacade.createWorker(firstNameTextField.getText(), lastNameTextField.getText()).peek(uuid -> {
                    workerId = uuid;
                    closeWindow();
                }).peekLeft(error -> {
                    errorLabel.setText(resources.getString("worker_exist"));
                    errorLabel.setVisible(true);
                });
            }
        } else {
            errorLabel.setText(resources.getString("name_can_not_be_empty"));
            errorLabel.setVisible(true);
        }
    }

    private boolean isValid(String firstName, String lastName) {
        // Only empty strings are rejected, so a name made only of spaces passes.
        return !firstName.isEmpty() && !lastName.isEmpty();
    }

    private void closeWindow() {
        // The stage is taken from saveButton's scene so that the window hosting this form is the
        // one closed.
        Stage stage = (Stage) saveButton.getScene().getWindow();
        stage.close();
    }

    public void setStageCreate() {
        editStage = false;
        workerId = null;
        firstNameTextField.setText("");
        lastNameTextField.setText("");
        errorLabel.setVisible(false);
    }

    public Option<UUID> getWorkerId() {
        // Option.of wraps null as an empty Option, which is what callers get before any successful
        // create.
        return Option.of(workerId);
    }
}
