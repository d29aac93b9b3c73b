package com.obvavan.admin.misheeldicandroid.newSource

import androidx.appcompat.app.AppCompatActivity

/** PLACEHOLDER until helper search's search screen lands. */
class SearchWordActivity : AppCompatActivity()
