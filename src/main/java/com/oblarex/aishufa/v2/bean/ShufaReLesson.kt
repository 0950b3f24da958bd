/*
 * Wraps an optional ShufaReItem as a multi-type list entry, where itemType selects the row layout.
 */
package com.oblarex.aishufa.v2.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class ShufaReLesson(
        override val itemType: Int
) : MultiItemEntity {
    var level: Int = 0
    var createTime: String? = null
    var bean: ShufaReItem? = null
}
