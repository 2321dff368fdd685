/*
 * Opens a file-open dialog and keeps its result in a field, so getFile can return it later; a
 * cancelled dialog clears it to empty.
 */
package eu.ralvelin.rcp.ui;

import io.vavr.control.Option;

import java.io.File;

import javafx.stage.FileChooser;
import javafx.stage.Window;

import org.springframework.stereotype.Component;

@Component
class DatabaseChooser {
    private File file;

    Option<File> showOpenDialog(Window window) {
        FileChooser fileChooser = new FileChooser();

        file = fileChooser.showOpenDialog(window);
        return Option.of(file);
    }

    Option<File> getFile() {
        return Option.of(file);
    }
}
