/*
 * Picks the setTextAppearance overload by API level: below M it passes the context, from M on only
 * the style resource.
 */
package com.obvavan.admin.misheeldicandroid.newSource.categoryTagView

import android.content.Context
import android.os.Build
import android.widget.TextView

fun TextView.setTextAppearanceV2(context: Context, resId: Int) {
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
        setTextAppearance(context,resId)
    } else setTextAppearance(resId)
}
