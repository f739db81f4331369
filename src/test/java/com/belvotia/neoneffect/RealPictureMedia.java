/*
 * Swaps in a MediaStore.Images.Media shadow whose getBitmap runs the framework's own code, so
 * tests get the picture the URI points to. The shadow method forwards to a reflector interface,
 * and the @Direct method of that interface reaches the real, unshadowed implementation.
 */
package com.belvotia.neoneffect;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's own MediaStore.Images.Media shadow answers every getBitmap with a blank 100x100
 * bitmap; this one lets the framework's code decode the picture the URI names (robolectric.properties).
 */
@Implements(MediaStore.Images.Media.class)
public class RealPictureMedia {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) {
        // @Direct skips this shadow; a plain call would land back here again.
        return reflector(MediaReflector.class).getBitmap(cr, url);
    }

    @ForType(MediaStore.Images.Media.class)
    interface MediaReflector {
        @Direct
        Bitmap getBitmap(ContentResolver cr, Uri url);
    }
}
