/*
 * Maps a tag item to its name for display; anything that is not an Item becomes an empty string.
 */
package com.obvavan.admin.misheeldicandroid.newSource

import com.obvavan.admin.misheeldicandroid.newSource.categoryTagView.DataTransform
import com.obvavan.admin.misheeldicandroid.newSource.categoryTagView.Item

class TagDataTransform: DataTransform {
    override fun transfer(item: Any): String {
        if(item is Item)
            return item.name
        return ""
    }

}
