/*
 * Generates one report file per checked worker for a date range. initialize loads workers from
 * WorkerFacade and shows their full names in a check list, and the generate button is enabled only
 * while something is checked. setData supplies the dates and the detailed flag. On generate,
 * checked names are mapped back to workers, a save dialog picks a directory and format, and
 * ReportFacade writes one report per worker covering all of that worker's cards.
 */
package eu.ralvelin.rcp.ui;

import eu.ralvelin.rcp.SpringFXMLLoader;
import eu.ralvelin.rcp.reports.ReportFacade;
import eu.ralvelin.rcp.reports.ReportFileType;
import eu.ralvelin.rcp.workers.WorkerFacade;
import eu.ralvelin.rcp.workers.dto.CardDto;
import eu.ralvelin.rcp.workers.dto.WorkerDto;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.stage.Stage;

import org.controlsfx.control.CheckListView;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MultiReportsUIController {

    @FXML
    private CheckListView<String> workersListView;

    @Autowired
    private WorkerFacade workerFacade;

    @Autowired
    private ReportFacade reportFacade;

    @Autowired
    private SpringFXMLLoader fxmlLoader;

    @FXML
    private DatePicker fromDatePicker;

    @FXML
    private DatePicker toDatePicker;

    @FXML
    private Button generateButton;

    @FXML
    private Button cancelButton;

    private final ObservableList<String> fullNames = FXCollections.observableArrayList();
    /**
     * Kept alongside fullNames so checked names can be mapped back to worker objects.
     */
    private List<WorkerDto> workers;

    @Autowired
    private ReportFileChooser reportFileChooser;

    /**
     * Passed unchanged to every report; it stays false unless setData sets it.
     */
    private Boolean detailedReport = false;

    public void initialize() {
        workers = workerFacade.getWorkers();
        fullNames.setAll(workers.stream().map(WorkerDto::getFullName).collect(Collectors.toList()));
        workersListView.setItems(fullNames);

        // Keeps generate enabled only while at least one name is checked.
        workersListView.getCheckModel().getCheckedItems().addListener((ListChangeListener<String>) listener -> {
            if(workersListView.getCheckModel().getCheckedItems().size() > 0)
                generateButton.setDisable(false);
            else
                generateButton.setDisable(true);
        });
    }

    /**
     * Needs the FXML fields injected, so it must be called after loading; both dates must be set
     * before generating, since generation reads the pickers directly.
     */
    public void setData(final LocalDate from, final LocalDate to, final Boolean detailedReport) {
        fromDatePicker.setValue(from);
        toDatePicker.setValue(to);
        this.detailedReport = detailedReport;
    }

    @FXML
    void onGenerateButtonClicked(ActionEvent actionEvent) {
        List<WorkerDto> selectedWorker = new ArrayList<>();
        // Maps each checked name to a worker with an equal full name found by findAny; when
        // several workers share a name, any one of them may be chosen.
        workersListView.getCheckModel().getCheckedItems().forEach(fullName -> {
            selectedWorker.add(workers.stream().filter(w -> {
                return fullName.equals(w.getFullName());
            }).findAny().get());
        });

        reportFileChooser.showSaveDialog(((Node) actionEvent.getTarget()).getScene().getWindow());
        if (reportFileChooser.getFile().isDefined()) {
            selectedWorker.forEach(workerDto -> {
                // Only the chosen file's directory is used. For a pick of /tmp/r.pdf under the PDF
                // filter, each worker's report is written to /tmp/FULLNAME.pdf, with the
                // lowercased filter description as the suffix.
                File fileToSave = new File(reportFileChooser.getFile().get().getParentFile().getAbsolutePath()
                        .concat(System.getProperty("file.separator"))
                        .concat(workerDto.getFullName())
                        .concat(".")
                        .concat(reportFileChooser.getExtension().get().toLowerCase()));

                UUID workerId = workerDto.getId();
                Set<UUID> cards = workerDto.getCards().stream().map(CardDto::getId).collect(Collectors.toSet());
                // The range runs from the start of the from-day to the start of the day after the
                // to-day, so the whole last day is covered. For example, 1 to 31 March becomes 1
                // March 00:00 to 1 April 00:00.
                LocalDateTime dateFrom = fromDatePicker.getValue().atStartOfDay();
                LocalDateTime dateTo = toDatePicker.getValue().atStartOfDay().plusDays(1);
                // The filter description (PDF, CSV or XLS) is turned into ReportFileType by enum
                // name, so the descriptions and the enum constants must match.
                reportFacade.generateReportManyCard(workerId, ReportFileType.valueOf(reportFileChooser.getExtension().get()), fileToSave, cards, dateFrom, dateTo, detailedReport);
            });
        }
    }

    @FXML
    void onCancelButtonClicked(ActionEvent actionEvent) {
        Stage stage = (Stage) workersListView.getScene().getWindow();
        stage.close();
    }

    @FXML
    void onSelectAllClicked(ActionEvent actionEvent) {
        workersListView.getCheckModel().checkAll();
        // Uses checked indices; with an empty list nothing gets checked and the button stays
        // disabled.
        if(workersListView.getCheckModel().getCheckedIndices().size() > 0)
            generateButton.setDisable(false);
        else
            generateButton.setDisable(true);
    }
}
