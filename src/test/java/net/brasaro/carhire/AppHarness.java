/*
 * Stands in for the app's host in tests. It starts a DataService over stubs/server/data, binds
 * CarhireSpiceService, starts activities through Robolectric controllers it keeps, and follows
 * navigation by starting each intent an activity sends. waitFor runs the main looper while polling
 * a condition, and visibleTexts gathers what a screen shows, for assertions. Callers must call
 * stop when done; it destroys every activity still alive and stops the data service.
 */
package net.brasaro.carhire;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import net.brasaro.carhire.rest.CarhireSpiceService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import dataservice.DataService;

/**
 * Runs the app as its host would: the data service on this machine, the declared Spice service
 * bound, the main looper idled, and each started activity followed.
 */
public class AppHarness {
    /**
     * Started by the constructor and stopped by stop.
     */
    public final DataService dataService;
    /**
     * Every controller that start has created, in start order; stop walks this list.
     */
    public final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    public AppHarness() throws Exception {
        // The path is relative to the working directory of the test run.
        dataService = new DataService(new File("stubs/server/data")).start();
        bindSpiceService();
    }

    /** The host's part: hands the app's declared Spice service to those that bind it. */
    public static void bindSpiceService() {
        Application application = RuntimeEnvironment.getApplication();
        // The binding is declared before the service is created, since creating it runs the
        // main looper, where the application may already be waiting to bind.
        ServiceController<CarhireSpiceService> service = Robolectric.buildService(CarhireSpiceService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, CarhireSpiceService.class), service.get().onBind(null));
        service.create();
    }

    public void stop() {
        for (ActivityController<? extends Activity> controller : controllers) {
            // Activities already destroyed are skipped, so their controllers are not driven
            // through pause, stop and destroy twice.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        dataService.stop();
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through creation to resumed and visible before it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds, for at most the given seconds. */
    public static boolean waitFor(BooleanSupplier condition, int seconds) {
        // The 1000L widens the product to long; for 30 seconds the deadline is 30000 ms ahead.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Each pass runs 25 ms of looper time and then sleeps 25 ms of real time, so
            // background threads can progress while delayed looper tasks fall due as passes add
            // up.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up with false.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // counts.
        return condition.getAsBoolean();
    }

    /** Waits for the activity to start another, and starts that one. */
    public Activity follow(Activity from, int seconds) {
        Intent[] next = new Intent[1];
        // The intent is kept through the array as the condition runs, because
        // getNextStartedActivity removes it from the shadow's queue and a second call would not
        // see it.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, seconds);
        // Returns null when nothing was started within the time given.
        if (next[0] == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            return start(type, next[0]);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Depth first, children in index order, so texts come in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
