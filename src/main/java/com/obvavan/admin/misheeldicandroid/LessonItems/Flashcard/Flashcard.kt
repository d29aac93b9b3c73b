/*
 * Holds one flashcard's index, both sides' text and a pronunciation link with its flag; defaults
 * allow no-argument construction.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.Flashcard

import java.io.Serializable

data class Flashcard(var index: Int = 0,
                     var frontText: String = "",
                     var backText: String = "",
                     var pronUrl: String = "",
                     var hasPron: Boolean = false): Serializable
