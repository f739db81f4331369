/*
 * Drives the editor through its toolbar menu, save button, back key and locked presets the way a
 * user would, and checks what the screen then shows. Each test opens its own editor through
 * EditorScreen.open, which puts a generated picture on screen. The private helpers pick a menu
 * item, find the dialog on show by its heading and press its buttons by position. Each helper
 * idles the main looper afterwards, so that posted dialogs, toasts and redraws exist before the
 * assertions run. Overlays are compared sample by sample with EditorScreen.differing. The saved
 * JPEG is compared with unlike, which tolerates compression loss.
 */
package com.belvotia.neoneffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The editor's menu, save, back and ad unlock, used as a person uses them. */
@RunWith(RobolectricTestRunner.class)
public class EditorMenuSaveTest {

    /** Picks a toolbar menu item, as the toolbar hands it to the editor. */
    private static void menu(EditorActivity editor, int id) {
        // The RoboMenuItem carries only the id, so the editor has only the id to go on. The idle
        // afterwards lets dialogs and toasts posted by the handler appear.
        editor.onOptionsItemSelected(new RoboMenuItem(id));
        EditorScreen.idle();
    }

    private static Menu toolbarMenu(EditorActivity editor) {
        // Tests read items by position in this menu: item 0 for its visibility and item 1 for its
        // icon.
        return ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu();
    }

    /** The dialog on show, and its heading. */
    private static Dialog dialog(String heading) {
        // The latest dialog may be a stale one from an earlier step, so it must be showing and
        // carry the expected heading before a test presses anything on it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(heading, ((TextView) dialog.findViewById(R.id.pdlg_heading)).getText().toString());
        return dialog;
    }

    /** Presses the n-th button of the dialog on show. */
    private static void press(Dialog dialog, int n) {
        ((LinearLayout) dialog.findViewById(R.id.pdlg_buttons)).getChildAt(n).performClick();
        // Buttons count in layout order from 0. In the back dialog, 0 closes the editor and 1
        // keeps it open.
        EditorScreen.idle();
    }


    private static int iconRes(EditorActivity editor) {
        // Icons are compared by the resource they were loaded from, not by pixels. The cast fails
        // if the icon is not a BitmapDrawable.
        return shadowOf((BitmapDrawable) toolbarMenu(editor).getItem(1).getIcon()).getCreatedFromResId();
    }

    /** How many pixels of two same-sized pictures differ by more than a JPEG's loss. */
    private static int unlike(Bitmap a, Bitmap b) {
        int count = 0;
        // Sampling every third column and row gives 100 x 100 = 10,000 samples on a 300 x 300
        // picture. The save test's bounds of 300 and 30 are counts out of these.
        for (int x = 0; x < a.getWidth(); x += 3) {
            for (int y = 0; y < a.getHeight(); y += 3) {
                int p = a.getPixel(x, y);
                int q = b.getPixel(x, y);
                // The colour distance is the sum of the three channel gaps, on a 0 to 765 scale.
                // For example, a gap of 40 in red and 25 in blue gives 65, which counts; alpha is
                // ignored.
                if (Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                        + Math.abs(Color.blue(p) - Color.blue(q)) > 60) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Turns the device's network off. */
    private static void networkOff() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void addedLayerKeepsTheShapeUntilAllLayersAreCleared() throws Exception {
        // Every toast checked below is the layer string followed by the new layer count.
        EditorActivity editor = EditorScreen.open(300, 300);
        EditorScreen.click(editor, R.id.ib_presetRing);
        Bitmap ring = EditorScreen.overlay(editor);

        menu(editor, R.id.action_layer);
        press(dialog("New Layer"), 0);
        assertEquals(editor.getString(R.string.layer) + 2, ShadowToast.getTextOfLatestToast());
        EditorScreen.click(editor, R.id.ib_presetSquare);
        // With a second layer active, the overlay shows both the ring and the square.
        Bitmap both = EditorScreen.overlay(editor);

        menu(editor, R.id.action_restore);
        // Button 0 confirms clearing, and the count drops back to layer 1.
        press(dialog("Clear all layers?"), 0);
        assertEquals(editor.getString(R.string.layer) + 1, ShadowToast.getTextOfLatestToast());
        Bitmap square = EditorScreen.overlay(editor);
        // The overlay after clearing differs both from the two-layer overlay and from the ring
        // alone, so the first layer is gone while the current shape remains.
        assertTrue(EditorScreen.differing(both, square) > 0);
        assertTrue(EditorScreen.differing(ring, square) > 0);
    }

    @Test
    public void layersStopAtThreeAndTheEditorStaysUsable() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        // Adds layers 2 and 3, each confirmed through the New Layer dialog.
        for (int layer = 2; layer <= 3; layer++) {
            EditorScreen.click(editor, R.id.ib_presetRing);
            menu(editor, R.id.action_layer);
            press(dialog("New Layer"), 0);
            assertEquals(editor.getString(R.string.layer) + layer, ShadowToast.getTextOfLatestToast());
        }
        EditorScreen.click(editor, R.id.ib_presetRing);
        menu(editor, R.id.action_layer);
        // A fourth layer request opens no dialog, so the latest dialog is still the one already
        // dismissed by its press.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Bitmap three = EditorScreen.overlay(editor);
        EditorScreen.click(editor, R.id.ib_presetSquare);
        // A preset click still redraws after the refused layer, so the editor was not left stuck.
        assertTrue(EditorScreen.differing(three, EditorScreen.overlay(editor)) > 0);
    }

    @Test
    public void moveMenuCyclesItsIconAndLocksTheShape() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        assertEquals(R.drawable.ic_action_move_xy, iconRes(editor));
        // The icon each press should leave, in order; the fourth press brings back the starting
        // icon.
        int[] icons = {R.drawable.ic_action_move_y, R.drawable.ic_action_move_x, R.drawable.ic_action_move_z,
                R.drawable.ic_action_move_xy};
        for (int i = 0; i < icons.length; i++) {
            menu(editor, R.id.action_move);
            assertEquals(icons[i], iconRes(editor));
            // Touch moving is off only after the third press, which sets the z icon.
            assertEquals(i != 2, editor.canTouchMove);
        }
        // After the whole cycle, the move_locked text is still the latest toast.
        assertEquals(editor.getString(R.string.move_locked), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recentreBringsTheMovedShapeBack() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        EditorScreen.click(editor, R.id.ib_presetRing);
        Bitmap centred = EditorScreen.overlay(editor);
        // Item 0 stays hidden while the shape is at its starting place.
        assertFalse(toolbarMenu(editor).getItem(0).isVisible());

        // Drags 60 px right and 40 px down from the centre.
        EditorScreen.dragFinger(editor, 60, 40);
        assertTrue(EditorScreen.differing(centred, EditorScreen.overlay(editor)) > 0);
        assertTrue(toolbarMenu(editor).getItem(0).isVisible());

        menu(editor, R.id.action_center);
        // Zero differing samples means recentring restores the exact pixels, not an approximation.
        assertEquals(0, EditorScreen.differing(centred, EditorScreen.overlay(editor)));
        assertFalse(toolbarMenu(editor).getItem(0).isVisible());
    }

    @Test
    public void saveWritesThePictureWithItsEffectAsksForARatingOnceAndOpensTheShareScreen() throws Exception {
        // Saved files must land directly in Pictures/<app_name> on public external storage.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/"
                + RuntimeEnvironment.getApplication().getString(R.string.app_name));
        EditorActivity editor = EditorScreen.open(300, 300);
        EditorScreen.click(editor, R.id.ib_presetRing);
        Bitmap effect = EditorScreen.overlay(editor);
        EditorScreen.click(editor, R.id.ib_save);

        // getNextStartedActivity hands back started intents in order. The share intent carries the
        // file path as "saved_path".
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        File saved = new File(started.getStringExtra("saved_path"));
        assertEquals(folder, saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpeg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(300, jpeg.getWidth());
        Bitmap picture = EditorScreen.shown(editor, R.id.iv_picture);
        // The shown bitmap is copied as mutable because a Canvas can only draw into a mutable
        // bitmap. The effect is drawn at (0, 0) on top of the picture, which is what the saved
        // file should match.
        Bitmap composite = picture.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(composite).drawBitmap(effect, 0, 0, null);
        // The JPEG is far from the bare picture (over 300 of 10,000 samples) yet close to the
        // composite (under 30), so the effect was baked in.
        assertTrue(unlike(jpeg, picture) > 300);
        assertTrue(unlike(jpeg, composite) < 30);
        assertTrue(editor.isFinishing());
        // With the network off, the rating dialog's first button only toasts and starts nothing.
        networkOff();
        press(dialog("Rate us ?"), 0);
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());

        // A second editor in the same test saves again; the share screen opens but no rating
        // dialog shows, so the rating is asked for only once.
        EditorActivity again = EditorScreen.open(300, 300);
        EditorScreen.click(again, R.id.ib_presetRing);
        EditorScreen.click(again, R.id.ib_save);
        assertEquals(ShareActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void saveThatCannotWriteSaysSoAndKeepsTheEditorOpen() throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/"
                + RuntimeEnvironment.getApplication().getString(R.string.app_name));
        EditorActivity editor = EditorScreen.open(300, 300);
        // folders stand where the pictures of the next half minute would be written, so the write fails
        long now = Calendar.getInstance().getTimeInMillis();
        // Covers every second from now up to 30 s ahead. Each mkdirs must return true, so every
        // directory is newly made.
        for (int second = 0; second < 30; second++) {
            assertTrue(new File(folder, editor.getString(R.string.app_name) + "_"
                    + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(now + second * 1000L)) + ".jpeg").mkdirs());
        }
        EditorScreen.click(editor, R.id.ib_presetRing);
        Bitmap ring = EditorScreen.overlay(editor);
        EditorScreen.click(editor, R.id.ib_save);

        // A failed write starts no share screen and leaves the editor running, with the error
        // shown in tv_saving.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.error_went_wrong), ((TextView) editor.findViewById(R.id.tv_saving)).getText().toString());
        // The mask panel and a preset still redraw after the failure.
        EditorScreen.click(editor, R.id.ib_mask);
        EditorScreen.click(editor, R.id.ib_presetSquare);
        assertTrue(EditorScreen.differing(ring, EditorScreen.overlay(editor)) > 0);
    }

    @Test
    public void rateWithANetworkOpensTheStorePage() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        EditorScreen.click(editor, R.id.ib_presetRing);
        EditorScreen.click(editor, R.id.ib_save);
        // Discards the share intent so that the next started intent is the store one.
        shadowOf(editor).getNextStartedActivity();
        press(dialog("Rate us ?"), 0);
        Intent store = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent is a plain ACTION_VIEW on the app's store page for this package id.
        assertEquals("https://play.google.com/store/apps/details?id=com.belvotia.neoneffect", store.getDataString());
    }

    @Test
    public void backAsksAndOnlyYesCloses() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        editor.onBackPressed();
        Dialog ask = dialog("Close Editor?");
        // Button 1 closes the dialog but not the editor; only button 0 finishes it, as checked
        // below.
        press(ask, 1);
        assertFalse(ask.isShowing());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        press(dialog("Close Editor?"), 0);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backDialogShowsItsHeadingAndButtonWordsWhole() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        editor.onBackPressed();
        // Idles once more so that the dialog's pending work has run before line counts and widths
        // are read.
        EditorScreen.idle();
        Dialog ask = dialog("Close Editor?");
        LinearLayout buttons = ask.findViewById(R.id.pdlg_buttons);
        String[] words = {"Close Editor?", "Yes", "No"};
        TextView[] views = {ask.findViewById(R.id.pdlg_heading), (TextView) buttons.getChildAt(0), (TextView) buttons.getChildAt(1)};
        for (int i = 0; i < views.length; i++) {
            assertEquals(words[i], views[i].getText().toString());
            // Each text must fit on one line and be wider than its measured text, so no word is
            // wrapped or clipped.
            assertEquals(1, views[i].getLineCount());
            assertTrue(views[i].getWidth() > views[i].getPaint().measureText(words[i]));
        }
    }

    @Test
    public void lockedItemAsksForAnAdThatNeverComesAndStaysLocked() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        Bitmap before = EditorScreen.overlay(editor);
        // The EQ preset is locked, so clicking it shows the "Alert !!!" dialog instead of drawing.
        EditorScreen.click(editor, R.id.ib_presetEQ);
        Dialog ask = dialog("Alert !!!");
        press(ask, 0);
        assertFalse(ask.isShowing());
        // Pressing the first button leaves a ProgressDialog as the latest dialog, and it is not
        // showing.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof android.app.ProgressDialog);
        assertFalse(wait.isShowing());
        // The lock icon stays, the mode stays at 91, and the overlay is the very same bitmap
        // object, so nothing was redrawn.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.iv_locked_ib_presetEQ).getVisibility());
        assertEquals(91, editor.mode);
        assertTrue(before == EditorScreen.overlay(editor));
        EditorScreen.click(editor, R.id.ib_presetEQ);
        ask = dialog("Alert !!!");
        // With no network, pressing the same button only toasts and leaves the ask dialog open.
        networkOff();
        press(ask, 0);
        assertEquals("Please Check Your Internet connection...", ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isShowing());
    }
}
