/*
 * Lists recorded courses in a two-column grid, filtered by a row of types and a row of grades. One
 * request fetches all courses, and both filter rows are built from that response. Each selection
 * only re-filters the kept list in showCourses and makes no new request. Tapping a course makes a
 * second request for its details, and the result is passed on as a Serializable extra named
 * "bean".
 */
package com.oblarex.aishufa.v2.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.oblarex.aishufa.R
import com.oblarex.aishufa.pojo.CourseDetailsBean
import com.oblarex.aishufa.pojo.JuheBean
import com.oblarex.aishufa.requestNet.DesCallBack
import com.oblarex.aishufa.requestNet.MainVM
import com.oblarex.aishufa.v2.adapter.CourseGradeV2Adapter
import com.oblarex.aishufa.v2.adapter.CourseTypeV2Adapter
import com.oblarex.aishufa.v2.adapter.CourseV2Adapter
import com.oblarex.aishufa.word.BaseActivity

/**
 * The recorded courses (同步课程), by type and grade. Tapping one loads its lessons and opens
 * VideoListPlayActivity.
 */
class CourseV2Activity : BaseActivity() {

    private lateinit var courseAdapter: CourseV2Adapter
    private lateinit var typeAdapter: CourseTypeV2Adapter
    private lateinit var gradeAdapter: CourseGradeV2Adapter
    /**
     * The whole response is kept so the filters can be applied again locally. It is empty until
     * the first request succeeds, so early taps show nothing.
     */
    private var courses: List<JuheBean.ListBean> = emptyList()
    private var type = ""
    /**
     * Starts at the all-grades entry, so no grade filter applies.
     */
    private var grade = ALL_GRADES

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2_course)
        findViewById<View>(R.id.back).setOnClickListener { finish() }

        findViewById<RecyclerView>(R.id.recycler_course_type).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        typeAdapter = CourseTypeV2Adapter(this)
        findViewById<RecyclerView>(R.id.recycler_course_type).adapter = typeAdapter
        typeAdapter.setOnItemClickListener { item, _ ->
            type = item
            showCourses()
        }

        findViewById<RecyclerView>(R.id.recycler_course_grade).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        gradeAdapter = CourseGradeV2Adapter(this)
        findViewById<RecyclerView>(R.id.recycler_course_grade).adapter = gradeAdapter
        gradeAdapter.setOnItemClickListener { item, _ ->
            grade = item
            showCourses()
        }

        findViewById<RecyclerView>(R.id.recycler_course).layoutManager = GridLayoutManager(this, 2)
        courseAdapter = CourseV2Adapter(this)
        findViewById<RecyclerView>(R.id.recycler_course).adapter = courseAdapter
        // isFastClick keeps rapid taps from sending duplicate detail requests. The numeric id is
        // sent as a string.
        courseAdapter.setOnItemClickListener { item ->
            if (!isFastClick()) requestVideoDetail("" + item.course.id)
        }

        MainVM.requestLuboJuheData("", object : DesCallBack<JuheBean> {
            override fun success(any: JuheBean) {
                courses = any.list
                // distinct keeps the order of first appearance: types A, B, A give [A, B], and A
                // is preselected.
                val types = courses.map { it.course.type }.distinct()
                typeAdapter.refresh(types)
                // Grades come from all courses, not just the chosen type, so picking a grade can
                // leave the grid empty.
                gradeAdapter.refresh(courses.map { it.course.grade }.distinct().toMutableList())
                // With an empty response, type becomes "" and the grid stays empty.
                type = types.firstOrNull() ?: ""
                grade = ALL_GRADES
                showCourses()
            }

            override fun failed(e: Throwable) {
                ToastUtils.showShort(e.message)
            }
        })
    }

    /** The courses of the chosen type and grade. */
    private fun showCourses() {
        // Example: type "A" with ALL_GRADES shows every A course; type "A" with grade "G" shows
        // only the A courses of grade G.
        courseAdapter.refresh(courses.filter { it.course.type == type && (grade == ALL_GRADES || it.course.grade == grade) })
    }

    private fun requestVideoDetail(courseId: String) {
        // The loading dialog is dismissed first on both success and failure.
        showLoading()
        MainVM.requestVideoDetail(courseId, object : DesCallBack<CourseDetailsBean> {
            override fun success(any: CourseDetailsBean) {
                dismissLoading()
                val bundle = Bundle()
                // The receiving activity reads the details under the key "bean".
                bundle.putSerializable("bean", any)
                jumpActivity(VideoListPlayActivity::class.java, bundle)
            }

            override fun failed(e: Throwable) {
                dismissLoading()
                ToastUtils.showShort(e.message)
            }
        })
    }

    private companion object {
        /** The entry CourseGradeV2Adapter adds after the grades. */
        const val ALL_GRADES = "全部年级"
    }
}
