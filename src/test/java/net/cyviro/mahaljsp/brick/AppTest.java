/*
 * Drives the brick game through JavaFX. The toolkit starts once, and each test then builds a new
 * App on its own Stage. Work on nodes goes through fx, which runs it on the FX thread and blocks
 * the test thread until it returns. Bricks, bar and panel are static on App, while the ball
 * belongs to the instance and is closed after each test. Results that depend on the moving ball
 * are polled with waitFor.
 */
package net.cyviro.mahaljsp.brick;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Starts a fresh App on a real Stage for each test and fires events at its scene or stage, so the
 * handlers that App registers are what runs.
 */
class AppTest {
    Stage stage;
    App app;

    @BeforeAll
    static void toolkit() {
        // Platform.startup may only be called once per JVM, so it sits in a static @BeforeAll
        // method.
        Platform.startup(() -> {});
        // Without this, hiding the only window at the end of a test could shut the FX runtime down
        // and break the next test's Stage.
        Platform.setImplicitExit(false);
    }

    @BeforeEach
    void start() {
        // The Stage is created and App.start runs on the FX thread. Checked exceptions are wrapped
        // so the Supplier can rethrow them.
        app = fx(() -> {
            stage = new Stage();
            App a = new App();
            try { a.start(stage); } catch (Exception e) { throw new RuntimeException(e); }
            return a;
        });
    }

    @AfterEach
    void stop() {
        // The ball is closed from the test thread first, and then the stage is hidden on the FX
        // thread.
        app.ball.close();
        fx(() -> { stage.hide(); return null; });
    }

    /**
     * Passes the result or the exception through a future. join rethrows a failure as a
     * CompletionException. orTimeout turns a stuck FX thread into a failure after 10 s. Calling
     * this from the FX thread itself would block until that timeout.
     */
    static <T> T fx(Supplier<T> work) {
        CompletableFuture<T> f = new CompletableFuture<>();
        Platform.runLater(() -> {
            try { f.complete(work.get()); } catch (Throwable t) { f.completeExceptionally(t); }
        });
        return f.orTimeout(10, TimeUnit.SECONDS).join();
    }

    /**
     * Checks the condition on the FX thread every 20 ms and fails with "timed out" after about 20
     * s.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!fx(condition::getAsBoolean)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }

    void press(KeyCode code) {
        // The key event has no characters or modifiers and is fired at the scene, so handlers
        // registered on the scene receive it.
        fx(() -> { Event.fireEvent(stage.getScene(), new KeyEvent(KeyEvent.KEY_PRESSED, "", "",
                code, false, false, false, false)); return null; });
    }

    @Test
    void startShowsBricksBarAndBall() {
        assertEquals("打磚塊", stage.getTitle());
        Color[] colors = {Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 15; j++) {
                Brick b = App.bricks[i][j];
                // Columns are 53 apart from x 3, so j=14 gives 745. Rows are 22 apart from y 80,
                // so row 4 gives 168.
                assertEquals(j * 53 + 3, b.getX());
                assertEquals(i * 22 + 80, b.getY());
                assertEquals(colors[i], b.getFill());
                assertTrue(App.c.panel.getChildren().contains(b));
            }
        }
        assertEquals(580, App.bar.getY());
        assertTrue(App.c.panel.getChildren().contains(app.ball));
    }

    @Test
    void mouseCentresBar() {
        fx(() -> { Event.fireEvent(stage.getScene(), new MouseEvent(MouseEvent.MOUSE_MOVED,
                300, 400, 300, 400, MouseButton.NONE, 0, false, false, false, false,
                false, false, false, false, false, false, null)); return null; });
        // The pointer is at x 300 and the bar at 250, so the bar sits 50 left of the pointer.
        assertEquals(250, App.bar.getX());
    }

    @Test
    void arrowsMoveBarWithinScreen() {
        // Each press moves the bar by 40. It is clamped at the edges: 20-40 gives 0, and 680+40
        // gives 700.
        App.bar.setX(100);
        press(KeyCode.RIGHT);
        assertEquals(140, App.bar.getX());
        App.bar.setX(20);
        press(KeyCode.LEFT);
        assertEquals(0, App.bar.getX());
        App.bar.setX(680);
        press(KeyCode.RIGHT);
        assertEquals(700, App.bar.getX());
    }

    @Test
    void ballBreaksABrick() throws InterruptedException {
        // Set if any brick's visibility changes while not on the FX thread. The listeners
        // themselves are added on the FX thread.
        AtomicBoolean offFxThread = new AtomicBoolean();
        fx(() -> {
            for (Brick[] row : App.bricks) for (Brick b : row) b.visibleProperty().addListener(
                    (o, was, is) -> { if (!Platform.isFxApplicationThread()) offFxThread.set(true); });
            return null;
        });
        waitFor(() -> java.util.Arrays.stream(App.bricks).flatMap(java.util.Arrays::stream)
                .anyMatch(b -> !b.isVisible()));
        assertFalse(offFxThread.get(), "a brick was hidden off the FX thread");
    }

    @Test
    void ballTurnsBackOnceOffTwoBricks() throws InterruptedException {
        Ball ball = app.ball;
        // Closing the ball and then sleeping lets the test set its state and call run directly on
        // the test thread.
        ball.close();
        Thread.sleep(200);
        fx(() -> {
            for (Brick[] row : App.bricks) for (Brick b : row) b.setVisible(false);
            App.bricks[0][0].setVisible(true);
            App.bricks[0][1].setVisible(true);
            return null;
        });
        // One step takes the ball up to (54.5, 105), where it touches both bricks across the gap.
        ball.x = 44.5; ball.y = 120; ball.xspeed = 10; ball.yspeed = -15; ball.isRunning = true;
        ball.run();
        // A yspeed of 15 means the sign flipped exactly once. Two flips would have left it at -15.
        assertEquals(15, ball.yspeed);
    }

    @Test
    void clearingAllBricksWins() throws InterruptedException {
        fx(() -> {
            // With every brick hidden, the test expects the ball to be hidden and a "You Win!"
            // label to appear in the panel.
            for (Brick[] row : App.bricks) for (Brick b : row) b.setVisible(false);
            return null;
        });
        waitFor(() -> !app.ball.isVisible() && App.c.panel.getChildren().stream()
                .anyMatch(n -> n instanceof Label && "You Win!".equals(((Label) n).getText())));
    }

    @Test
    void closeRequestStopsBall() throws InterruptedException {
        // The close request is fired at the stage itself. After 100 ms, two samples of the ball's
        // centre taken 300 ms apart must be equal.
        fx(() -> { stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
                return null; });
        Thread.sleep(100);
        double x = fx(app.ball::getCenterX), y = fx(app.ball::getCenterY);
        Thread.sleep(300);
        assertEquals(x, fx(app.ball::getCenterX));
        assertEquals(y, fx(app.ball::getCenterY));
    }
}
