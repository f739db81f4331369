/*
 * Robolectric tests that drive the mask panel of an editor opened through EditorScreen. They click
 * each preset and check the mode it sets and that the overlay changes, and check that locked
 * presets raise the ad prompt and leave everything as it was. Each shape slider is checked for a
 * preview while it is dragged and for applying its value on release, along with rotate, invert and
 * generate. The tests also cover a one-finger drag that changes offsetX and offsetY, the move menu
 * that limits or locks it, and a two-finger pinch that changes shapeSize.
 */
package com.belvotia.neoneffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mask panel's presets, sliders and buttons, and the drag and pinch that move and resize the shape. */
@RunWith(RobolectricTestRunner.class)
public class EditorMaskTest {

    @Test
    public void eachFreePresetDrawsItsMask() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        // The ring is drawn first so every preset in the table switches away from a drawn mask.
        // The table's last entry returns to the ring from a different one.
        EditorScreen.click(editor, R.id.ib_presetRing);
        // Each row pairs a preset button with the mode it is expected to set. Several presets
        // share mode 0.
        int[][] presets = {{R.id.ib_presetTri, 0}, {R.id.ib_presetSquare, 0}, {R.id.ib_presetPoly, 0},
                {R.id.ib_presetStar, 0}, {R.id.ib_presetHeart, 7}, {R.id.ib_presetRect, 13}, {R.id.ib_presetWeb, 14},
                {R.id.ib_presetFrame, 10}, {R.id.ib_presetGlasses, 9}, {R.id.ib_presetZebra, 5}, {R.id.ib_presetLine, 1},
                {R.id.ib_presetLevel, 11}, {R.id.ib_presetHalf, 2}, {R.id.ib_presetRing, 0}};
        for (int[] preset : presets) {
            Bitmap before = EditorScreen.overlay(editor);
            EditorScreen.click(editor, preset[0]);
            assertEquals(preset[1], editor.mode);
            assertTrue(EditorScreen.differing(before, EditorScreen.overlay(editor)) > 0);
        }
    }

    @Test
    public void lockedPresetAsksForAnAdAndStaysLocked() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        Bitmap before = EditorScreen.overlay(editor);
        int[][] locked = {{R.id.ib_presetEQ, R.id.iv_locked_ib_presetEQ}, {R.id.ib_presetParticle, R.id.iv_locked_ib_presetParticle},
                {R.id.ib_presetRain, R.id.iv_locked_ib_presetRain}, {R.id.ib_presetWave, R.id.iv_locked_ib_presetWave},
                {R.id.ib_presetZ, R.id.iv_locked_ib_presetZ}};
        for (int[] item : locked) {
            EditorScreen.click(editor, item[0]);
            // The prompt is read through the message view id of PopupDialog's layout.
            Dialog ask = ShadowDialog.getLatestDialog();
            assertEquals("Watch an ad to unlock this item...!", ((TextView) ask.findViewById(R.id.pdlg_message)).getText().toString());
            ask.dismiss();
            assertEquals(View.VISIBLE, editor.findViewById(item[1]).getVisibility());
            // The mode stays 91, and the overlay stays the very same object, so nothing was
            // redrawn.
            assertEquals(91, editor.mode);
            assertSame(before, EditorScreen.overlay(editor));
        }
    }

    @Test
    public void maskSlidersPreviewWhileDraggingAndApplyOnRelease() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        // Each row holds a preset, its slider, and two progress values to drag through.
        int[][] drags = {{R.id.ib_presetHeart, R.id.seekMaskStroke, 20, 60}, {R.id.ib_presetTri, R.id.seekMaskRotation, 60, 120},
                {R.id.ib_presetPoly, R.id.seekCorners, 2, 6}, {R.id.ib_presetStar, R.id.seekStarSize, 30, 60},
                {R.id.ib_presetFrame, R.id.seekCornerRadius, 5, 20}, {R.id.ib_presetLine, R.id.seekLines, 0, 2},
                {R.id.ib_presetRect, R.id.seekFractLength, 3, 6},
                {R.id.ib_presetZebra, R.id.seekInterval, 0, 40}};
        for (int[] d : drags) {
            EditorScreen.click(editor, d[0]);
            Bitmap before = EditorScreen.overlay(editor);
            assertTrue(editor.findViewById(d[1]).isShown());
            // slide returns the overlays shown at the two values while dragging. The overlay after
            // release is then compared with the starting one.
            Bitmap[] previews = EditorScreen.slide(editor, d[1], d[2], d[3]);
            assertNotSame(before, previews[0]);
            assertTrue(EditorScreen.differing(previews[0], previews[1]) > 0);
            assertTrue(EditorScreen.differing(before, EditorScreen.overlay(editor)) > 0);
        }
        // the part number has no preview; on release the web is drawn with progress / 5 lines
        EditorScreen.click(editor, R.id.ib_presetWeb);
        Bitmap before = EditorScreen.overlay(editor);
        EditorScreen.slide(editor, R.id.seekPartNumber, 100);
        // Progress 100 divided by 5 gives 20 parts.
        assertEquals(20, editor.partCount);
        assertTrue(EditorScreen.differing(before, EditorScreen.overlay(editor)) > 0);
        // below 25 it stays at its smallest, 5
        EditorScreen.slide(editor, R.id.seekPartNumber, 10);
        // Progress 10 gives 2, which is raised to the minimum of 5.
        assertEquals(5, editor.partCount);
    }

    @Test
    public void rotateInvertAndGenerateRedrawTheMask() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        // Each row pairs a preset with a button that must be visible under that preset and must
        // redraw the mask.
        int[][] presses = {{R.id.ib_presetTri, R.id.b_rotateMask}, {R.id.ib_presetRing, R.id.b_invertMask},
                {R.id.ib_presetWeb, R.id.b_generate}};
        for (int[] press : presses) {
            EditorScreen.click(editor, press[0]);
            Bitmap before = EditorScreen.overlay(editor);
            assertTrue(editor.findViewById(press[1]).isShown());
            EditorScreen.click(editor, press[1]);
            assertTrue(EditorScreen.differing(before, EditorScreen.overlay(editor)) > 0);
        }
    }

    @Test
    public void rotateWithNoNextLayoutLeavesTheEditorUsable() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        EditorScreen.click(editor, R.id.ib_presetLine);
        // Progress 3 goes one step past the range the slider test uses before rotating.
        EditorScreen.slide(editor, R.id.seekLines, 3);
        EditorScreen.click(editor, R.id.b_rotateMask);
        Bitmap lines = EditorScreen.overlay(editor);
        EditorScreen.click(editor, R.id.ib_presetRing);
        assertTrue(EditorScreen.differing(lines, EditorScreen.overlay(editor)) > 0);
        // mode 5's rotation with a direction it does not cycle
        EditorScreen.click(editor, R.id.ib_presetZebra);
        // linePattern is set directly to a value outside the cycle that rotation steps through.
        editor.linePattern = 1234;
        EditorScreen.click(editor, R.id.b_rotateMask);
        EditorScreen.click(editor, R.id.ib_presetRing);
        // Switching back to the ring must still work and set mode 0.
        assertEquals(0, editor.mode);
    }

    @Test
    public void dragMovesTheShape() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        EditorScreen.click(editor, R.id.ib_presetRing);
        Bitmap before = EditorScreen.overlay(editor);
        EditorScreen.dragFinger(editor, 50, 30);
        // A free drag moves the shape by exactly the finger's distance on each axis.
        assertEquals(50, editor.offsetX);
        assertEquals(30, editor.offsetY);
        assertTrue(EditorScreen.differing(before, EditorScreen.overlay(editor)) > 0);
    }

    @Test
    public void moveMenuKeepsTheDragToOneAxisOrLocksIt() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        EditorScreen.click(editor, R.id.ib_presetRing);
        Menu menu = ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu();
        // Each menu press moves to the next state. The first keeps only vertical movement, the
        // second only horizontal, the third locks movement and shows a toast, and the fourth frees
        // both axes again.
        menu.performIdentifierAction(R.id.action_move, 0);
        EditorScreen.dragFinger(editor, 50, 30);
        assertEquals(0, editor.offsetX);
        assertEquals(30, editor.offsetY);
        menu.performIdentifierAction(R.id.action_move, 0);
        EditorScreen.dragFinger(editor, 50, 30);
        assertEquals(50, editor.offsetX);
        assertEquals(30, editor.offsetY);
        menu.performIdentifierAction(R.id.action_move, 0);
        // Idling lets the posted toast appear before its text is read.
        EditorScreen.idle();
        assertEquals(editor.getString(R.string.move_locked), ShadowToast.getTextOfLatestToast());
        Bitmap before = EditorScreen.overlay(editor);
        EditorScreen.dragFinger(editor, 50, 30);
        assertEquals(50, editor.offsetX);
        // A locked drag leaves the offsets and the overlay unchanged.
        assertEquals(0, EditorScreen.differing(before, EditorScreen.overlay(editor)));
        menu.performIdentifierAction(R.id.action_move, 0);
        EditorScreen.dragFinger(editor, 50, 30);
        // Once movement is free again, the offsets add to the earlier 50 and 30.
        assertEquals(100, editor.offsetX);
        assertEquals(60, editor.offsetY);
    }

    @Test
    public void pinchResizesTheShape() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        EditorScreen.click(editor, R.id.ib_presetRing);
        Bitmap before = EditorScreen.overlay(editor);
        Bitmap preview = pinchOut(editor, 6);
        // Spreading the fingers 120 px past their 200 px gap is expected to grow shapeSize above
        // 300.
        assertTrue(editor.shapeSize > 300);
        assertNotSame(before, preview);
        assertTrue(EditorScreen.differing(before, EditorScreen.overlay(editor)) > 0);
        // the frame's inset (125) grows smaller from where it was, with no jump
        EditorScreen.click(editor, R.id.ib_presetFrame);
        pinchOut(editor, 3);
        // The frame starts from its inset of 125, and the pinch must move it down without dropping
        // to zero.
        assertTrue(editor.shapeSize < 125 && editor.shapeSize > 0);
    }

    /** Two fingers 200 px apart spread by 20 px a step, then lifted; gives what the picture showed before the lift. */
    private static Bitmap pinchOut(EditorActivity editor, int steps) {
        // Puts pointer index 1 into the action bits so the pointer events refer to the second
        // finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        EditorScreen.touch(editor, MotionEvent.ACTION_DOWN, -100, 0);
        EditorScreen.touch(editor, MotionEvent.ACTION_POINTER_DOWN | second, -100, 0, 100, 0);
        for (int step = 1; step <= steps; step++) {
            // Each finger moves 10 px outward per step, so the gap grows by 20. After 6 steps they
            // are 320 px apart.
            EditorScreen.touch(editor, MotionEvent.ACTION_MOVE, -100 - 10 * step, 0, 100 + 10 * step, 0);
        }
        // The overlay is captured before the fingers lift, so it shows the live preview rather
        // than the applied result.
        Bitmap preview = EditorScreen.overlay(editor);
        EditorScreen.touch(editor, MotionEvent.ACTION_POINTER_UP | second, -100 - 10 * steps, 0, 100 + 10 * steps, 0);
        EditorScreen.touch(editor, MotionEvent.ACTION_UP, -100 - 10 * steps, 0);
        EditorScreen.idle();
        return preview;
    }

}
