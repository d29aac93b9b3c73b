package com.obvavan.admin.misheeldicandroid;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Entry point of the app's Glide API (what Glide's annotation processor generates from
 * MisheelGlideModule; written out here since the processor is not run). The requests it gives
 * are GlideRequests, made by the generated module's request manager factory.
 */
public final class GlideApp {
    private GlideApp() {
    }

    public static GlideRequests with(Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
