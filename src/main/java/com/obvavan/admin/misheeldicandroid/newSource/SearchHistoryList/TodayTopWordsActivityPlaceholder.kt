package com.obvavan.admin.misheeldicandroid.newSource.SearchHistoryList

import androidx.appcompat.app.AppCompatActivity

/** PLACEHOLDER until helper search's top words (TodayTopWordsActivity.kt) joins the build. */
class TodayTopWordsActivity : AppCompatActivity()
