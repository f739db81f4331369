package com.belvotia.neoneffect;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The editor opened as the system opens it, on a picture the test makes, and what its screen shows. */
final class EditorScreen {

    private EditorScreen() {
    }

    /** Shares a width x height picture (a red-to-blue ramp) to the editor and lets it settle. */
    static EditorActivity open(int width, int height) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the user has granted the storage permission the editor checks
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the editor's AsyncTasks run their background part at once; their results still go through the main looper
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                picture.setPixel(x, y, Color.rgb(255 * x / width, 80, 255 * y / height));
            }
        }
        File file = new File(app.getCacheDir(), "shared_" + width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    /** Runs what the screen has posted, as the main thread would. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a control of the editor (a toolbar button or one in the panel on show) and lets the result settle. */
    static void click(EditorActivity editor, int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    /** The bitmap an ImageView shows, or null. */
    static Bitmap shown(EditorActivity editor, int imageViewId) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) editor.findViewById(imageViewId)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    /** The effect drawn over the picture. */
    static Bitmap overlay(EditorActivity editor) {
        return shown(editor, R.id.iv_pictureOver);
    }

    /** How many pixels of two same-sized bitmaps differ. */
    static int differing(Bitmap a, Bitmap b) {
        int count = 0;
        for (int x = 0; x < a.getWidth(); x += 2) {
            for (int y = 0; y < a.getHeight(); y += 2) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    count++;
                }
            }
        }
        return count;
    }
}
