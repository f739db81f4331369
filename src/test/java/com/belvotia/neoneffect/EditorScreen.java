/*
 * Opens EditorActivity the way a share from another app would, and gives tests small helpers to
 * drive its screen and read it back. open grants the storage permission, makes AsyncTask work run
 * inline, writes a generated ramp PNG to the cache directory, and starts the editor with an
 * ACTION_SEND intent pointing at that file. click, slide, dragFinger and touch feed in input; all
 * but touch then idle the main looper so posted results land. shown and overlay read the bitmaps
 * in the image views, and differing counts changed samples between two of them. Every test calls
 * open first.
 */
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The editor opened as the system opens it, on a picture the test makes, and what its screen shows. */
final class EditorScreen {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private EditorScreen() {
    }

    /** Shares a width x height picture (a red-to-blue ramp) to the editor and lets it settle. */
    static EditorActivity open(int width, int height) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the user has granted the storage permission the editor checks
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the editor's AsyncTasks run their background part at once; their results still go through the main looper
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // The red channel grows with x and the blue channel with y, while green stays at 80. On a
        // 300-wide picture, x = 150 gives 255 * 150 / 300 = 127 after integer division.
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                picture.setPixel(x, y, Color.rgb(255 * x / width, 80, 255 * y / height));
            }
        }
        // The size is in the name, so pictures of different sizes don't share a file; opening the
        // same size again overwrites the file.
        File file = new File(app.getCacheDir(), "shared_" + width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the editor decodes exactly these pixels; the quality argument
            // does not apply to PNG.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // setup() takes the activity through create, start, resume and visible before the looper
        // is idled.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    /** Picks filter 1, the default mask (mode 91), in the filter panel, as a user does. */
    static void defaultMask(EditorActivity editor) {
        click(editor, R.id.ib_filter);
        click(editor, R.id.ib_filter1);
    }

    /** Runs what the screen has posted, as the main thread would. */
    static void idle() {
        // Runs every task already due on the main looper, including results that inline AsyncTasks
        // posted back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a control of the editor (a toolbar button or one in the panel on show) and lets the result settle. */
    static void click(EditorActivity editor, int id) {
        // performClick calls the listener synchronously. The id must be in the current layout, or
        // findViewById returns null and the call throws.
        editor.findViewById(id).performClick();
        idle();
    }

    /** The bitmap an ImageView shows, or null. */
    static Bitmap shown(EditorActivity editor, int imageViewId) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) editor.findViewById(imageViewId)).getDrawable();
        // The cast fails if the view holds anything other than a BitmapDrawable.
        return drawable == null ? null : drawable.getBitmap();
    }

    /** The effect drawn over the picture. */
    static Bitmap overlay(EditorActivity editor) {
        return shown(editor, R.id.iv_pictureOver);
    }

    /** Drags a slider through the given positions as a finger does, and gives what the picture showed at each. */
    static Bitmap[] slide(EditorActivity editor, int seekBarId, int... positions) {
        SeekBar bar = editor.findViewById(seekBarId);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // Calls the start and stop tracking callbacks around the moves as a finger drag does. In
        // between, setProgress reports each change to the same listener.
        listener.onStartTrackingTouch(bar);
        Bitmap[] shown = new Bitmap[positions.length];
        for (int i = 0; i < positions.length; i++) {
            bar.setProgress(positions[i]);
            // Captures the overlay right after each position, without idling, so it records what
            // the progress change drew synchronously.
            shown[i] = overlay(editor);
        }
        listener.onStopTrackingTouch(bar);
        idle();
        return shown;
    }

    /** One finger drawn across the picture by (dx, dy) from its centre, then lifted. */
    static void dragFinger(EditorActivity editor, float dx, float dy) {
        // Presses at the centre, moves in five equal steps, then lifts at the end point. A drag of
        // dx = 60 moves through x offsets 12, 24, 36, 48 and 60.
        touch(editor, MotionEvent.ACTION_DOWN, 0, 0);
        for (int step = 1; step <= 5; step++) {
            touch(editor, MotionEvent.ACTION_MOVE, dx * step / 5f, dy * step / 5f);
        }
        touch(editor, MotionEvent.ACTION_UP, dx, dy);
        idle();
    }

    /** A touch on the screen with one pointer for each (dx, dy) pair, placed from the picture's centre. */
    static void touch(EditorActivity editor, int action, float... dxdy) {
        // Offsets are measured from the centre of iv_pictureOver in window coordinates, so (0, 0)
        // is the middle of the overlay view.
        View picture = editor.findViewById(R.id.iv_pictureOver);
        int[] at = new int[2];
        picture.getLocationInWindow(at);
        // Takes one pointer per pair of values, so an odd trailing value is ignored.
        int count = dxdy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = at[0] + picture.getWidth() / 2f + dxdy[2 * i];
            points[i].y = at[1] + picture.getHeight() / 2f + dxdy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; meta state, button state, device, edge flags,
        // source and flags are all 0, and precision is 1. The event goes through the activity, so
        // normal view dispatch applies.
        editor.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, ids, points, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** How many pixels of two same-sized bitmaps differ. */
    static int differing(Bitmap a, Bitmap b) {
        int count = 0;
        // Checks every second column and row with exact ARGB equality, giving 150 x 150 = 22,500
        // samples on a 300 x 300 bitmap. b must be at least as large as a.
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
