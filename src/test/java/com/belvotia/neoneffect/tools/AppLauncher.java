/*
 * Runs the app once under Robolectric as a plain program and saves a picture of its screen. main
 * hands the nested Launch class to JUnitCore, whose Robolectric runner sets up the Android sandbox
 * with native graphics, and main turns the result into the exit code. Launch builds the start
 * intent from system properties: a shared picture wins over an activity override, and the launcher
 * intent is the fallback. It then starts the activity, pumps the main looper, draws the decor view
 * into a bitmap, writes it as a PNG and ends the activity.
 */
package com.belvotia.neoneffect.tools;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * "Start the app" under Robolectric, outside the test suite: launches the manifest's
 * MAIN/LAUNCHER activity, lets it settle and saves a PNG of its window.
 *
 * <p>Not picked up by Surefire (the name matches none of its test patterns); run it with
 * {@code mvn -q test-compile exec:exec@run-app} (see pom.xml). Options (system properties):
 * app.screenshot (PNG path, default target/screenshots/app.png), app.activity (class name to
 * launch instead of the launcher activity), app.picture (a picture file shared to the app as the
 * system shares one: ACTION_SEND, image/*, with the storage permission granted).
 */
public final class AppLauncher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code is 1 on any failure, and the traces printed above are the only detail
        // given.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The Robolectric "test" that is the app run; nested so that Surefire never runs it. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent;
            String override = System.getProperty("app.activity");
            String picture = System.getProperty("app.picture");
            // The picture is checked first, so app.activity is ignored when a picture is also
            // given.
            if (picture != null && !picture.isEmpty()) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                intent = new Intent(Intent.ACTION_SEND).setType("image/*").setPackage(context.getPackageName())
                        .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(picture).getAbsoluteFile()));
                // the activity whose intent filter takes the shared picture, as the system picks it
                ActivityInfo target = context.getPackageManager().resolveActivity(intent, 0).activityInfo;
                // An explicit component is needed because the class to load is read from
                // getComponent below. If no activity takes the send, resolveActivity gives null
                // and the line above throws NullPointerException.
                intent.setClassName(target.packageName, target.name);
            } else if (override != null && !override.isEmpty()) {
                // The class name must be fully qualified, since Class.forName loads it as given.
                intent = new Intent(Intent.ACTION_MAIN).setClassName(context, override);
            } else {
                intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (intent == null) {
                    throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest of " + context.getPackageName());
                }
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            System.out.println("Launching " + cls.getName());

            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            // let background work (the editor loads its picture in an AsyncTask) post its results
            for (int i = 0; i < 40; i++) {
                // idle runs only what is already due on the main looper; the 100 ms sleeps give
                // other threads real time, about four seconds over the 40 rounds.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            Activity activity = controller.get();

            View decor = activity.getWindow().getDecorView();
            // The sizes come from the laid-out decor view; a zero width or height makes
            // createBitmap throw IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("app.screenshot", "target/screenshots/app.png"));
            // The parent is taken from the absolute file so that a bare file name still has a
            // folder to create.
            png.getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot (" + decor.getWidth() + "x" + decor.getHeight() + "): " + png.getAbsolutePath());
            // Runs the rest of the lifecycle so the pause, stop and destroy callbacks happen
            // before the run ends.
            controller.pause().stop().destroy();
        }
    }
}
