/*
 * Runs a two-list picker. The textbook list comes from getAiPencilCourse with 0, and the first
 * book's lessons load at once. Tapping another book reloads the lessons through
 * requestCourseDetail. A tap on a word cell reports the lesson and section positions, which are
 * turned back into ids for the word preview.
 */
package com.oblarex.aishufa.v2.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oblarex.aishufa.R
import com.oblarex.aishufa.requestNet.Api
import com.oblarex.aishufa.requestNet.DesCallBack
import com.oblarex.aishufa.requestNet.MainVM
import com.oblarex.aishufa.v2.adapter.SyncTextBookAdapter
import com.oblarex.aishufa.v2.adapter.TextBookContentAdapter
import com.oblarex.aishufa.v2.bean.SyncCourseBean
import com.oblarex.aishufa.v2.bean.SyncCourseDetailBean
import com.oblarex.aishufa.word.BaseActivity

/**
 * One-word practice: pick a textbook and a word; the word opens in WordPreviewV2Activity with
 * type 3, whose start button leads to ReviewOneActivity. Opened from the home tile and by the
 * first pen dot on the one-word page (BaseApplication sets Api.isOne then); closing it clears
 * Api.isOne, so that the next dot on that page opens it again.
 */
class OneWordActivity : BaseActivity() {

    private lateinit var bookAdapter: SyncTextBookAdapter
    private lateinit var contentAdapter: TextBookContentAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2_one_word)
        findViewById<android.view.View>(R.id.back).setOnClickListener { finish() }

        findViewById<RecyclerView>(R.id.recycler_textbook).layoutManager = LinearLayoutManager(this)
        // The same 3 goes to both adapters and to the preview as its type extra.
        bookAdapter = SyncTextBookAdapter(this, 3)
        findViewById<RecyclerView>(R.id.recycler_textbook).adapter = bookAdapter
        bookAdapter.setListener { _, position ->
            if (isFastClick()) return@setListener
            // pos is set before the request, so it changes even when the lesson request fails.
            bookAdapter.pos = position
            requestCourseDetail(bookAdapter.books[position].id)
        }

        findViewById<RecyclerView>(R.id.recycler_textbook_content).layoutManager = LinearLayoutManager(this)
        contentAdapter = TextBookContentAdapter(this, 3)
        findViewById<RecyclerView>(R.id.recycler_textbook_content).adapter = contentAdapter
        contentAdapter.setListener(object : TextBookContentAdapter.OnItemClickListener {
            // Taps on a whole lesson do nothing; only a tap on a word cell navigates.
            override fun onItemClick(courseID: String, lessID: String) {
            }

            override fun onChildRvItemClick(firstItemPos: Int, secondItemPos: Int, name: String, img: String) {
                // firstItemPos picks the lesson and secondItemPos the section within it, so both
                // must index the data now on screen.
                val lesson = contentAdapter.data[firstItemPos]
                val bundle = Bundle()
                bundle.putInt("type", 3)
                bundle.putString("word", name)
                bundle.putString("courseId", lesson.course_id)
                // The section id is an Int and is sent as a string extra.
                bundle.putString("sectionId", "" + lesson.section[secondItemPos].id)
                jumpActivity(WordPreviewV2Activity::class.java, bundle)
            }
        })

        MainVM.getAiPencilCourse(0, object : DesCallBack<SyncCourseBean> {
            override fun success(any: SyncCourseBean) {
                bookAdapter.setData(any.data)
                // An empty book list loads no lessons, and a failed request leaves both lists as
                // they were.
                if (any.data.isNotEmpty()) requestCourseDetail(any.data[0].id)
            }

            override fun failed(e: Throwable) {
            }
        })
    }

    private fun requestCourseDetail(id: String) {
        // The lessons are replaced only on success. On failure the previous lessons stay and only
        // the loading dialog goes away.
        showLoading()
        MainVM.requestCourseDetail(id, object : DesCallBack<SyncCourseDetailBean> {
            override fun success(any: SyncCourseDetailBean) {
                contentAdapter.setData(any.lessons)
                dismissLoading()
            }

            override fun failed(e: Throwable) {
                dismissLoading()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs whenever the screen is destroyed, not only on the back button, so the flag
        // does not stay set after the screen is gone.
        Api.isOne = false
    }
}
