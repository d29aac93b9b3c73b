package com.obvavan.admin.misheeldicandroid.newSource.model

/**
 * A row of ListItemAdapter: picture URL, dish, cafe and review count.
 */
data class Menu(
    var picture: String? = null,
    var dishName: String = "",
    var cafeName: String = "",
    var reviewAmount: String = ""
)
