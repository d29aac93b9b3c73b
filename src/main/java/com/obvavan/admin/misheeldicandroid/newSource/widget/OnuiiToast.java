package com.obvavan.admin.misheeldicandroid.newSource.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.obvavan.admin.misheeldicandroid.R;

public class OnuiiToast extends Toast {
    public OnuiiToast(Context context) {
        super(context);
    }

    /**
     * Restyles the platform text toast with a custom background and white, centered, 14 sp text
     * without font padding. Where the platform gives a text toast no view (Android 11+ for apps
     * targeting it), the plain toast is returned.
     */
    public static Toast makeOnuiiText(Context context, CharSequence text, int duration) {
        Toast toast = makeText(context, text, duration);

        View toastView = toast.getView();
        if (toastView == null) return toast;
        toastView.setBackgroundResource(R.drawable.shape_toast);

        TextView toastMessage = toastView.findViewById(android.R.id.message);
        toastMessage.setIncludeFontPadding(false);
        // The unit defaults to sp.
        toastMessage.setTextSize(14);
        toastMessage.setTextColor(Color.WHITE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            toastMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        return toast;
    }

    /**
     * Resolves the resource text first. An unknown id throws NotFoundException.
     */
    public static Toast makeOnuiiText(Context context, @StringRes int resId, int duration)
            throws Resources.NotFoundException {
        return makeOnuiiText(context, context.getResources().getText(resId), duration);
    }

}
