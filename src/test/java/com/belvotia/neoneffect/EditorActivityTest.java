/*
 * Robolectric tests that open the editor through EditorScreen with synthetic pictures of chosen
 * sizes. They check that a usable picture opens unchanged with every tool enabled and no overlay
 * yet, that the ring preset and the filter button each produce an overlay, and that pictures of
 * the sizes given are refused with a toast and a finishing activity.
 */
package com.belvotia.neoneffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import unnamed.BitmapEffects;

/** The editor opened with a shared picture, as the system opens it. */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void opensOnThePlainPictureAndTheFirstToolDrawsOnIt() throws Exception {
        // A 600 by 400 picture is one the editor accepts, so the activity must not be finishing.
        EditorActivity editor = EditorScreen.open(600, 400);

        assertFalse(editor.isFinishing());
        Bitmap shown = EditorScreen.shown(editor, R.id.iv_picture);
        assertEquals(600, shown.getWidth());
        assertEquals(400, shown.getHeight());
        for (int id : new int[]{R.id.ib_text, R.id.ib_mask, R.id.ib_filter, R.id.ib_color, R.id.ib_effect,
                R.id.ib_save, R.id.ib_brush, R.id.ib_eraser}) {
            assertTrue(editor.findViewById(id).isEnabled());
        }
        // Until a tool draws, there is no overlay bitmap at all.
        assertNull(EditorScreen.overlay(editor));

        EditorScreen.click(editor, R.id.ib_presetRing);
        // The ring preset is expected to give mode 0 and an overlay the full width of the picture.
        assertEquals(0, editor.mode);
        assertEquals(600, EditorScreen.overlay(editor).getWidth());

        // a new process, where no mask has been drawn yet: the filter button draws mode 91 itself
        BitmapEffects.maskBitmap = null;
        // A fresh editor is opened so the cleared mask state applies from the start.
        EditorActivity other = EditorScreen.open(600, 400);
        EditorScreen.click(other, R.id.ib_filter);
        assertEquals(91, other.mode);
        Bitmap mask = EditorScreen.overlay(other);
        int pixel = mask.getPixel(300, 200);
        assertTrue(Color.alpha(pixel) > 0);
        // The test expects the centre pixel to be visibly drawn and to differ from the plain
        // picture at the same point.
        assertTrue(pixel != shown.getPixel(300, 200));
    }

    @Test
    public void refusesTooSmallPicture() throws Exception {
        // A square 200 by 200 picture is expected to be refused.
        EditorActivity editor = EditorScreen.open(200, 200);
        assertEquals(app.getString(R.string.aspect_ratio_not), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void refusesTooNarrowPicture() throws Exception {
        // A 1000 by 300 picture, over three times as wide as it is tall, is expected to be refused
        // with the same message.
        EditorActivity editor = EditorScreen.open(1000, 300);
        assertEquals(app.getString(R.string.aspect_ratio_not), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }
}
