/*
 * Plain stand-in for Fresco's entry point: the real Fresco needs native libraries (SoLoader) that
 * a JVM host does not have. initialize does nothing; SimpleDraweeView shows images by itself.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {
    public static void initialize(Context context) {
    }
}
