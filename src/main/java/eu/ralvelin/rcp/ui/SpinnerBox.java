/*
 * Shows a window-modal stage holding a spinner of radius 50 above a caption. close shuts the stage
 * from the latest display call, so display must run first, and only the most recent window is
 * tracked.
 */
package eu.ralvelin.rcp.ui;

import com.jfoenix.controls.JFXSpinner;

import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.springframework.stereotype.Component;

@Component
public class SpinnerBox {

    private Stage window;

    public void display(String name) {
        window = new Stage();
        window.initModality(Modality.WINDOW_MODAL);
        window.setMinWidth(150);
        window.setMinHeight(150);
        Label label = new Label(name);
        VBox layout = new VBox();
        JFXSpinner spinner = new JFXSpinner();
        spinner.setRadius(50);
        layout.getChildren().addAll(spinner, label);
        Scene scene = new Scene(layout);
        window.setScene(scene);
        window.show();
    }

    public void close() {
        window.close();
    }
}
