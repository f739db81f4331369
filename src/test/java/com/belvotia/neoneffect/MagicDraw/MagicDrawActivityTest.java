/*
 * Exercises MagicDrawActivity: its canvas, mirror patterns, colour and brush buttons, clear, undo
 * and redo, save, and the back arrow. A fresh activity is built before each test, and the screen
 * centre is kept as the point from which patterns are measured. Strokes go straight to drawingView
 * as single-pointer touch events. Results are read in two ways: by drawing the view into a bitmap
 * and testing brightness at points on a circle around the centre, and by reading the private
 * commands list of DrawCommandList through reflection.
 */
package com.belvotia.neoneffect.MagicDraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import com.belvotia.neoneffect.R;
import com.belvotia.neoneffect.ShareActivity;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import unnamed.DrawCommand;
import unnamed.DrawCommandList;

@RunWith(RobolectricTestRunner.class)
public class MagicDrawActivityTest {
    private MagicDrawActivity activity;
    private float centreX;
    private float centreY;

    @Before
    public void openTheLauncher() {
        activity = Robolectric.buildActivity(MagicDrawActivity.class).setup().get();
        centreX = activity.screenWidth / 2;
        centreY = activity.screenHeight / 2;
    }

    private void touch(int action, float x, float y) {
        // The event has down time and event time 0 and meta state 0, with one pointer at (x, y).
        activity.drawingView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A short stroke from (x, y) to (x + dx, y + dy), as a finger draws it. */
    private void stroke(float x, float y, float dx, float dy) {
        // Down, two moves through the midpoint and the end, then up at the end point.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private Bitmap canvas() {
        View view = activity.drawingView;
        // Renders the view's current content into a fresh bitmap of the view's size, so the test
        // sees what the view would draw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean lit(Bitmap bitmap, double x, double y) {
        int pixel = bitmap.getPixel((int) Math.round(x), (int) Math.round(y));
        // A pixel counts as lit when its channel sum is over 60 of 765, so the black canvas reads
        // as unlit.
        return Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) > 60;
    }

    /** Whether the canvas is lit at the given angle (degrees, clockwise from the right) and distance from the centre. */
    private boolean litAround(Bitmap bitmap, double degrees, double radius) {
        double a = Math.toRadians(degrees);
        // Screen y grows downward, so angles run clockwise. Radius 100 at 90 degrees samples
        // (centreX, centreY + 100).
        return lit(bitmap, centreX + radius * Math.cos(a), centreY + radius * Math.sin(a));
    }

    private Dialog click(int buttonId) {
        activity.findViewById(buttonId).performClick();
        // May return null when no dialog has been made, or an older dialog when the click made
        // none.
        return ShadowDialog.getLatestDialog();
    }

    private List<DrawCommand> commands() throws Exception {
        // Reads the private "commands" field by name, so renaming it breaks these tests.
        Field field = DrawCommandList.class.getDeclaredField("commands");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<DrawCommand> commands = (List<DrawCommand>) field.get(activity.commandList);
        return commands;
    }

    private static int litWidth(Bitmap bitmap, int y) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if (lit(bitmap, x, y)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void opensWithToolbarBlackCanvasButtonsAndMenu() {
        ActionBar bar = activity.getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(activity.drawingView, ((LinearLayout) activity.findViewById(R.id.LinearLayout4)).getChildAt(0));
        // Radius 0 samples the centre itself.
        assertFalse(litAround(canvas(), 0, 0));
        for (int id : new int[]{R.id.btn_color, R.id.btn_clear, R.id.btn_brush, R.id.btn_mirror}) {
            assertTrue(activity.findViewById(id).hasOnClickListeners());
        }
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals(3, menu.size());
        assertEquals(R.id.menu_undo, menu.getItem(0).getItemId());
    }

    @Test
    public void aStrokeIsRepeatedAtTheEighteenPointsOfTheDefaultPattern() throws Exception {
        // A 2 px vertical stroke at 100 px right of centre.
        stroke(centreX + 100, centreY, 0, 2);

        Bitmap bitmap = canvas();
        // The default pattern places a copy every 20 degrees, 18 in all, and leaves 10 degrees,
        // between two copies, dark.
        for (int degrees = 0; degrees < 360; degrees += 20) {
            assertTrue("copy at " + degrees, litAround(bitmap, degrees, 100));
        }
        assertFalse(litAround(bitmap, 10, 100));
        // The command at index 1 records the stroke's ACTION_DOWN.
        assertEquals(MotionEvent.ACTION_DOWN, commands().get(1).kind);
    }

    @Test
    public void aMirrorPatternSetsHowManyCopiesAStrokeMakes() {
        click(R.id.btn_mirror).findViewById(R.id.m14).performClick();
        // Pattern m14 sets shape 14 and gives four copies, 90 degrees apart; 40 degrees stays
        // dark.
        assertEquals(14, activity.drawEngine.pattern.shape);
        stroke(centreX + 100, centreY, 0, 2);

        Bitmap bitmap = canvas();
        for (int degrees = 0; degrees < 360; degrees += 90) {
            assertTrue("copy at " + degrees, litAround(bitmap, degrees, 100));
        }
        assertFalse(litAround(bitmap, 40, 100));

        click(R.id.btn_mirror).findViewById(R.id.m01).performClick();
        stroke(centreX - 60, centreY, 0, 2);
        // Pattern m01 draws only the stroke itself, with no copy on the opposite side.
        assertTrue(litAround(canvas(), 180, 60));
        assertFalse(litAround(canvas(), 0, 60));
    }

    @Test
    public void theCentreButtonsSwitchBetweenDrawAndOffsetMode() throws Exception {
        click(R.id.btn_mirror).findViewById(R.id.btncenter2).performClick();
        // offset mode: the pattern is centred on where the stroke starts
        stroke(centreX + 100, centreY, 40, 0);
        Bitmap bitmap = canvas();
        // A copy lands at start - 40, mirrored around the stroke's start rather than the canvas
        // centre, and nothing appears at 120 px left of the canvas centre.
        assertTrue(lit(bitmap, centreX + 100 - 40, centreY));
        assertFalse(litAround(bitmap, 180, 120));
        // Five back from the end is the record just before the stroke's four touch events, so it
        // is the one left by the centre button.
        assertEquals(8, commands().get(commands().size() - 5).kind);

        click(R.id.btn_mirror).findViewById(R.id.btncenter1).performClick();
        stroke(centreX + 100, centreY, 40, 0);
        assertTrue(litAround(canvas(), 180, 120));
        assertEquals(7, commands().get(commands().size() - 5).kind);
    }

    @Test
    public void theColourButtonCyclesAndEachClickIsRecorded() throws Exception {
        // The expected colours for the first nine clicks, in order.
        int[] fixed = {Color.BLUE, Color.CYAN, Color.GREEN, Color.RED, Color.YELLOW,
                Color.rgb(228, 147, 75), Color.rgb(249, 137, 245), Color.rgb(61, 129, 255), Color.rgb(34, 254, 11)};
        List<Character> kinds = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            activity.findViewById(R.id.btn_color).performClick();
            DrawCommand last = commands().get(commands().size() - 1);
            kinds.add(last.kind);
            if (i < fixed.length) {
                // The colour is stored split: the low 16 bits as a short in x, and the red byte in
                // y. Color.BLUE gives x = 255 and y = 0, while Color.CYAN's low bits 0xFFFF become
                // -1 as a short.
                assertEquals((short) (fixed[i] & 0xffff), last.x, 0);
                assertEquals((fixed[i] >> 16) & 0xff, last.y, 0);
            }
        }
        // Nine colour records, then two other kinds on clicks 10 and 11, then a colour again on
        // click 12.
        assertEquals(List.of('\3', '\3', '\3', '\3', '\3', '\3', '\3', '\3', '\3', '\5', '\6', '\3'), kinds);
        // after the cycle comes round, the strokes are cyan again
        assertEquals((short) (Color.CYAN & 0xffff), commands().get(commands().size() - 1).x, 0);
    }

    @Test
    public void aBrushSizeChangesTheStrokeWidth() throws Exception {
        click(R.id.btn_mirror).findViewById(R.id.m01).performClick();
        Dialog brushes = click(R.id.btn_brush);
        // Idles so the brush dialog is laid out before its buttons' line counts and widths are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.brush1, R.id.brush2, R.id.brush3, R.id.brush4}) {
            Button size = brushes.findViewById(id);
            assertEquals(1, size.getLineCount());
            assertTrue(size.getWidth() > size.getPaint().measureText(size.getText().toString()));
        }
        brushes.findViewById(R.id.brush1).performClick();
        stroke(centreX, centreY - 60, 0, 40);
        // The row 40 px above centre crosses the vertical stroke, which runs from 60 to 20 px
        // above centre, and m01 leaves only the one copy to measure.
        int small = litWidth(canvas(), (int) centreY - 40);

        click(R.id.btn_brush).findViewById(R.id.brush4).performClick();
        stroke(centreX, centreY - 60, 0, 40);
        int large = litWidth(canvas(), (int) centreY - 40);

        // The large brush must be more than half as wide again as the small one; for example,
        // small = 4 needs large > 6.
        assertTrue(small + " < " + large, small * 3 / 2 < large);
        assertEquals(14, commands().get(commands().size() - 5).kind);
    }

    @Test
    public void clearAsksFirstAndEmptiesTheCanvas() {
        // Clearing an empty canvas opens no dialog.
        assertNull(click(R.id.btn_clear));

        stroke(centreX + 100, centreY, 0, 2);
        Dialog dialog = click(R.id.btn_clear);
        assertTrue(dialog.isShowing());
        ((LinearLayout) dialog.findViewById(R.id.pdlg_buttons)).getChildAt(0).performClick();

        assertFalse(dialog.isShowing());
        assertFalse(litAround(canvas(), 0, 100));
    }

    @Test
    public void undoHidesAndRedoRestoresTheLastStroke() {
        stroke(centreX + 100, centreY, 0, 2);
        shadowOf(activity).clickMenuItem(R.id.menu_undo);
        assertFalse(litAround(canvas(), 0, 100));
        shadowOf(activity).clickMenuItem(R.id.menu_redo);
        assertTrue(litAround(canvas(), 0, 100));
    }

    @Test
    public void saveWritesAJpegAndOpensTheShareScreen() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/" + activity.getString(R.string.app_name));
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // Saving an empty canvas starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        stroke(centreX + 100, centreY, 0, 2);
        shadowOf(activity).clickMenuItem(R.id.menu_save);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        File saved = new File(started.getStringExtra("saved_path"));
        assertEquals(folder, saved.getParentFile());
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        // The JPEG is as wide as canvasContainer.
        assertEquals(activity.canvasContainer.getWidth(), jpeg.getWidth());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBackArrowClosesTheScreen() {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // screenWidth keeps its measured value after the screen finishes.
        assertNotEquals(0, activity.screenWidth);
    }
}
