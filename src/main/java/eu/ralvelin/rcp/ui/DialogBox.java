/*
 * Shows a modal yes/no dialog whose buttons run caller-supplied actions and then close it,
 * blocking the caller until then. Yes runs the Runnable given to display; no runs the one set
 * through setNoAction, which must happen before display. The window is undecorated, owned by
 * ApplicationStatus.parentWindow, and uses the light JMetro theme.
 */
package eu.ralvelin.rcp.ui;

import eu.ralvelin.rcp.ApplicationStatus;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import jfxtras.styles.jmetro.JMetro;
import jfxtras.styles.jmetro.Style;

public class DialogBox {

    /**
     * A no-op by default, so without setNoAction the no button only closes the window.
     */
    private Runnable noAction = () -> {};

    public DialogBox() {

    }

    public void display(String message, Runnable confirmAction) {
        Stage window = new Stage();

        Label label = new Label();
        label.setText(message);
        label.setWrapText(true);
        label.setTextAlignment(TextAlignment.CENTER);

        Button yesButton = new Button("Tak");

        yesButton.setDefaultButton(true);

        yesButton.setOnAction(event -> {
            // The action runs while display is still blocked in showAndWait, before the window
            // closes.
            confirmAction.run();
            window.close();
        });

        Button noButton = new Button("Nie");
        // Escape presses no, and Enter presses yes as the default button.
        noButton.setCancelButton(true);
        noButton.setOnAction(event -> {
            noAction.run();
            window.close();
        });


        StackPane pane = new StackPane();
        pane.setPadding(new Insets(50));
        pane.setMinSize(250,250);

        HBox buttonsLayout = new HBox(10);
        buttonsLayout.getChildren().addAll(noButton, yesButton);
        buttonsLayout.setAlignment(Pos.CENTER);

        VBox layout = new VBox(10);
        layout.setSpacing(10);
        layout.getChildren().addAll(label, buttonsLayout);
        layout.setAlignment(Pos.CENTER);

        pane.getChildren().setAll(layout);
        Scene scene = new Scene(pane);

        window.initStyle(StageStyle.TRANSPARENT);
        window.initModality(Modality.WINDOW_MODAL);
        window.initOwner(ApplicationStatus.parentWindow);

        window.setScene(scene);
        new JMetro(Style.LIGHT).setScene(scene);
        window.showAndWait();
    }

    public void setNoAction(Runnable noAction) {
        this.noAction = noAction;
    }
}
