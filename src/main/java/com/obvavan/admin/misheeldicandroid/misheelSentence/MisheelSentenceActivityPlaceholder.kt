package com.obvavan.admin.misheeldicandroid.misheelSentence

import androidx.appcompat.app.AppCompatActivity

/** PLACEHOLDER until helper sentence's sentence screen lands. */
class MisheelSentenceActivity : AppCompatActivity()
