/*
 * Runs the app's launch path once so it can be looked at, with a single assertion that the splash
 * finishes. The splash comes first, then the home screen built from the intent the splash started,
 * and each screen is passed to show. show lays the window out at a fixed 1080 × 1920 and draws it,
 * which relies on the NATIVE graphics mode. collect gathers the texts of visible views.
 */
package com.quarero.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarero.app.common.DROLDActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import dashcam.standin.StandInHost;

/**
 * The app's start on Robolectric, its host here: launches MainActivity with the permissions a
 * user would grant, and shows each screen it reaches (its texts printed, a PNG under
 * target/screens/). Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInHost.resetSession();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.PERMISSIONS);
        Activity splash = Robolectric.setupActivity(MainActivity.class);
        show(splash);
        // One second of looper time lets the splash's delayed start run. The intent it produced is
        // then handed to buildActivity so the home screen receives the same extras.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        Activity home = Robolectric.buildActivity(DROLDActivity.class, next).setup().get();
        // Idling after setup runs work the home screen posted while it was being created, before
        // it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        show(home);
    }

    /** Prints the screen's texts and writes it as a PNG. */
    static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("Screen " + activity.getClass().getSimpleName() + ":" + texts);
        // The root is measured and laid out at exactly 1080 × 1920 so the drawing fills the bitmap
        // made below at the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The PNG is named after the activity's simple class name, so another run overwrites the
        // same file.
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void collect(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so texts in
        // hidden panels never appear. Non-empty TextView texts are appended in brackets, in
        // depth-first order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.append(" [").append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
