package com.oblarex.aishufa.v2.bean

/**
 * A book's lessons and their sections (one word each); word_img is "" when the section has no
 * image.
 */
data class SyncCourseDetailBean(val lessons: List<LessonsBean>, val word_img_type: String?) {
    data class LessonsBean(val id: Int, val name: String, val course_id: String, val section: List<SectionBean>) {
        data class SectionBean(val id: Int, val name: String, val word_img: String)
    }
}
