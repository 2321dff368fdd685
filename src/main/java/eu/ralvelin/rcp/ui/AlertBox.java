/*
 * Shows a modal message box with one Ok button and blocks the caller until it closes. The window
 * is undecorated, owned by ApplicationStatus.parentWindow, and styled with the light JMetro theme.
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

public class AlertBox {

    public static void display(String message) {
        Stage window = new Stage();

        Label label = new Label();
        label.setText(message);
        label.setWrapText(true);
        label.setTextAlignment(TextAlignment.CENTER);

        Button okButton = new Button("Ok");
        // As the default button, Ok also fires on Enter, so the box can be closed from the
        // keyboard.
        okButton.setDefaultButton(true);
        okButton.setOnAction(event -> window.close());

        StackPane pane = new StackPane();
        pane.setPadding(new Insets(50));
        pane.setMinSize(150,150);

        HBox buttonsLayout = new HBox(10);
        buttonsLayout.getChildren().addAll(okButton);
        buttonsLayout.setAlignment(Pos.CENTER);

        VBox layout = new VBox(10);
        layout.setSpacing(10);
        layout.getChildren().addAll(label, buttonsLayout);
        layout.setAlignment(Pos.CENTER);

        pane.getChildren().setAll(layout);
        Scene scene = new Scene(pane);

        // Style, modality and owner must all be set before the stage is first shown.
        window.initStyle(StageStyle.TRANSPARENT);
        window.initModality(Modality.WINDOW_MODAL);
        window.initOwner(ApplicationStatus.parentWindow);

        window.setScene(scene);
        new JMetro(Style.LIGHT).setScene(scene);
        // Blocks until Ok closes the window, so display returns only after the message is
        // dismissed; it must be called on the JavaFX thread.
        window.showAndWait();
    }
}
