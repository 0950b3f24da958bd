package com.oblarex.aishufa.v2.bean

/**
 * The books of a course theme; an empty alias means the name is shown.
 */
data class SyncCourseBean(val data: List<DataBean>) {
    data class DataBean(val id: String, val name: String, val alias: String)
}
