/*
 * Asks a yes/no question in a modal window, blocks until it closes, and returns true only if yes
 * was pressed. The handlers write the static field answer, which is read after showAndWait
 * returns. The window is undecorated, owned by ApplicationStatus.parentWindow, and uses the light
 * JMetro theme.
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
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import jfxtras.styles.jmetro.JMetro;
import jfxtras.styles.jmetro.Style;

public class ConfirmBox {

    /**
     * Not reset at the start of display, so a window closed without a button keeps the previous
     * call's answer, false at first.
     */
    static boolean answer;

    public static boolean display(String message) {
        Stage window = new Stage();

        Label label = new Label();
        label.setText(message);

        Button yesButton = new Button("Tak");
        Button noButton = new Button("Nie");

        // No is both cancel and default button, so Escape and Enter both answer no.
        noButton.setCancelButton(true);
        noButton.setDefaultButton(true);

        yesButton.setOnAction(event -> {
            answer = true;
            window.close();
        });
        noButton.setOnAction(event -> {
            answer = false;
            window.close();
        });

        StackPane pane = new StackPane();
        pane.setPadding(new Insets(50));
        pane.setMinSize(150,150);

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

        return answer;
    }
}
