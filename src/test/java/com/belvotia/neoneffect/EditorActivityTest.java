package com.belvotia.neoneffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** E1: the editor opened with a shared picture, as the system opens it. */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the user has granted the storage permission the editor checks
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the editor's AsyncTasks run their background part at once; their results still go through the main looper
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /** Shares a width x height picture (a red-to-blue ramp) to the editor and lets it settle. */
    private EditorActivity open(int width, int height) throws Exception {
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
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    @Test
    public void opensSharedPictureAndShowsDefaultMask() throws Exception {
        EditorActivity editor = open(600, 400);

        assertFalse(editor.isFinishing());
        ImageView picture = editor.findViewById(R.id.iv_picture);
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertEquals(600, shown.getWidth());
        assertEquals(400, shown.getHeight());
        for (int id : new int[]{R.id.ib_text, R.id.ib_mask, R.id.ib_filter, R.id.ib_color, R.id.ib_effect,
                R.id.ib_save, R.id.ib_brush, R.id.ib_eraser}) {
            assertTrue(editor.findViewById(id).isEnabled());
        }
        assertEquals(91, editor.mode);

        ImageView over = editor.findViewById(R.id.iv_pictureOver);
        Bitmap mask = ((BitmapDrawable) over.getDrawable()).getBitmap();
        assertEquals(600, mask.getWidth());
        int pixel = mask.getPixel(300, 200);
        assertTrue(Color.alpha(pixel) > 0);
        assertTrue(pixel != shown.getPixel(300, 200));
    }

    @Test
    public void refusesTooSmallPicture() throws Exception {
        EditorActivity editor = open(200, 200);
        assertEquals(app.getString(R.string.aspect_ratio_not), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void refusesTooNarrowPicture() throws Exception {
        EditorActivity editor = open(1000, 300);
        assertEquals(app.getString(R.string.aspect_ratio_not), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }
}
