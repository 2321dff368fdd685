/*
 * Reads stored records from a connected device while a modal progress window is shown, and saves
 * them as events. display starts two JavaFX tasks on their own threads. The reader walks device
 * memory in fixed steps and pushes the returned frames into a shared queue. The processor drains
 * that queue and stores frames of four types through the device's event facade. A third thread
 * waits for both, flushes events, writes preferences and closes the window, while display blocks
 * until the window closes and then until finished is set.
 */
package eu.ralvelin.rcp.ui;

import eu.ralvelin.rcp.ApplicationStatus;
import eu.ralvelin.rcp.RcpApplication;
import eu.ralvelin.rcp.infrastructure.device.DeviceFacade;
import eu.ralvelin.rcp.infrastructure.device.commands.CommandResponse;
import eu.ralvelin.rcp.infrastructure.device.commands.ReadCommand;
import eu.ralvelin.rcp.infrastructure.service.packet.Frame;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.TextAlignment;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import jfxtras.styles.jmetro.JMetro;
import jfxtras.styles.jmetro.Style;

import org.springframework.stereotype.Component;

@Component
public class FetchingEventsBox {
    /**
     * User preferences node for RcpApplication's package; closeUi writes the "e303Rcp" and
     * "last_synchronisation" keys here.
     */
    private Preferences prefs = Preferences.userNodeForPackage(RcpApplication.class);

    @FXML
    private ResourceBundle resources;

    /**
     * Each worker thread counts this down once its task has ended, even by an exception, and
     * closeUi waits for both. The latch cannot be reset, so each display needs a fresh instance.
     */
    private final CountDownLatch countDownLatch = new CountDownLatch(2);
    /**
     * Written by the closeUi thread and read by the wait loop on the calling thread; volatile
     * makes that write visible to the loop.
     */
    private volatile boolean finished;
    private DeviceFacade deviceFacade;

    /**
     * Unbounded hand-off between the reading thread, which adds frames, and the processing thread,
     * which polls them.
     */
    private LinkedBlockingQueue<Frame> frameQueue = new LinkedBlockingQueue<>();

    public FetchingEventsBox(DeviceFacade deviceFacade) {
        this.deviceFacade = deviceFacade;
    }

    public void setFinishedTrue() {
        this.finished = true;
    }
    /**
     * Must run on the JavaFX application thread, since it creates a Stage and calls showAndWait.
     */
    public void display(String message) {
        finished = false;
        Stage window = new Stage();
        Image image = new Image("/icons/progress.gif");
        ImageView imageView = new ImageView(image);
        imageView.setFitHeight(100);
        imageView.setFitWidth(100);
        Label label = new Label();
        label.setText(message);
        label.setWrapText(true);
        label.setTextAlignment(TextAlignment.CENTER);
        label.setFont(new Font(24));

        Label waitingLabel = new Label();
        waitingLabel.setText("Trwa zapis do bazy danych\nProszę czekać");
        waitingLabel.setWrapText(true);
        waitingLabel.setTextAlignment(TextAlignment.CENTER);
        waitingLabel.setFont(new Font(16));
        waitingLabel.setVisible(false);

        StackPane pane = new StackPane();
        pane.setPadding(new Insets(50));
        pane.setMinSize(200, 200);

        Label readEvents = new Label();
        Label processedEvents = new Label();
        GridPane gridPane = new GridPane();
        gridPane.add(new Label("Pobranych zdarzeń: "), 0, 0);
        gridPane.add(readEvents, 1, 0);
        gridPane.add(new Label("Przetworzonych zdarzeń: "), 0, 1);
        gridPane.add(processedEvents, 1, 1);

        VBox layout = new VBox(10);
        layout.setSpacing(30);
        layout.getChildren().addAll(label, imageView);
        layout.setAlignment(Pos.CENTER);

        pane.getChildren().setAll(layout);
        Scene scene = new Scene(pane);
        // Escape closes only the window. The worker threads keep running, and display moves on to
        // its wait loop.
        window.addEventHandler(KeyEvent.KEY_RELEASED, event -> {
            if (KeyCode.ESCAPE == event.getCode()) {
                window.close();
            }
        });
        // Window-modal with parentWindow as owner, so input to that owner is blocked while the
        // window is open.
        window.initStyle(StageStyle.TRANSPARENT);
        window.initModality(Modality.WINDOW_MODAL);
        window.initOwner(ApplicationStatus.parentWindow);
        window.setScene(scene);

        JMetro jMetro = new JMetro(Style.LIGHT);
        jMetro.setScene(scene);

        Task readEventsTask = new Task<Void>() {
            @Override protected Void call() throws Exception {
                int address = 0;
                int empty_frames_in_row = 0;
                // Kept across addresses and cleared only when a lost read is counted, so misses at
                // earlier addresses count toward the next lost read.
                int responseNotReceived = 0;

                int readLost = 0;
                int errors = 0;

                // Allows up to 65536 reads. Each read advances 0x20, so the 0x100000 range takes
                // 32768 reads and the loop can pass over it twice.
                for (int i=0; i<2*32768; i++) {
                    CommandResponse response;
                    // retry the read while no response arrives, counting a lost read after three attempts
                    do {
                        response = deviceFacade.execute(new ReadCommand(address, 0x20));
                        if (response.getStatus() == CommandResponse.STATUS_NOT_RECEIVED_RESPONSE) {
                            responseNotReceived++;
                            if (responseNotReceived > 2) {
                                readLost++;
                                responseNotReceived = 0;
                                break;
                            }
                        }
                    } while (response.getStatus() == CommandResponse.STATUS_NOT_RECEIVED_RESPONSE);
                    // A status other than the four handled here just moves on to the next address.
                    if (response.getStatus() == CommandResponse.STATUS_OK) {
                        frameQueue.addAll(response.getReadPacket().getFrames());
                        empty_frames_in_row = 0;
                    } else if (response.getStatus() == CommandResponse.STATUS_EMPTY) {
                        empty_frames_in_row++;
                    } else if (response.getStatus() == CommandResponse.STATUS_NOT_RECEIVED_RESPONSE) {
                        // The eleventh lost read ends reading; before that, the unread address is
                        // skipped.
                        if (readLost > 10) {
                            break;
                        }
                    } else if (response.getStatus() == CommandResponse.STATUS_ERROR) {
                        // Pre-increment, so the twenty-first error ends reading.
                        if (++errors > 20) {
                            break;
                        }
                    }
                    // device memory is read cyclically and wraps around at 1 MiB
                    address += 0x20;
                    if (address >= 0x100000)
                        address -= 0x100000;
                    // Six empty reads in a row end reading. Only an OK read resets the run; errors
                    // and lost reads leave it as it is.
                    if (empty_frames_in_row > 5) {
                        break;
                    }
                    // Shows twice the read index; for example, after read 10 the label reads 20.
                    updateMessage(String.valueOf(i*2));
                }
                return null;
            }

        };

        Task processEventsTask = new Task<Void>() {
            @Override
            protected Void call() throws Exception {

                Frame frame;
                AtomicInteger totalEvents = new AtomicInteger(0);
                AtomicInteger savedEvents =  new AtomicInteger(0);
                // Processing ends once the reader has finished and no frame arrives for 2 seconds.
                while ((frame = frameQueue.poll(2000, TimeUnit.MILLISECONDS)) != null || !readEventsTask.isDone()) {
                    // A null frame here means the poll timed out while the reader was still
                    // running, so polling starts again.
                    if (frame == null) {
                        continue;
                    }
                    // Masking keeps the low eight bits, so a signed byte value such as -2 matches
                    // 0xFE.
                    if ((frame.getType() & 0xFF) == 0xFE ||
                            (frame.getType() & 0xFF) == 0xFD ||
                            (frame.getType() & 0xFF) == 0xFC ||
                            (frame.getType() & 0xFF) == 0x7E) {
                        // savedEvents grows only on a success result from the facade, while
                        // totalEvents counts every frame of a matching type.
                        deviceFacade.getEventFacade().createHardwareEventFast(frame.getType() & 0xFF, frame.getMarker() & 0xFF, frame.getOccurredDate(), frame.getToken())
                                .peek(uuid -> savedEvents.getAndIncrement());
                        totalEvents.getAndIncrement();
                    }
                    updateMessage(String.valueOf(totalEvents.get()));
                }
                // call runs on processThread, so the label change is handed to the JavaFX thread.
                Platform.runLater(() -> waitingLabel.setVisible(true));
                return null;
            }
        };

        // Task posts message updates on the JavaFX thread, so these listeners may change the
        // labels directly.
        readEventsTask.messageProperty().addListener((observable, oldValue, newValue) ->
                readEvents.setText(readEventsTask.getMessage()));

        processEventsTask.messageProperty().addListener((observable, oldValue, newValue) ->
                processedEvents.setText(processEventsTask.getMessage()));

        Thread reading = new Thread(() -> {
            readEventsTask.run();
            countDownLatch.countDown();
        });
        reading.setName("readingEvents");
        reading.start();

        Thread processThread = new Thread(() -> {
            processEventsTask.run();
            countDownLatch.countDown();
        });
        processThread.setName("processEvents");
        processThread.start();

        // Flushing starts only after both tasks have ended, so it comes after the last
        // createHardwareEventFast call.
        Thread closeUi = new Thread(() -> {
            try {
                countDownLatch.await();
                deviceFacade.getEventFacade().flushEvents();
                if (deviceFacade.getEventFacade().hasE303Events()) {
                    prefs.putBoolean("e303Rcp", true);
                } else {
                    prefs.putBoolean("e303Rcp", false);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                Platform.runLater(() -> window.close());
                // The timestamp is stored only while the device is connected, formatted like
                // 2000-01-31 08:05:09. If the device is gone, finished stays false and the wait
                // loop below handles it.
                if (deviceFacade.isConnected()) {
                    prefs.put("last_synchronisation", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                    finished = true;
                }
            }
        });
        closeUi.start();
        // Blocks until the window closes, either through closeUi's runLater or by Escape.
        window.showAndWait();


        // Spins until finished is set, either here or by setFinishedTrue. A device that is gone
        // closes the window, is dropped through disconnectLostDevice and ends the wait.
        while (!finished) {
            if (!deviceFacade.isConnected()) {
                window.close();
                deviceFacade.disconnectLostDevice();
                finished = true;
            }
        }
    }
}
