/*
 * Immutable value for one record entry; every field is nullable, so readers must handle absent
 * values.
 */
package com.oblarex.aishufa.v2.bean

data class ShufaReItem(
        val code_page_id: Int?,
        val createTime: String?,
        val form_base_page_id: Int?,
        val form_def_id: Int?,
        val count: Int?,
        val sectionID: String?,
        val courseID: String?,
        val word: String?,
        val word_img: String?
)
