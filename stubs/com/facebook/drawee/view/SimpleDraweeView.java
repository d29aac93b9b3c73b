/*
 * Plain stand-in for Fresco's SimpleDraweeView: an ImageView whose setImageURI(String) shows
 * local images (file:, content:, android.resource: URIs) and clears the image for null; remote
 * URLs are not fetched.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SimpleDraweeView extends ImageView {
    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageURI(String uriString) {
        if (uriString == null || uriString.isEmpty()) {
            setImageDrawable(null);
            return;
        }
        Uri uri = Uri.parse(uriString);
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme) || "content".equals(scheme) || "android.resource".equals(scheme)) {
            setImageURI(scheme == null ? Uri.fromFile(new java.io.File(uriString)) : uri);
        } else {
            // Fresco would download and show http or https images; this stub just clears the view
            // for any other scheme.
            setImageDrawable(null);
        }
    }
}
