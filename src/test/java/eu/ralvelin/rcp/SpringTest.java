package eu.ralvelin.rcp;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.springframework.boot.test.context.SpringBootTest;

/**
 * Runs a test against the program's own Spring context, with the H2 file database under a
 * temporary user.home, and gives it the JavaFX thread.
 */
@SpringBootTest(classes = RcpApplication.class)
public abstract class SpringTest {

    protected static final Path DEVICE = Paths.get(System.getenv("RCP_DEVICE_DIR"));

    static {
        try {
            System.setProperty("user.home", Files.createTempDirectory("rcp-home").toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static boolean fxStarted;

    /** Ten upper-case hex digits that no other test uses: a card token, or a name. */
    protected static String unique() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase();
    }

    /** Runs the call on the JavaFX thread and waits for its result. */
    protected static <T> T onFx(Callable<T> call) throws Exception {
        startFx();
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    /** Starts the call on the JavaFX thread without waiting, for calls that show a modal window. */
    protected static void laterOnFx(Runnable call) {
        startFx();
        Platform.runLater(call);
    }

    private static synchronized void startFx() {
        if (!fxStarted) {
            Platform.startup(() -> { });
            Platform.setImplicitExit(false);
            fxStarted = true;
        }
    }

    /** Waits for a shown window that holds a text starting with the given one. */
    protected static Stage waitForWindow(String text) throws Exception {
        return waitFor(w -> texts(w).stream().anyMatch(t -> t.startsWith(text)), text);
    }

    /** Waits for a shown window that holds a node with the given id. */
    protected static Stage waitForNode(String id) throws Exception {
        return waitFor(w -> lookup(w, id) != null, id);
    }

    private static Stage waitFor(Predicate<Stage> test, String what) throws Exception {
        for (int i = 0; i < 150; i++) {
            Optional<Stage> stage = onFx(() -> Window.getWindows().stream()
                    .filter(w -> w instanceof Stage && w.isShowing())
                    .map(w -> (Stage) w)
                    .filter(test)
                    .findFirst());
            if (stage.isPresent()) {
                return stage.get();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No window with " + what);
    }

    /** The texts of the labels and buttons of a window. */
    protected static List<String> texts(Window window) {
        return labeled(window).stream().map(Labeled::getText).filter(t -> t != null)
                .collect(Collectors.toList());
    }

    private static List<Labeled> labeled(Window window) {
        List<Labeled> found = new ArrayList<>();
        Deque<Node> nodes = new ArrayDeque<>(List.of(window.getScene().getRoot()));
        while (!nodes.isEmpty()) {
            Node node = nodes.pop();
            if (node instanceof Labeled) {
                found.add((Labeled) node);
            }
            if (node instanceof Parent) {
                nodes.addAll(((Parent) node).getChildrenUnmodifiable());
            }
        }
        return found;
    }

    /** Fires the button with the given text in a window, on the JavaFX thread, without waiting. */
    protected static void press(Window window, String text) throws Exception {
        Button button = onFx(() -> labeled(window).stream()
                .filter(b -> b instanceof Button && text.equals(b.getText()))
                .map(b -> (Button) b)
                .findFirst().orElseThrow());
        laterOnFx(button::fire);
    }

    protected static Node lookup(Window window, String id) {
        return window.getScene().getRoot().lookup("#" + id);
    }
}
