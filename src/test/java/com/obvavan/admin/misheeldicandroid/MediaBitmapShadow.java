/*
 * A Robolectric shadow of MediaStore.Images.Media whose one static method answers getBitmap calls
 * made by app code during tests.
 */
package com.obvavan.admin.misheeldicandroid;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * Host setting for tests: MediaStore.Images.Media.getBitmap decodes the picture behind the URI, as
 * the platform does (Robolectric's own answers a blank 100x100 bitmap, which drops a shared picture).
 */
@Implements(MediaStore.Images.Media.class)
public class MediaBitmapShadow {
    /**
     * The stream is closed after decoding. BitmapFactory.decodeStream returns null for data it
     * cannot decode, and a URI that cannot be opened throws from openInputStream.
     */
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
