/*
 * Holds a textbook's chapters as Gson parses them from a JSON object whose keys are the strings
 * "1" through "15". Each key binds to one numbered property. Because the class is Serializable,
 * Java serialization can write it together with its chapters.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.Textbook

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson ignores unknown keys by default, so a key past "15" is dropped. Every chapter is nullable,
 * so a null entry fits the types. Serializing a non-null chapter needs BookChapter to be
 * Serializable too.
 */
data class ChapterList(
                        @SerializedName("1") var chapter1: BookChapter?,
                        @SerializedName("2") var chapter2: BookChapter?,
                        @SerializedName("3") var chapter3: BookChapter?,
                        @SerializedName("4") var chapter4: BookChapter?,
                        @SerializedName("5") var chapter5: BookChapter?,
                        @SerializedName("6") var chapter6: BookChapter?,
                        @SerializedName("7") var chapter7: BookChapter?,
                        @SerializedName("8") var chapter8: BookChapter?,
                        @SerializedName("9") var chapter9: BookChapter?,
                        @SerializedName("10") var chapter10: BookChapter?,
                        @SerializedName("11") var chapter11: BookChapter?,
                        @SerializedName("12") var chapter12: BookChapter?,
                        @SerializedName("13") var chapter13: BookChapter?,
                        @SerializedName("14") var chapter14: BookChapter?,
                        @SerializedName("15") var chapter15: BookChapter?
):Serializable
