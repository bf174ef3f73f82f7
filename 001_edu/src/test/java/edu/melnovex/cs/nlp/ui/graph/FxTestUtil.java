/*
 * Starts the JavaFX toolkit, runs code on the FX thread and waits for its result, polls a
 * condition, and builds and fires synthetic mouse events. StartFx must come before OnFx, RunFx or
 * WaitFor, since those queue their work with Platform.runLater.
 */
package edu.melnovex.cs.nlp.ui.graph;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

/**
 * JavaFX helpers for the tests: start the toolkit once, run on the FX thread, wait, click.
 */
public class FxTestUtil
{
    public static void StartFx()
    {
        try
        {
            // startup throws IllegalStateException when the toolkit is already up, so any number
            // of test classes may call StartFx.
            Platform.startup(() -> {});
        }
        catch(IllegalStateException e)
        {
            // already running
        }
        // Without this, closing the last window would shut the toolkit down for later tests.
        Platform.setImplicitExit(false);
    }

    public static <T> T OnFx(Callable<T> c) throws Exception
    {
        FutureTask<T> task = new FutureTask<T>(c);
        Platform.runLater(task);
        // Blocks the test thread up to 20 s; an exception in the callable arrives as
        // ExecutionException, a stall as TimeoutException.
        return task.get(20, TimeUnit.SECONDS);
    }

    public static void RunFx(Runnable r) throws Exception
    {
        OnFx(() -> { r.run(); return null; });
    }

    public static void WaitFor(String what, Callable<Boolean> cond) throws Exception
    {
        long lEndMs = System.currentTimeMillis() + 15000;
        // The condition is evaluated on the FX thread every 50 ms, for up to 15 s.
        while(!OnFx(cond))
        {
            if(System.currentTimeMillis() > lEndMs)
                fail("timed out waiting for: " + what);
            Thread.sleep(50);
        }
    }

    public static MouseEvent Mouse(javafx.event.EventType<MouseEvent> type, MouseButton button, double dX, double dY)
    {
        // The button-down flag matching the button is set, the click count is 1, stillSincePress
        // is true and no pick result is given.
        return new MouseEvent(type, dX, dY, dX, dY, button, 1, false, false, false, false,
                button == MouseButton.PRIMARY, false, button == MouseButton.SECONDARY, false, false, true, null);
    }

    public static void Click(Node node, MouseButton button)
    {
        Event.fireEvent(node, Mouse(MouseEvent.MOUSE_CLICKED, button, 0, 0));
    }
}
