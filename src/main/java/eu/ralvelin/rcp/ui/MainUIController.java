/*
 * Drives the main window: it loads four sub-views once at startup, swaps them into the center of a
 * border layout when the navigation buttons are clicked, highlights the active button and asks the
 * matching controller to reload. It also connects or disconnects the device through DeviceFacade,
 * fetches events from it and reports how many arrived. Hover tooltips are built from the
 * connection state and from stored preferences. Public methods let other beans enable, disable,
 * recolor and relabel the connect and fetch buttons.
 */
package eu.ralvelin.rcp.ui;

import eu.ralvelin.rcp.RcpApplication;
import eu.ralvelin.rcp.SpringFXMLLoader;
import eu.ralvelin.rcp.events.EventFacade;
import eu.ralvelin.rcp.infrastructure.device.DeviceFacade;

import java.io.IOException;
import java.util.prefs.Preferences;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class MainUIController {

    @FXML
    private Button workerButton;

    @FXML
    private Button settingsButton;

    @FXML
    private Button connectButton;

    @FXML
    private Button eventsButton;

    @FXML
    private Button reportsButton;

    @FXML
    private Button fetchEventsButton;

    @FXML
    private BorderPane mainLayout;

    @FXML
    private StackPane fetchEventsStackPane;

    @FXML
    private StackPane connectStackPane;

    @Autowired
    private SettingsUIController settingsUIController;

    @Autowired
    private WorkersUIController workersUIController;

    @Autowired
    private EventsUIController eventsUIController;

    @Autowired
    private ReportsUIController reportsUIController;

    @Autowired
    private SpringFXMLLoader fxmlLoader;

    @Autowired
    private DeviceFacade deviceFacade;

    @Autowired
    private Environment environment;

    @Autowired
    private EventFacade eventFacade;

    @Autowired
    private RcpApplication rcpApplication;

    /**
     * User preference node keyed by RcpApplication's package; here it is read only for the last
     * synchronisation time shown in the events tooltip.
     */
    private Preferences prefs = Preferences.userNodeForPackage(RcpApplication.class);

    /**
     * Root nodes of the four sub-views, loaded once in initialize and reused on every navigation
     * click, so each view keeps its state between switches.
     */
    private Parent workersWindow;
    private Parent eventsWindow;
    private Parent reportsWindow;
    private Parent settingsWindow;

    /**
     * Called after FXML injection. If any load throws IOException, the trace is printed and the
     * fields not yet assigned stay null. The workers view is shown first, and fetching starts
     * disabled while connecting is enabled.
     */
    public void initialize() {
        try {
            workersWindow = fxmlLoader.load("/ui/workers_window.fxml");
            eventsWindow = fxmlLoader.load("/ui/events_window.fxml");
            reportsWindow = fxmlLoader.load("/ui/reports_window.fxml");
            settingsWindow = fxmlLoader.load("/ui/settings_window.fxml");
        } catch (IOException e) {
            e.printStackTrace();
        }


        mainLayout.setCenter(workersWindow);
        setActiveButton(workerButton);

        connectButton.setDisable(false);
        fetchEventsButton.setDisable(true);

    }

    @FXML
    void onWorkerButtonClicked(ActionEvent event) {
        mainLayout.setCenter(workersWindow);
        setActiveButton(workerButton);
        // The controller reloads after each switch, so the view shows current data each time it is
        // opened.
        workersUIController.reload();
    }

    @FXML
    void onEventButtonClicked(ActionEvent event) {
        mainLayout.setCenter(eventsWindow);
        setActiveButton(eventsButton);
        eventsUIController.reloadAllEvents();
    }

    @FXML
    void onReportsButtonClicked(ActionEvent event) {
        mainLayout.setCenter(reportsWindow);
        setActiveButton(reportsButton);
        reportsUIController.reload();
    }

    @FXML
    void onSettingsButtonClicked(ActionEvent event) {
        mainLayout.setCenter(settingsWindow);
        // Unlike the other views, settings is shown without any reload call.
        setActiveButton(settingsButton);
    }

    @FXML
    void onFetchEventsButtonClicked(ActionEvent event) {
        // Events are fetched only from a connected device. The new-event count is the difference
        // between countEvents before and after the FetchingEventsBox display call, e.g. 120 before
        // and 125 after gives 5.
        if (deviceFacade.isConnected()) {
            final long countBefore = eventFacade.countEvents();
            new FetchingEventsBox(deviceFacade).display("Trwa pobieranie zdarzeń");
            final long countAfter = eventFacade.countEvents();
            final long sum = countAfter - countBefore;
            // The message depends on the count: 0 gives a no-new-events notice, 1 one wording, 2,
            // 3 or 4 another, and every other count, such as 5 or 12, a third.
            if (sum == 0) AlertBox.display("Na rejestratorze nie znaleziono nowych zdarzeń.");
            else if (sum == 1) AlertBox.display("Pobrano " + sum + " zdarzenie.");
            else if (sum == 2 || sum == 3 || sum == 4) AlertBox.display("Pobrano " + sum + " zdarzenia.");
            else AlertBox.display("Pobrano " + sum + " zdarzeń.");
        }

        // These refreshes run whether or not a fetch happened, so settings and the events list
        // reflect the database after every click.
        settingsUIController.refreshLastFetch();
        settingsUIController.refreshTotalEvents();
        eventsUIController.reloadAllEvents();

        // Connection is checked again after the refresh, so the error appears both when the device
        // was disconnected at click time and when it is no longer connected after fetching.
        if(!deviceFacade.isConnected())
            AlertBox.display("Bład podczas pobierania zdarzeń\nSpróbuj ponownie.");

    }

    @FXML
    void onEventsButtonMouseEntered(MouseEvent event) {
        Tooltip tooltip = new Tooltip();
        // Reads the stored last_synchronisation value, falling back to "-" when the key has never
        // been written; a fresh tooltip is built on each hover.
        tooltip.setText("Ostatnia synchronizacja bazy: " + prefs.get("last_synchronisation", "-"));
        eventsButton.setTooltip(tooltip);
    }

    @FXML
    void onFetchEventsButtonMouseEntered(MouseEvent event) {
        // Installed on the stack pane around the fetch button rather than on the button itself;
        // when the device is connected, the tooltip gets no text.
        Tooltip tooltip = new Tooltip();
        if(!deviceFacade.isConnected()) tooltip.setText("Aby pobrać zdarzenia konieczne jest połączenie z rejestratorem");
        Tooltip.install(fetchEventsStackPane, tooltip);

    }

    @FXML
    void onFetchEventsButtonMouseEntered2(MouseEvent event) {
        // Same tooltip logic as the handler above, bound to a second mouse-entered event.
        Tooltip tooltip = new Tooltip();
        if(!deviceFacade.isConnected()) tooltip.setText("Aby pobrać zdarzenia konieczne jest połączenie z rejestratorem");
        Tooltip.install(fetchEventsStackPane, tooltip);

    }

    @FXML
    void onConnectMouseEntered(MouseEvent event) {
        // Same pattern for the connect stack pane: the tooltip has text only while the device is
        // disconnected.
        Tooltip tooltip = new Tooltip();
        if(!deviceFacade.isConnected()) tooltip.setText("Podłącz rejestrator do komputera");
        Tooltip.install(connectStackPane, tooltip);
    }

    @FXML
    void onConnectMouseEntered2(MouseEvent event) {
        Tooltip tooltip = new Tooltip();
        if(!deviceFacade.isConnected()) tooltip.setText("Podłącz rejestrator do komputera");
        Tooltip.install(connectStackPane, tooltip);
    }

    @FXML
    void onConnectButtonClicked(ActionEvent event) {
        // Toggles the connection: connect when disconnected, otherwise disconnect.
        if(!deviceFacade.isConnected()) deviceFacade.connect();
        else deviceFacade.disconnect();
    }

    @FXML
    void onConnectButtonMouseEntered(MouseEvent mouseEvent) {
        Tooltip tooltip = new Tooltip();
        // The label follows the current state: connect wording while disconnected, disconnect
        // wording while connected.
        if(!deviceFacade.isConnected())
            tooltip.setText("Połącz");
        if(deviceFacade.isConnected())
            tooltip.setText("Rozłącz");

        connectButton.setTooltip(tooltip);
    }

    /**
     * Public switches that let other beans reflect device state on the toolbar; each one only
     * flips the disabled flag.
     */
    public void disableConnectButton() {
        connectButton.setDisable(true);
    }

    public void enableConnectButton() {
        connectButton.setDisable(false);
    }

    public void disableFetchEventsButton() {
        fetchEventsButton.setDisable(true);
    }

    public void enableFetchEventsButton() {
        fetchEventsButton.setDisable(false);
    }

    /**
     * Resets all five navigation buttons, including fetch events, to the common background and
     * then gives the chosen one the darker active color. The connect button is not touched, so its
     * own styling survives navigation.
     */
    private void setActiveButton(Button button) {
        workerButton.setStyle("-fx-background-color: #0E7DD5");
        eventsButton.setStyle("-fx-background-color: #0E7DD5");
        reportsButton.setStyle("-fx-background-color: #0E7DD5");
        settingsButton.setStyle("-fx-background-color: #0E7DD5");
        fetchEventsButton.setStyle("-fx-background-color: #0E7DD5");
        button.setStyle("-fx-background-color: #0067B6");
    }

    /**
     * Connect button color is handled apart from setActiveButton; setConnectButtonDefault restores
     * the common navigation background.
     */
    public void setConnectButtonGreen() {
        connectButton.setStyle("-fx-background-color: #0dd624");
    }

    public void setConnectButtonTextConnect() {
        connectButton.setText("Połącz");
    }

    public void setConnectButtonTextDisconnect() {
        connectButton.setText("Rozłącz");
    }

    public void setConnectButtonDefault() {
        connectButton.setStyle("-fx-background-color: #0E7DD5");
    }

}
