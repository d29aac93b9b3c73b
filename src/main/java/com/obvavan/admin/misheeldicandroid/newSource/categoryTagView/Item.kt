package com.obvavan.admin.misheeldicandroid.newSource.categoryTagView

/**
 * A category tag; TagDataTransform labels it by name.
 */
data class Item(var name: String = "")
