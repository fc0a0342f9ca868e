/*
 * Finds the launcher activity through the package manager, builds it with Robolectric and runs the
 * main looper for two seconds of fake time. It then switches to any activity that screen started.
 * Results go to standard output and the picture file, and the API server is stopped in finally
 * whatever fails.
 */
package com.evvivo.ds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the host's part only. Starts the API replacement, launches the app
 * from its manifest's launcher intent, lets the splash run, then prints the screen it opens and
 * saves a picture of it to target/screen.png. Not a test: surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        ApiServer api = ApiServer.start(0, ApiServer.SEED);
        // The app takes its server base from this property, pointed here at the local replacement.
        System.setProperty("ds.server", api.base());
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // The first activity matching the launcher intent is taken, then named explicitly so
            // launch can load its class.
            ActivityInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
            intent.setClassName(info.packageName, info.name);
            Activity activity = launch(intent);
            // Robolectric's clock stands still unless idled, so two seconds of fake time let
            // delayed work such as a splash timer run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) activity = launch(next);
            View root = activity.getWindow().getDecorView();
            System.out.println("Showing: " + activity.getClass().getSimpleName());
            print(root);
            // The qualifiers give 360 by 640 dp at xhdpi, twice mdpi density, so a window filling
            // that screen draws 720 by 1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            api.stop();
        }
    }

    /**
     * asSubclass throws ClassCastException for a non-Activity class; setup runs create, start and
     * resume with this intent.
     */
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Prints shown TextViews, including subclasses such as buttons, depth-first in child order,
     * with their id entry name or nothing and any hint; isShown also skips views under a hidden
     * ancestor.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            System.out.println("  " + view.getClass().getSimpleName() + " " + id + ": \"" + text.getText()
                    + "\"" + (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
