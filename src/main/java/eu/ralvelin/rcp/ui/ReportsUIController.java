/*
 * Drives a JavaFX reports screen where the user picks a worker, then one of that worker's card
 * tokens, and a date range, and a table lists that card's activities in the range. The `workers`
 * cache from `WorkerFacade` maps the chosen full name back to a `WorkerDto`. Its cards fill the
 * token list, and choosing a token or date reloads the table through `EventFacade`. The generate
 * button writes a one-card report through `ReportFacade` to a file picked in a save dialog.
 * Another button opens a window for several reports, passing the same dates and entire-report
 * flag.
 */
package eu.ralvelin.rcp.ui;

import eu.ralvelin.rcp.SpringFXMLLoader;
import eu.ralvelin.rcp.events.EventFacade;
import eu.ralvelin.rcp.reports.Activity;
import eu.ralvelin.rcp.reports.ReportFacade;
import eu.ralvelin.rcp.reports.ReportFileType;
import eu.ralvelin.rcp.workers.WorkerFacade;
import eu.ralvelin.rcp.workers.dto.CardDto;
import eu.ralvelin.rcp.workers.dto.WorkerDto;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.paint.Color;
import javafx.stage.Window;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean that also serves as the FXML controller, so UI controls and service facades are
 * injected into the same instance.
 */
@Component
public class ReportsUIController {

    private static final Logger logger = LoggerFactory.getLogger(ReportsUIController.class);

    @FXML private CheckBox entireReportCheckbox;
    @FXML private CheckBox summaryReportCheckbox;
    @FXML private TableView<Activity> reportsTable;
    @FXML private Button generateButton;
    @FXML private Button generateMultiButton;
    @FXML private DatePicker datePickerFrom;
    @FXML private DatePicker datePickerTo;
    @FXML private ChoiceBox<String> tokensChoice;
    @FXML private ChoiceBox<String> workersChoice;

    /**
     * Kept as one instance for the table's lifetime; updates go through `clear` or `setAll`, so
     * the table's binding to this list stays valid.
     */
    private ObservableList<Activity> activities = FXCollections.observableArrayList();
    private ObservableList<String> workersFullName = FXCollections.observableArrayList();
    private ObservableList<String> tokens = FXCollections.observableArrayList();

    /**
     * Cache of the last worker fetch, searched by full name. If two workers share a full name,
     * `findAny` may return either one.
     */
    private List<WorkerDto> workers = new ArrayList<>();

    @Autowired private ReportFacade reportFacade;
    @Autowired private WorkerFacade workerFacade;
    @Autowired private EventFacade eventFacade;
    @Autowired private ReportFileChooser fileChooser;
    @Autowired private SpringFXMLLoader fxmlLoader;
    @Autowired private MultiReportsUIController multiReportsUIController;

    @FXML
    private ResourceBundle resources;

    public void initialize() {
        createTableView();
        reload();
        setDatePickers();

        workersChoice.setOnAction(event -> fillTokensChoiceBox());
        tokensChoice.setOnAction(event -> fillReportsTable());
        datePickerFrom.setOnAction(event -> fillReportsTable());
        datePickerTo.setOnAction(event -> fillReportsTable());
    }

    /**
     * Refetches workers and empties the token list and the table. Generate stays disabled until a
     * worker with at least one card is chosen.
     */
    void reload() {
        fillWorkerChoiceBox();
        activities.clear();
        generateButton.setDisable(true);
    }

    private void setDatePickers() {
        // The default range is the current calendar month, for example the 1st to the 28th in
        // February of a non-leap year.
        datePickerFrom.setValue(LocalDate.now().with(TemporalAdjusters.firstDayOfMonth()));
        datePickerTo.setValue(LocalDate.now().with(TemporalAdjusters.lastDayOfMonth()));
    }

    private void createTableView() {
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

        // Headers come from the resource bundle. `PropertyValueFactory` reads each value through
        // the matching getter, here `getType()`.
        TableColumn<Activity, String> typeColumn = new TableColumn(resources.getString("type"));
        typeColumn.setMinWidth(150);
        typeColumn.setCellValueFactory(new PropertyValueFactory<>("type"));

        TableColumn<Activity, LocalDateTime> fromColumn = new TableColumn(resources.getString("from"));
        fromColumn.setMinWidth(150);
        fromColumn.setCellValueFactory(new PropertyValueFactory<>("from"));
        // Cells are reused as the table scrolls, so empty or null rows must clear their text
        // explicitly, or stale timestamps would remain.
        fromColumn.setCellFactory(column -> new TableCell<Activity, LocalDateTime>() {
            @Override
            protected void updateItem(LocalDateTime item, boolean empty) {
                super.updateItem(item, empty);

                if (item != null && !empty) {
                    setText(dateTimeFormatter.format(item));
                    setTextFill(Color.BLACK);
                    setStyle("");
                } else {
                    setText(null);
                    setStyle("");
                }
            }
        });

        TableColumn<Activity, LocalDateTime> toColumn = new TableColumn(resources.getString("to"));
        toColumn.setMinWidth(150);
        toColumn.setCellValueFactory(new PropertyValueFactory<>("to"));
        toColumn.setCellFactory(column -> new TableCell<Activity, LocalDateTime>() {
            @Override
            protected void updateItem(LocalDateTime item, boolean empty) {
                super.updateItem(item, empty);

                if (item != null && !empty) {
                    setText(dateTimeFormatter.format(item));
                    setTextFill(Color.BLACK);
                    setStyle("");
                } else {
                    setText(null);
                    setStyle("");
                }
            }
        });

        TableColumn<Activity, Duration> sumColumn = new TableColumn(resources.getString("time"));
        sumColumn.setMinWidth(50);
        sumColumn.setCellValueFactory(new PropertyValueFactory<>("time"));
        sumColumn.setCellFactory(column -> new TableCell<Activity, Duration>() {
            @Override
            protected void updateItem(Duration item, boolean empty) {
                super.updateItem(item, empty);

                if (item != null && !empty) {
                    // With no day field in the pattern, `formatDuration` folds days into hours, so
                    // 26 hours 30 minutes shows as 26:30:00 rather than wrapping.
                    setText(DurationFormatUtils.formatDuration(item.toMillis(), "HH:mm:ss"));
                    setTextFill(Color.BLACK);
                    setStyle("");
                } else {
                    setText(null);
                    setStyle("");
                }
            }
        });

        TableColumn<Activity, String> noteColumn = new TableColumn(resources.getString("notes"));
        noteColumn.setMinWidth(60);
        noteColumn.setCellValueFactory(new PropertyValueFactory<>("note"));

        reportsTable.getColumns().addAll(typeColumn, fromColumn, toColumn, sumColumn, noteColumn);
    }

    private void fillWorkerChoiceBox() {
        workers.clear();
        tokens.clear();

        workers.addAll(workerFacade.getWorkers());

        // Sorted by last name, but full names are displayed. Those names are the keys that later
        // lookups match against `workers`.
        workersFullName.setAll(workers.stream()
                .sorted(Comparator.comparing(WorkerDto::getLastName))
                .map(WorkerDto::getFullName)
                .collect(Collectors.toList()));
        workersChoice.setItems(workersFullName);
    }

    private void fillTokensChoiceBox() {
        // If no cached worker matches the chosen name, nothing changes. Otherwise the worker's
        // card tokens replace the list and the first token is preselected.
        workers.stream()
                .filter(w -> w.getFullName().equals(workersChoice.getValue()))
                .findAny()
                .ifPresent(workerDto -> {
                    tokens.setAll(workerDto.getCards().stream()
                            .map(CardDto::getToken)
                            .collect(Collectors.toList()));
                    tokensChoice.setItems(tokens);
                    tokensChoice.setDisable(false);

                    // A worker with no cards leaves the token box empty, and generating stays
                    // impossible.
                    if (tokens.size() > 0) {
                        tokensChoice.setValue(tokens.get(0));
                        generateButton.setDisable(false);
                    } else {
                        generateButton.setDisable(true);
                    }
                });
    }

    private void fillReportsTable() {
        String token = tokensChoice.getValue();

        // With no token chosen, the table keeps whatever it last showed.
        if (token != null) {
            // the end date is inclusive, so the range runs up to the start of the following day
            workerFacade.getCardId(tokensChoice.getValue()).peek(cardId -> {
                // If no card id is found for the token, `activities` keeps its previous rows. A
                // range of the 1st to the 31st queries from the 1st at 00:00 up to the next
                // month's 1st at 00:00.
                activities.setAll(eventFacade.getActivitiesFor(cardId,
                        datePickerFrom.getValue().atStartOfDay(),
                        datePickerTo.getValue().atStartOfDay().plusDays(1)));
            });

            reportsTable.setItems(activities);
        }
    }


    @FXML
    void onGenerateButtonClicked(ActionEvent actionEvent) throws IOException {

        // The dialog stores the chosen file inside `fileChooser`; cancelling leaves `getFile`
        // empty, so nothing is generated.
        fileChooser.showSaveDialog(getWindow(actionEvent));

        if (fileChooser.getFile().isDefined()) {
            workerFacade.getCardId(tokensChoice.getValue())
                    .peek(cardId -> {
                        // The worker id is looked up by the selected full name, so a worker
                        // selection must match a cached worker. The chosen extension must equal a
                        // `ReportFileType` constant name for `valueOf` to succeed. The end bound
                        // is 23:59:59.999999999 on the last day, which covers the same day the
                        // table covers with its next-midnight bound. Failures are only logged,
                        // with no message to the user.
                        reportFacade.generateReportOneCard(
                                workers.stream()
                                        .filter(w -> w.getFullName().equals(workersChoice.getValue()))
                                        .findAny().get().getId(),
                                ReportFileType.valueOf(fileChooser.getExtension().get()),
                                fileChooser.getFile().get(),
                                cardId,
                                datePickerFrom.getValue().atStartOfDay(),
                                datePickerTo.getValue().atTime(LocalTime.MAX),
                                entireReportCheckbox.isSelected())
                                .peek(reportFile -> logger.info("Report was generated: " + reportFile.getFile().getAbsolutePath()))
                                .peekLeft(generatorError -> logger.error(generatorError.name()));
                    });
        }
    }

    private Window getWindow(ActionEvent actionEvent) {
        // The event target is assumed to be a `Node` attached to a scene, which holds for the
        // buttons wired to these handlers.
        return ((Node) actionEvent.getTarget()).getScene().getWindow();
    }

    @FXML
    void onGenerateMultiButtonClicked(ActionEvent actionEvent) {
        // The multi-report window is owned by this screen's window. `setData` runs before
        // `showAndWait`, so the other controller sees the current dates and flag when the window
        // appears. `showAndWait` blocks until that window closes. A load failure is only logged.
        fxmlLoader.show("/ui/multi_reports_window.fxml", generateButton.getScene().getWindow())
                .peek(stage -> {
                    multiReportsUIController.setData(
                            datePickerFrom.getValue(),
                            datePickerTo.getValue(),
                            entireReportCheckbox.isSelected());
                    stage.showAndWait();
                })
                .peekLeft(logger::error);
    }

    @FXML
    void onEntireReportChecked(ActionEvent actionEvent) {
        // The two report checkboxes exclude each other, though both may be left unchecked. Only
        // the entire-report flag reaches report generation.
        summaryReportCheckbox.setSelected(false);
    }

    @FXML
    void onSummaryReportChecked(ActionEvent actionEvent) {
        entireReportCheckbox.setSelected(false);
    }

}
