package com.obvavan.admin.misheeldicandroid.LessonItems.Textbook

import android.widget.EditText

private fun EditText.addTextChangedListener() {
    TODO("not implemented")
}
