/*
 * Checks that each text, filter and effect control changes what the editor's picture shows.
 * enterText opens the text dialog, fills the first EditText found by walking the dialog's views,
 * and presses its positive button. changesOverlay wraps one step and requires a new overlay bitmap
 * with more than 50 differing samples. Tests that expect no change instead assert that the overlay
 * is the very same object and that editor.mode is unchanged. Every test starts from a fresh editor
 * opened by EditorScreen.
 */
package com.belvotia.neoneffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Text, filters and effects: each control changes what the picture shows. */
@RunWith(RobolectricTestRunner.class)
public class EditorTextFilterEffectsTest {

    /** The text button on a fresh editor asks for text; Done with the given text. */
    private static void enterText(EditorActivity editor, String text) {
        EditorScreen.click(editor, R.id.ib_text);
        // The text dialog must be a support AlertDialog, or the cast fails.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(text);
        // The positive button is the one that accepts the text.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        EditorScreen.idle();
    }

    /**
     * Searches depth-first, visiting children in index order, and returns the first EditText
     * found, or null if there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }


    /** Runs a step and checks that the overlay's pixels changed. */
    private static void changesOverlay(EditorActivity editor, Runnable step) {
        Bitmap before = EditorScreen.overlay(editor);
        step.run();
        Bitmap after = EditorScreen.overlay(editor);
        // The editor must produce a new bitmap rather than redraw the old one in place. More than
        // 50 of the 22,500 samples must differ.
        assertNotSame(before, after);
        assertTrue(EditorScreen.differing(before, after) > 50);
    }


    @Test
    public void textEnteredAndFontPickedAppearOnPicture() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        EditorScreen.defaultMask(editor);
        changesOverlay(editor, () -> enterText(editor, "Neon"));
        // Entering text switches the editor's mode to 6.
        assertEquals(6, editor.mode);
        changesOverlay(editor, () -> EditorScreen.click(editor, R.id.b_tf7));
        // Switching fonts back and forth must redraw each time.
        changesOverlay(editor, () -> EditorScreen.click(editor, R.id.b_tf1));
    }

    @Test
    public void textSlidersAndButtonsChangeTheText() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        enterText(editor, "Neon");
        changesOverlay(editor, () -> EditorScreen.slide(editor, R.id.seekTextStroke, 20));
        changesOverlay(editor, () -> EditorScreen.slide(editor, R.id.seekTextRotation, 45));
        changesOverlay(editor, () -> EditorScreen.slide(editor, R.id.seekAlign, 0));
        changesOverlay(editor, () -> EditorScreen.click(editor, R.id.b_rotateText));
        changesOverlay(editor, () -> EditorScreen.click(editor, R.id.b_invertText));
    }

    @Test
    public void emptyTextDoneLeavesEditorUsable() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        EditorScreen.click(editor, R.id.ib_presetRing);
        Bitmap mask = EditorScreen.overlay(editor);
        enterText(editor, "");
        // Empty text leaves the overlay as the same object and sets the mode to 0. The preset
        // click after it still redraws.
        assertSame(mask, EditorScreen.overlay(editor));
        assertEquals(0, editor.mode);
        changesOverlay(editor, () -> EditorScreen.click(editor, R.id.ib_presetTri));
    }

    @Test
    public void filtersAndTheirRowsAppearOnPicture() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        EditorScreen.defaultMask(editor);
        // Pairs each control with the mode it should set; an icon and its row lead to the same
        // mode. No filter is picked twice in a row, so every step must change the overlay.
        int[][] filters = {{R.id.ib_filter5, 95}, {R.id.ib_filter1, 91}, {R.id.ib_filter6, 96}, {R.id.ib_filter8, 97},
                {R.id.ll_filter5, 95}, {R.id.ll_filter1, 91}, {R.id.ll_filter6, 96}, {R.id.ll_filter8, 97}};
        for (int[] filter : filters) {
            changesOverlay(editor, () -> EditorScreen.click(editor, filter[0]));
            assertEquals(filter[1], editor.mode);
        }
    }

    @Test
    public void filterRotateAndInvertChangeIt() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        EditorScreen.click(editor, R.id.ib_filter);
        EditorScreen.click(editor, R.id.ib_filter6);
        // Filter 6 is chosen directly here, without first picking the default mask.
        changesOverlay(editor, () -> EditorScreen.click(editor, R.id.b_rotateFilter));
        changesOverlay(editor, () -> EditorScreen.click(editor, R.id.b_invertFilter));
    }

    @Test
    public void lockedFiltersAskForAdAndStayLocked() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        EditorScreen.click(editor, R.id.ib_filter);
        Bitmap mask = EditorScreen.overlay(editor);
        // Pairs each locked filter with its lock icon.
        int[][] locked = {{R.id.ib_filter2, R.id.iv_locked_filter2}, {R.id.ib_filter3, R.id.iv_locked_filter3},
                {R.id.ib_filter4, R.id.iv_locked_filter4}, {R.id.ib_filter7, R.id.iv_locked_filter7},
                {R.id.ib_filter11, R.id.iv_locked_filter11}};
        for (int[] filter : locked) {
            EditorScreen.click(editor, filter[0]);
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            assertEquals("Watch an ad to unlock this item...!", ((TextView) ask.findViewById(R.id.pdlg_message)).getText().toString());
            // Dismissing the dialog without pressing a button leaves the filter locked, the mode
            // at 91 and the overlay unchanged.
            ask.dismiss();
            assertEquals(View.VISIBLE, editor.findViewById(filter[1]).getVisibility());
            assertEquals(91, editor.mode);
            assertSame(mask, EditorScreen.overlay(editor));
        }
    }

    @Test
    public void effectSlidersModeAndRestoreChangeTheResult() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        EditorScreen.click(editor, R.id.ib_presetTri);
        EditorScreen.click(editor, R.id.ib_effect);
        changesOverlay(editor, () -> EditorScreen.slide(editor, R.id.seekSaturation, 60));
        changesOverlay(editor, () -> EditorScreen.slide(editor, R.id.seekTransparency, 100));
        changesOverlay(editor, () -> EditorScreen.slide(editor, R.id.seekGlow, 10));
        changesOverlay(editor, () -> EditorScreen.click(editor, R.id.b_mode));
        // Exposure and discolour act on the background picture, not on the overlay, so they are
        // compared through iv_picture.
        Bitmap picture = EditorScreen.shown(editor, R.id.iv_picture);
        EditorScreen.slide(editor, R.id.seekExposure, 45);
        Bitmap exposed = EditorScreen.shown(editor, R.id.iv_picture);
        assertTrue(EditorScreen.differing(picture, exposed) > 50);
        EditorScreen.slide(editor, R.id.seekDiscolor, 0);
        Bitmap discoloured = EditorScreen.shown(editor, R.id.iv_picture);
        assertTrue(EditorScreen.differing(exposed, discoloured) > 50);
        EditorScreen.click(editor, R.id.b_restoreBg);
        // Restore puts the sliders back at 25 for exposure and 255 for discolour.
        assertEquals(25, ((SeekBar) editor.findViewById(R.id.seekExposure)).getProgress());
        assertEquals(255, ((SeekBar) editor.findViewById(R.id.seekDiscolor)).getProgress());
        // In the generated ramp, (60, 240) has red 255 * 60 / 300 = 51 and blue 255 * 240 / 300 =
        // 204. A restored picture keeps blue well above red + 100.
        int restored = EditorScreen.shown(editor, R.id.iv_picture).getPixel(60, 240);
        assertTrue(Color.blue(restored) > Color.red(restored) + 100);
    }
}
