/*
 * The course cards held, each with a name and an expiration time text.
 */
package com.oblarex.aishufa.v2.bean

data class CardManagerBean(val courseCard: List<CourseCardBean>) {
    data class CourseCardBean(val name: String, val expiration_time: String)
}
