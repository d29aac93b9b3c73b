package com.obvavan.admin.misheeldicandroid.misheelWeb

import androidx.appcompat.app.AppCompatActivity

/** PLACEHOLDER until helper sentence's web list (MisheelWebListActivity.kt) joins the build. */
class MisheelWebListActivity : AppCompatActivity()
