/*
 * Registers one extra model loader with Glide at start-up and turns off manifest module scanning.
 */
package com.obvavan.admin.misheeldicandroid;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;

/**
 * The app's Glide module, from which GlideApp is generated. It lets Glide load a Firebase
 * StorageReference (the lesson, web-list and Tube images) through FirebaseUI's loader.
 */
@GlideModule
public final class MisheelGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // append keeps Glide's built-in loaders and adds this one for StorageReference models.
        // FirebaseUI's factory turns each reference into an InputStream of the stored file.
        registry.append(StorageReference.class, InputStream.class, new FirebaseImageLoader.Factory());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from also looking up modules declared in the manifest, so
        // only this annotated module configures it.
        return false;
    }
}
