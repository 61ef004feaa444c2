package com.welvomex.xstdf;

import static java.util.concurrent.TimeUnit.SECONDS;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Callable;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Runs the real main window (xSTDF.fxml through App's resource) under the display the tests get
 * (Xvfb), fires its controls on the FX thread and answers the dialogs as a user would: Alerts by
 * their buttons, the native file chooser by typing into it with xdotool.
 */
class Gui {
    static final String CHOOSER = "Choose STDF";
    final FXMLLoader loader = new FXMLLoader(App.class.getResource("xSTDF.fxml"));
    final Stage stage;
    final xSTDFController controller;

    static {
        try {
            // startup throws IllegalStateException when another test class has already started the
            // toolkit.
            Platform.startup(() -> { });
        } catch (IllegalStateException started) {
            // one toolkit for all test classes
        }
        // Without this, closing the last test window would exit the toolkit and every later test
        // would hang.
        Platform.setImplicitExit(false);
    }

    Gui() throws Exception {
        stage = fx(() -> {
            Stage s = new Stage();
            s.setScene(new Scene((Parent) loader.load(), 1280, 800));
            s.show();
            return s;
        });
        controller = loader.getController();
        // The chooser is static and shared, so this title is what choose() searches for.
        xSTDFController.fileChooser.setTitle(CHOOSER);
    }

    @SuppressWarnings("unchecked")
    <T> T node(String id) {
        return (T) loader.getNamespace().get(id);
    }

    static <T> T fx(Callable<T> c) throws Exception {
        // Waits at most 60 s for the FX thread to run c.
        return async(c).get(60, SECONDS);
    }

    static void run(Runnable r) throws Exception {
        fx(() -> { r.run(); return null; });
    }

    /** Starts c on the FX thread without waiting, for handlers that open dialogs. */
    static <T> CompletableFuture<T> async(Callable<T> c) {
        CompletableFuture<T> f = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                f.complete(c.call());
            } catch (Throwable t) {
                // Failures, assertions included, reach the waiting test thread instead of being
                // lost on the FX thread.
                f.completeExceptionally(t);
            }
        });
        return f;
    }

    /** Fires the menu item with this text; returns when its handler has returned. */
    CompletableFuture<Object> menu(String text) {
        return async(() -> {
            // Relies on the root being a BorderPane with the MenuBar on top.
            for (Menu m : ((MenuBar) ((javafx.scene.layout.BorderPane) stage.getScene().getRoot()).getTop()).getMenus())
                for (MenuItem i : m.getItems())
                    if (text.equals(i.getText())) {
                        i.fire();
                        return null;
                    }
            throw new AssertionError("no menu item " + text);
        });
    }

    void click(String buttonText) throws Exception {
        run(() -> button(stage.getScene().getRoot(), buttonText).fire());
    }

    static Button button(Node root, String text) {
        return (Button) root.lookupAll(".button").stream().filter(b -> text.equals(((Button) b).getText())).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + text));
    }

    /** A primary-button click, for the handlers a view binds to onMouseClicked. */
    static MouseEvent click() {
        return new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null);
    }

    /** Waits for an Alert, presses its button and returns the text it showed. */
    static String answer(ButtonType type) throws Exception {
        // Polls up to 300 times at 100 ms, about 30 s, for a showing DialogPane window.
        for (int i = 0; i < 300; i++) {
            String text = fx(() -> {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane) {
                        DialogPane p = (DialogPane) w.getScene().getRoot();
                        String shown = p.getHeaderText() + "|" + p.getContentText();
                        ((Button) p.lookupButton(type)).fire();
                        return shown;
                    }
                return null;
            });
            if (text != null) return text;
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog");
    }

    /** Waits for the native file chooser and types the path into it (or, with null, takes every file shown). */
    static void choose(Path path) throws IOException, InterruptedException {
        String window = "";
        for (int i = 0; i < 100 && window.isEmpty(); i++) {
            // Matches the exact title only, up to 100 tries of about 200 ms, about 20 s.
            window = xdotool("search", "--onlyvisible", "--name", "^" + CHOOSER + "$");
            Thread.sleep(200);
        }
        // Takes the first window ID when the search returns several.
        xdotool("windowfocus", "--sync", window.split("\n")[0]);
        Thread.sleep(500);
        if (path == null) {
            xdotool("key", "ctrl+a");
        } else {
            xdotool("key", "ctrl+l");
            Thread.sleep(500);
            xdotool("type", "--delay", "20", path.toString());
            Thread.sleep(500);
            // Delete drops any text after the cursor, so only the typed path is submitted.
            xdotool("key", "Delete");
        }
        Thread.sleep(300);
        xdotool("key", "Return");
    }

    private static String xdotool(String... args) throws IOException, InterruptedException {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "xdotool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        // Errors go to the same stream, and reading it all before waitFor keeps a full pipe from
        // blocking xdotool.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        // Usage text or "no windows" counts as no result, so the search loop keeps polling.
        return out.startsWith("Usage") || out.contains("no windows") ? "" : out;
    }

    void close() throws Exception {
        run(stage::close);
    }
}
