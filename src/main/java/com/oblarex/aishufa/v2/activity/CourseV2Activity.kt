package com.oblarex.aishufa.v2.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.oblarex.aishufa.R
import com.oblarex.aishufa.pojo.CourseDetailsBean
import com.oblarex.aishufa.pojo.JuheBean
import com.oblarex.aishufa.requestNet.DesCallBack
import com.oblarex.aishufa.requestNet.MainVM
import com.oblarex.aishufa.v2.adapter.CourseV2Adapter
import com.oblarex.aishufa.word.BaseActivity

/**
 * The recorded courses (同步课程). Tapping one loads its lessons and opens VideoListPlayActivity.
 */
class CourseV2Activity : BaseActivity() {

    private lateinit var courseAdapter: CourseV2Adapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2_course)
        findViewById<View>(R.id.back).setOnClickListener { finish() }

        findViewById<RecyclerView>(R.id.recycler_course).layoutManager = GridLayoutManager(this, 2)
        courseAdapter = CourseV2Adapter(this)
        findViewById<RecyclerView>(R.id.recycler_course).adapter = courseAdapter
        courseAdapter.setOnItemClickListener { item ->
            if (!isFastClick()) requestVideoDetail("" + item.course.id)
        }

        MainVM.requestLuboJuheData("", object : DesCallBack<JuheBean> {
            override fun success(any: JuheBean) {
                courseAdapter.refresh(any.list)
            }

            override fun failed(e: Throwable) {
                ToastUtils.showShort(e.message)
            }
        })
    }

    private fun requestVideoDetail(courseId: String) {
        showLoading()
        MainVM.requestVideoDetail(courseId, object : DesCallBack<CourseDetailsBean> {
            override fun success(any: CourseDetailsBean) {
                dismissLoading()
                val bundle = Bundle()
                bundle.putSerializable("bean", any)
                jumpActivity(VideoListPlayActivity::class.java, bundle)
            }

            override fun failed(e: Throwable) {
                dismissLoading()
                ToastUtils.showShort(e.message)
            }
        })
    }
}
