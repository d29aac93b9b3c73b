/*
 * Plain stand-in for Fresco's entry point: the real Fresco needs native libraries (SoLoader) that
 * a JVM host does not have. initialize only records that it ran; SimpleDraweeView shows images by
 * itself.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {
    private static boolean initialized;

    public static synchronized void initialize(Context context) {
        initialized = true;
    }

    public static synchronized boolean hasBeenInitialized() {
        return initialized;
    }
}
