/*
 * Drives the app screen by screen under Robolectric. The run method starts the first activity
 * through AppHarness, then keeps asking the harness for the next screen until it gives null. For
 * each screen it prints the visible texts and writes a PNG. The harness is stopped in a finally
 * block whatever happens.
 */
package net.brasaro.carhire.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import net.brasaro.carhire.AppHarness;
import net.brasaro.carhire.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (not a test): runs the data service, then the app from its launcher intent
 * (or from the link in the system property start.link) under Robolectric, following the screens
 * it opens; prints each screen's visible texts and writes its screenshot to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSession {

    public static void main(String[] args) {
        // Running the one method through JUnitCore lets the Robolectric runner set up the Android
        // environment; the exit status is 0 only when run passed, and each failure trace goes to
        // standard error first.
        Result result = new JUnitCore().run(Request.method(StartSession.class, "run"));
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AppHarness app = new AppHarness();
        try {
            String link = System.getProperty("start.link", "");
            // An empty start.link selects the launcher intent and SplashActivity; any other value
            // is parsed as a URI for an ACTION_VIEW intent.
            Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // DeepLinkActivity is loaded by name, so a wrong name fails only at run time, with
            // ClassNotFoundException.
            Activity screen = link.isEmpty() ? app.start(SplashActivity.class, intent)
                    : app.start(Class.forName("net.brasaro.carhire.activity.DeepLinkActivity").asSubclass(Activity.class), intent);
            int number = 1;
            // Screens are numbered from 1 in the order they open, and the loop ends when follow
            // gives null.
            while (screen != null) {
                AppHarness.waitFor(() -> false, 2);
                show(screen, number++);
                screen = app.follow(screen, 60);
            }
        } finally {
            app.stop();
        }
    }

    private static void show(Activity screen, int number) throws IOException {
        View root = screen.getWindow().getDecorView();
        System.out.println("== Screen " + number + ": " + screen.getClass().getSimpleName());
        for (String text : AppHarness.visibleTexts(root)) {
            System.out.println("   " + text);
        }
        // EXACTLY specs force a 480 by 800 layout whatever the window size, so the drawing matches
        // the bitmap below; measure must come before layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Names files like screen-1-SplashActivity.png; the target directory must already exist,
        // or FileOutputStream throws FileNotFoundException.
        File file = new File("target", "screen-" + number + "-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }
}
