/*
 * Robolectric tests that drive the editor's colour panel, brush and eraser only through their
 * views. Each test opens an editor on a synthetic picture through EditorScreen, often draws the
 * default mask first, and captures overlay bitmaps before and after clicks, slides or strokes. The
 * tests treat a differing result of 0 as an identical overlay, and thresholds of 1000 or 10000 as
 * a clear change. Strokes are real touch sequences sent to the brush or eraser view. The colour
 * picker is reached through the fragment manager and read back through its SeekBars.
 */
package com.belvotia.neoneffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The colour panel, brush and eraser, each used through the editor's screen on a picture. */
@RunWith(RobolectricTestRunner.class)
public class EditorColorBrushTest {

    @Test
    public void swatchRecoloursTheEffect() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        // The default mask is drawn first so the baseline overlay has a shape for the swatch to
        // recolour.
        EditorScreen.defaultMask(editor);
        Bitmap blue = EditorScreen.overlay(editor);
        EditorScreen.click(editor, R.id.ib_color);
        EditorScreen.click(editor, R.id.ib_color3);
        Bitmap red = EditorScreen.overlay(editor);
        // The change must be large, above 10000, not just a few edge pixels.
        assertTrue(EditorScreen.differing(blue, red) > 10000);
        // the screen blend of the swatch over the picture's left edge, where it has no red
        assertEquals(0, Color.red(blue.getPixel(10, 150)));
        assertEquals(255, Color.red(red.getPixel(10, 150)));
    }

    @Test
    public void gradientPresetTypesRotationAndRemoval() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        // No default mask is drawn here, so the solid swatch fill itself is the baseline.
        EditorScreen.click(editor, R.id.ib_color);
        EditorScreen.click(editor, R.id.ib_color3);
        Bitmap solid = EditorScreen.overlay(editor);
        EditorScreen.click(editor, R.id.ib_gradient1);
        Bitmap gradient = EditorScreen.overlay(editor);
        assertTrue(EditorScreen.differing(solid, gradient) > 1000);
        EditorScreen.click(editor, R.id.ib_gdtype1);
        Bitmap type1 = EditorScreen.overlay(editor);
        EditorScreen.click(editor, R.id.ib_gdtype3);
        Bitmap type3 = EditorScreen.overlay(editor);
        assertTrue(EditorScreen.differing(gradient, type1) > 1000);
        assertTrue(EditorScreen.differing(type1, type3) > 1000);
        // Choosing type 2 reproduces the gradient preset's overlay exactly, so the test expects
        // type 2 to be the type the preset starts with.
        EditorScreen.click(editor, R.id.ib_gdtype2);
        assertEquals(0, EditorScreen.differing(gradient, EditorScreen.overlay(editor)));
        EditorScreen.click(editor, R.id.b_rotateColor);
        Bitmap rotated = EditorScreen.overlay(editor);
        assertTrue(EditorScreen.differing(gradient, rotated) > 1000);
        EditorScreen.click(editor, R.id.b_swapColors);
        assertTrue(EditorScreen.differing(rotated, EditorScreen.overlay(editor)) > 1000);
        // Swapping back restores the colour order, so removing the gradient is expected to give
        // back exactly the earlier solid fill.
        EditorScreen.click(editor, R.id.b_swapColors);
        EditorScreen.click(editor, R.id.b_removeGradient);
        assertEquals(0, EditorScreen.differing(solid, EditorScreen.overlay(editor)));
    }

    @Test
    public void randomColourAndRandomGradient() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        EditorScreen.defaultMask(editor);
        Bitmap before = EditorScreen.overlay(editor);
        EditorScreen.click(editor, R.id.ib_color);
        EditorScreen.click(editor, R.id.b_randomColor);
        Bitmap random = EditorScreen.overlay(editor);
        assertTrue(EditorScreen.differing(before, random) > 1000);
        // The random gradient must change the overlay again, not leave the random colour in place.
        EditorScreen.click(editor, R.id.b_randomGradient);
        assertTrue(EditorScreen.differing(random, EditorScreen.overlay(editor)) > 1000);
    }

    @Test
    public void coloursChosenInThePickerReachTheEffect() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        EditorScreen.defaultMask(editor);
        Bitmap blue = EditorScreen.overlay(editor);
        EditorScreen.click(editor, R.id.ib_color);
        // the picker opens on the first colour (blue) and is turned to red
        List<SeekBar> channels = pick(editor, R.id.b_selectColor);
        // The picker shows three sliders in red, green, blue order, the channels left once the
        // model has dropped its first one.
        assertEquals(3, channels.size());
        assertEquals(255, channels.get(2).getProgress());
        // Red goes to 255 and blue to 0, which turns the starting blue into pure red.
        channels.get(0).setProgress(255);
        channels.get(2).setProgress(0);
        // Confirming presses OK, which passes the picker's colour to its listener.
        confirm(editor);
        Bitmap picked = EditorScreen.overlay(editor);
        assertTrue(EditorScreen.differing(blue, picked) > 10000);
        EditorScreen.click(editor, R.id.ib_color3);
        // Clicking the red swatch then changes nothing, so the picked colour is expected to equal
        // swatch 3 exactly.
        assertEquals(0, EditorScreen.differing(picked, EditorScreen.overlay(editor)));
        // a second colour turns the solid fill into a gradient
        pick(editor, R.id.b_selectColor2).get(1).setProgress(255);
        confirm(editor);
        assertTrue(EditorScreen.differing(picked, EditorScreen.overlay(editor)) > 1000);
    }

    @Test
    public void brushStrokeGlowsOnThePicture() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        EditorScreen.defaultMask(editor);
        Bitmap before = EditorScreen.overlay(editor);
        EditorScreen.click(editor, R.id.ib_brush);
        strokeAcrossTheMiddle(editor.brushView);
        Bitmap painted = EditorScreen.overlay(editor);
        assertTrue(EditorScreen.differing(before, painted) > 1000);
        // The centre of the stroke is fully opaque, and a point 70 px below it carries only
        // partial glow.
        assertEquals(255, Color.alpha(painted.getPixel(150, 150)));
        int glow = Color.alpha(painted.getPixel(150, 220));
        assertTrue(glow > 0 && glow < 255);
    }

    @Test
    public void brushSizeAndGlowSlidersShapeTheStroke() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        EditorScreen.click(editor, R.id.ib_brush);
        // With glow at 0, a point 25 px off the stroke's line is still fully opaque, so the
        // default brush is thicker than that.
        EditorScreen.slide(editor, R.id.seekBrushGlow, 0);
        strokeAcrossTheMiddle(editor.brushView);
        assertEquals(255, Color.alpha(EditorScreen.overlay(editor).getPixel(150, 175)));
        // Clearing between runs keeps each stroke from being measured on top of the one before.
        EditorScreen.click(editor, R.id.b_clear);
        // At size 5 the same point 25 px off the line is fully transparent while the centre stays
        // opaque.
        EditorScreen.slide(editor, R.id.seekBrush, 5);
        strokeAcrossTheMiddle(editor.brushView);
        Bitmap thin = EditorScreen.overlay(editor);
        assertEquals(255, Color.alpha(thin.getPixel(150, 150)));
        assertEquals(0, Color.alpha(thin.getPixel(150, 175)));
        EditorScreen.click(editor, R.id.b_clear);
        // Raising glow to 150 makes that point partly covered again.
        EditorScreen.slide(editor, R.id.seekBrushGlow, 150);
        strokeAcrossTheMiddle(editor.brushView);
        assertTrue(Color.alpha(EditorScreen.overlay(editor).getPixel(150, 175)) > 0);
    }

    @Test
    public void clearDropsTheBrushStrokes() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        EditorScreen.click(editor, R.id.ib_brush);
        // Clearing before the baseline is taken means the baseline is the cleared state, not the
        // state the editor opened in.
        EditorScreen.click(editor, R.id.b_clear);
        Bitmap cleared = EditorScreen.overlay(editor);
        strokeAcrossTheMiddle(editor.brushView);
        Bitmap painted = EditorScreen.overlay(editor);
        assertTrue(EditorScreen.differing(cleared, painted) > 1000);
        EditorScreen.click(editor, R.id.b_clear);
        assertEquals(0, EditorScreen.differing(cleared, EditorScreen.overlay(editor)));
        // the same stroke again gives the same picture: nothing of the first one is left under it
        strokeAcrossTheMiddle(editor.brushView);
        // A repeat of the stroke matching the first one exactly shows that clear left nothing
        // behind.
        assertEquals(0, EditorScreen.differing(painted, EditorScreen.overlay(editor)));
    }

    @Test
    public void eraserStrokeCutsTheMaskAndClearRestoresIt() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        EditorScreen.defaultMask(editor);
        Bitmap mask = EditorScreen.overlay(editor);
        EditorScreen.click(editor, R.id.ib_eraser);
        strokeAcrossTheMiddle(editor.eraserView);
        Bitmap erased = EditorScreen.overlay(editor);
        // The mask is drawn at the centre before erasing and fully cut there afterwards.
        assertTrue(Color.alpha(mask.getPixel(150, 150)) > 0);
        assertEquals(0, Color.alpha(erased.getPixel(150, 150)));
        // A pixel far above the stroke is compared whole, colour included, and must be untouched.
        assertEquals(mask.getPixel(150, 20), erased.getPixel(150, 20));
        EditorScreen.click(editor, R.id.b_clear);
        // Clear restores the mask exactly, not just its alpha.
        assertEquals(0, EditorScreen.differing(mask, EditorScreen.overlay(editor)));
    }

    @Test
    public void brushAndEraserFollowTheFingerOnAWidePicture() throws Exception {
        // a 16:9 picture fills the width of the brush and eraser views, which are less wide for their height;
        // a finger from a fifth to four fifths across them ends, with the brush's round tip, at 88 and 552
        EditorActivity editor = EditorScreen.open(640, 360);
        EditorScreen.click(editor, R.id.ib_brush);
        strokeAcrossTheMiddle(editor.brushView);
        Bitmap painted = EditorScreen.overlay(editor);
        assertEquals(255, Color.alpha(painted.getPixel(88, 180)));
        assertEquals(255, Color.alpha(painted.getPixel(552, 180)));
        // the glow reaches the picture's edge: the brush layer leaves no strip of it uncovered
        assertTrue(Color.alpha(painted.getPixel(0, 180)) > 0);

        // A fresh editor is opened so the eraser test does not inherit the brush layer from the
        // first part.
        editor = EditorScreen.open(640, 360);
        EditorScreen.defaultMask(editor);
        EditorScreen.click(editor, R.id.ib_eraser);
        strokeAcrossTheMiddle(editor.eraserView);
        Bitmap erased = EditorScreen.overlay(editor);
        // The eraser is checked at 96 and 544, each 8 px inside the brush's ends.
        assertEquals(0, Color.alpha(erased.getPixel(96, 180)));
        assertEquals(0, Color.alpha(erased.getPixel(544, 180)));
    }

    @Test
    public void erasedPartStaysOutOfASeeThroughBrushLayer() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        EditorScreen.defaultMask(editor);
        EditorScreen.click(editor, R.id.ib_eraser);
        strokeAcrossTheMiddle(editor.eraserView);
        EditorScreen.click(editor, R.id.ib_effect);
        // Transparency is set to 128 so the brush layer drawn next is partly see-through.
        EditorScreen.slide(editor, R.id.seekTransparency, 128);
        EditorScreen.click(editor, R.id.ib_brush);
        strokeAcrossTheMiddle(editor.brushView);
        Bitmap painted = EditorScreen.overlay(editor);
        // 70 px above the stroke the mask still shows, but the erased centre stays fully clear
        // even with the brush drawn over it.
        assertTrue(Color.alpha(painted.getPixel(150, 80)) > 0);
        assertEquals(0, Color.alpha(painted.getPixel(150, 150)));
    }

    /** A finger drawn across the middle of a drawing view, from a fifth of its width to four fifths. */
    private static void strokeAcrossTheMiddle(View view) {
        // A down event, ten moves a tenth of the way apart and an up event, with times 1 ms apart.
        // For a 300 px wide view the finger goes from 60 to 240 in steps of 18.
        float y = view.getHeight() / 2f;
        float from = view.getWidth() / 5f;
        float to = view.getWidth() * 4 / 5f;
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 11, MotionEvent.ACTION_UP, to, y, 0));
        // Idling lets any work the stroke posted finish before the caller reads the overlay.
        EditorScreen.idle();
    }


    /** Clicks a pick-colour button and returns the channel sliders of the picker it shows. */
    private static List<SeekBar> pick(EditorActivity editor, int id) {
        EditorScreen.click(editor, id);
        List<SeekBar> bars = new ArrayList<>();
        // The search is depth first in child order, so the list follows the sliders' on-screen
        // order, which is the channel order.
        collectSeekBars(picker(editor).getWindow().getDecorView(), bars);
        return bars;
    }

    private static void confirm(EditorActivity editor) {
        picker(editor).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditorScreen.idle();
    }

    private static AlertDialog picker(EditorActivity editor) {
        // The fragment must have been shown under the tag "ChromaDialog". The cast holds for a
        // fragment that builds an AlertDialog, as ColorPickerDialog does.
        return (AlertDialog) ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("ChromaDialog")).getDialog();
    }

    private static void collectSeekBars(View view, List<SeekBar> bars) {
        // Recursion stops at each SeekBar and descends only into ViewGroups. Other leaf views are
        // skipped.
        if (view instanceof SeekBar) {
            bars.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectSeekBars(((ViewGroup) view).getChildAt(i), bars);
            }
        }
    }
}
