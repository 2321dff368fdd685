/*
 * Exercises the worker form, the workers table, and the event form and list through their
 * controllers, with test data prepared through WorkerFacade and EventFacade. Each test loads or
 * shows the FXML before it uses the matching controller. It then sets node values and calls
 * handlers on the FX thread, and checks the facades or the controller's private table, which it
 * reads by reflection. A random eight-character name keeps each test's workers, cards and event
 * tokens separate.
 */
package eu.ralvelin.rcp.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.ralvelin.rcp.RcpApplication;
import eu.ralvelin.rcp.SpringFXMLLoader;
import eu.ralvelin.rcp.SpringTest;
import eu.ralvelin.rcp.events.EventFacade;
import eu.ralvelin.rcp.events.EventMarker;
import eu.ralvelin.rcp.events.dto.EventDto;
import eu.ralvelin.rcp.workers.WorkerFacade;
import eu.ralvelin.rcp.workers.dto.WorkerDto;

import java.time.LocalDate;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

@SuppressWarnings("unchecked")
class WorkersAndEventsUiTest extends SpringTest {

    @Autowired
    private SpringFXMLLoader fxmlLoader;

    @Autowired
    private WorkerFacade workerFacade;

    @Autowired
    private EventFacade eventFacade;

    @Autowired
    private WorkerFormUI workerFormUI;

    @Autowired
    private WorkersUIController workersUIController;

    @Autowired
    private EventsUIController eventsUIController;

    @Autowired
    private EventFormUI eventFormUI;

    /**
     * The expected error texts come from the same locale bundle, so the checks follow its wording.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("locale");
    private final String name = UUID.randomUUID().toString().substring(0, 8);

    /**
     * The node is cast to the type the caller assigns it to, so a wrong id or type fails with
     * ClassCastException at the call.
     */
    private static <T> T node(Stage stage, String id) {
        return (T) lookup(stage, id);
    }

    @Test
    void workerFormRefusesEmptyAndTakenNames() throws Exception {
        // Creating Jan + name first makes a later save with that same name hit the taken-name
        // check.
        workerFacade.createWorker("Jan", name);
        Stage form = onFx(() -> fxmlLoader.show("/ui/worker_form.fxml", null).get());
        onFx(() -> { workerFormUI.setStageCreate(); form.show(); return null; });
        Label error = node(form, "errorLabel");

        // Saving empty fields keeps the form open and shows name_can_not_be_empty.
        press(form, "Zapisz");
        Thread.sleep(200);
        assertEquals(bundle.getString("name_can_not_be_empty"), error.getText());

        onFx(() -> { ((TextField) node(form, "firstNameTextField")).setText("Jan");
            ((TextField) node(form, "lastNameTextField")).setText(name); return null; });
        press(form, "Zapisz");
        Thread.sleep(200);
        assertEquals(bundle.getString("worker_exist"), error.getText());

        // Changing the first name to Janina frees the name. Saving then closes the form, and the
        // form keeps the new worker's id.
        onFx(() -> { ((TextField) node(form, "firstNameTextField")).setText("Janina"); return null; });
        press(form, "Zapisz");
        Thread.sleep(200);
        assertFalse(form.isShowing());
        assertTrue(workerFormUI.getWorkerId().isDefined());
    }

    @Test
    void deletingAWorkerLeavesItsCardsUnassigned() throws Exception {
        UUID workerId = workerFacade.createWorker("Ola", name).get();
        UUID cardId = workerFacade.createCard(name).get();
        workerFacade.assignCardToWorker(cardId, workerId);
        onFx(() -> fxmlLoader.load("/ui/workers_window.fxml"));
        TableView<WorkerDto> workers = onFx(() -> (TableView<WorkerDto>) ReflectionTestUtils.getField(workersUIController, "workersTable"));

        // The row is selected and the delete handler called in the same FX run, so the handler
        // acts on that selection.
        onFx(() -> {
            workers.getItems().stream().filter(w -> w.getId().equals(workerId)).findFirst()
                    .ifPresent(w -> workers.getSelectionModel().select(w));
            workersUIController.onDeleteWorkerButton(null);
            return null;
        });

        // Deleting a worker removes the worker and its table row, but its card stays stored with
        // no worker.
        assertTrue(workerFacade.findWorkerById(workerId).isEmpty());
        assertNull(workerFacade.getCard(cardId).get().getWorkerId());
        assertTrue(workers.getItems().stream().noneMatch(w -> w.getId().equals(workerId)));
    }

    @Test
    void eventsAreListedNewestFirstAddedByFormAndEdited() throws Exception {
        Preferences.userNodeForPackage(RcpApplication.class).putBoolean("e303Rcp", false);
        UUID workerId = workerFacade.createWorker("Iga", name).get();
        UUID cardId = workerFacade.createCard(name).get();
        workerFacade.assignCardToWorker(cardId, workerId);
        // The seeded event is at 07:00 two days ago and the form adds one at 15:30 that day, so
        // newest-first must list the form's event first.
        LocalDate day = LocalDate.now().minusDays(2);
        eventFacade.createApplicationEvent(EventMarker.CARD, day.atTime(7, 0), cardId);

        // A form left at its own date and time, with no token chosen, creates nothing.
        Stage form = onFx(() -> fxmlLoader.show("/ui/event_form.fxml", null).get());
        onFx(() -> {
            eventFormUI.setAddingStage();
            ((ChoiceBox<String>) node(form, "typeChoiceBox")).setValue("Karta");
            eventFormUI.onAddButtonClicked(null);
            return null;
        });
        // The form without a token must not add an event, so only the seeded event is counted.
        long withoutToken = eventFacade.getWorkerEvents(workerId).size();
        assertEquals(1, withoutToken);

        Stage again = onFx(() -> fxmlLoader.show("/ui/event_form.fxml", null).get());
        onFx(() -> {
            eventFormUI.setAddingStage();
            ((DatePicker) node(again, "dateEventPicker")).setValue(day);
            ((TextField) node(again, "timeTextField")).setText("15:30");
            ((ChoiceBox<String>) node(again, "typeChoiceBox")).setValue("Karta");
            ((ChoiceBox<String>) node(again, "workerChoiceBox")).setValue("Iga " + name);
            ((ChoiceBox<String>) node(again, "tokenChoiceBox")).setValue(name);
            eventFormUI.onAddButtonClicked(null);
            return null;
        });

        onFx(() -> fxmlLoader.load("/ui/events_window.fxml"));
        List<EventDto> listed = onFx(() -> {
            eventsUIController.reloadAllEvents();
            return ((TableView<EventDto>) ReflectionTestUtils.getField(eventsUIController, "eventsTable")).getItems();
        });
        // Only events carrying this test's token are kept. The manually added one must carry the
        // "Dodane ręcznie" note.
        List<EventDto> mine = listed.stream().filter(e -> name.equals(e.getToken())).collect(Collectors.toList());
        assertEquals(2, mine.size());
        assertEquals(day.atTime(15, 30), mine.get(0).getOccurredAt());
        assertEquals("Dodane ręcznie", mine.get(0).getNote());
        assertTrue(listed.indexOf(mine.get(0)) < listed.indexOf(mine.get(1)));

        // The 07:00 seed event is edited to "6:45" with the deleted type, so the time without a
        // leading zero must still be read as 06:45 on the same day.
        EventDto edited = mine.get(1);
        Stage edit = onFx(() -> fxmlLoader.show("/ui/event_form.fxml", null).get());
        onFx(() -> {
            eventFormUI.setEditingStage(edited);
            ((TextField) node(edit, "timeTextField")).setText("6:45");
            ((ChoiceBox<String>) node(edit, "typeChoiceBox")).setValue("Usunięte");
            eventFormUI.onAddButtonClicked(null);
            return null;
        });
        EventDto changed = eventFacade.getEventById(edited.getId()).get();
        assertEquals(EventMarker.DELETED.name(), changed.getType());
        assertEquals(day.atTime(6, 45), changed.getOccurredAt());
    }
}
