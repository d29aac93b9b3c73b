/*
 * Wrap-content linear layout params that also carry a tag's horizontal and vertical spacing
 * values.
 */
package com.obvavan.admin.misheeldicandroid.newSource.categoryTagView

import android.widget.LinearLayout

class TagLayoutParams(val horizontalSpacing: Int, val verticalSpacing: Int) : LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
