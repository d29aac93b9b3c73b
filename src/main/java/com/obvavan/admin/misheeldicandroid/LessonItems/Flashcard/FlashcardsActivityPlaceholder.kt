package com.obvavan.admin.misheeldicandroid.LessonItems.Flashcard

import androidx.appcompat.app.AppCompatActivity

/** PLACEHOLDER until helper search's flashcards screen joins the build. */
class FlashcardsActivity : AppCompatActivity()
