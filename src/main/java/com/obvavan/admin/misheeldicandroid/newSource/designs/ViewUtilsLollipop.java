/*
 * Sets a view's outline to its rectangular bounds. Callers must ensure API 21, since TargetApi
 * only suppresses lint.
 */
package com.obvavan.admin.misheeldicandroid.newSource.designs;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

class ViewUtilsLollipop {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static void setBoundsViewOutlineProvider(View view) {
        view.setOutlineProvider(ViewOutlineProvider.BOUNDS);
    }

}
