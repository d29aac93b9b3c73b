/*
 * Gson maps the JSON "result" array onto this list of APISense items.
 */
package com.obvavan.admin.misheeldicandroid.model.sentenceAPI

import com.google.gson.annotations.SerializedName

data class SentenceApiResult (
        @SerializedName("result")
        var result : ArrayList<APISense>
)
