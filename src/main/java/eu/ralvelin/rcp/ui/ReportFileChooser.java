/*
 * Wraps a JavaFX FileChooser that offers PDF, CSV and XLS filters and remembers the outcome of the
 * last dialog: the picked file and the description of the selected filter. Callers read both
 * afterwards through Option getters. Each dialog call overwrites both values, and a cancelled
 * dialog leaves the file null, so getFile is then empty.
 */
package eu.ralvelin.rcp.ui;

import io.vavr.control.Option;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javafx.stage.FileChooser;
import javafx.stage.Window;

import org.springframework.stereotype.Component;

@Component
class ReportFileChooser {
    private File file;
    private String extension;

    void showSaveDialog(Window window) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Zapisz raport");
        fileChooser.getExtensionFilters().setAll(availableExtensions());

        file = fileChooser.showSaveDialog(window);
        // The filter description, not its pattern, is stored, so callers see PDF, CSV or XLS.
        extension = Option.of(fileChooser.getSelectedExtensionFilter()).map(FileChooser.ExtensionFilter::getDescription).getOrNull();
    }

    void showOpenDialog(Window window) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.getExtensionFilters().setAll(availableExtensions());

        file = fileChooser.showOpenDialog(window);
        extension = Option.of(fileChooser.getSelectedExtensionFilter()).map(FileChooser.ExtensionFilter::getDescription).getOrNull();
    }

    Option<File> getFile() {
        return Option.of(file);
    }


    Option<String> getExtension() {
        return Option.of(extension);
    }

    /**
     * The descriptions also serve as the format names callers read; a fresh list is built for each
     * dialog.
     */
    private List<FileChooser.ExtensionFilter> availableExtensions() {
        return Arrays.asList(
                new FileChooser.ExtensionFilter("PDF", "*.pdf"),
                new FileChooser.ExtensionFilter("CSV", "*.csv"),
                new FileChooser.ExtensionFilter("XLS", "*.xls")
        );
    }

}
