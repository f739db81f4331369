/*
 * Saves a picture in the editor, then opens the share screen with the very intent the editor
 * started, and checks what that screen shows and what it sends. The saved file's path travels in
 * the saved_path extra, and the sent stream is compared byte for byte with that file.
 */
package com.belvotia.neoneffect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The picture the editor has just saved, shown and shared. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void showsTheJustSavedPictureAndSendsIt() throws Exception {
        EditorActivity editor = EditorScreen.open(300, 300);
        EditorScreen.click(editor, R.id.ib_presetRing);
        EditorScreen.click(editor, R.id.ib_save);
        Intent saved = shadowOf(editor).getNextStartedActivity();
        // The path extra is what links the save to the byte check at the end.
        File file = new File(saved.getStringExtra("saved_path"));

        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, saved).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_saved)).getDrawable()).getBitmap();
        // 300 is the width the editor was opened with.
        assertEquals(300, shown.getWidth());

        activity.findViewById(R.id.b_shareSaved).performClick();
        // The share click starts a chooser, and the SEND intent sits inside it under EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The bytes are read through the content resolver, so the URI itself must resolve to the
        // saved file.
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }
}
