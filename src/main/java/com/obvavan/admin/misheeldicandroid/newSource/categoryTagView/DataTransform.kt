package com.obvavan.admin.misheeldicandroid.newSource.categoryTagView

/**
 * Data transform for you custom data type
 */
interface DataTransform {
    /**
     * Transform your data entity to single tag.
     */
    fun transfer(item: Any): String
}
