/*
 * Lists textbooks and the lessons of the selected one; tapping a lesson opens a chapter report web
 * page, and tapping an item inside a lesson opens a word preview. onCreate sets up the views and
 * both adapters, then calls requestSyncCourse, which fills the textbook list and loads the first
 * textbook's detail through requestCourseDetail, and that call refreshes the lesson adapter. Later
 * textbook taps update the adapter's pos and load that textbook's detail. Both click handlers read
 * course and section data back from the lesson adapter at the tapped positions.
 */
package com.oblarex.aishufa.v2.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.oblarex.aishufa.R
import com.oblarex.aishufa.requestNet.DesCallBack
import com.oblarex.aishufa.requestNet.Api
import com.oblarex.aishufa.requestNet.MainVM
import com.oblarex.aishufa.ui.activities.WebInfoActivity
import com.oblarex.aishufa.utils.SPUtils
import com.oblarex.aishufa.v2.adapter.SyncTextBookAdapter
import com.oblarex.aishufa.v2.adapter.TextBookContentAdapter
import com.oblarex.aishufa.v2.bean.SyncCourseBean
import com.oblarex.aishufa.v2.bean.SyncCourseDetailBean
import com.oblarex.aishufa.word.App
import com.oblarex.aishufa.word.BaseActivity

import java.util.Timer
import java.util.TimerTask

class SyncCalligraphyActivity : BaseActivity(), View.OnClickListener {

    private lateinit var syncTextBookAdapter: SyncTextBookAdapter
    private lateinit var textBookContentAdapter: TextBookContentAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2_sync_calligraphy)
        init()
        initSyncTextbookAdapter()
        initTextbookContentAdapter()

        requestSyncCourse()
    }


    private fun init() {
        findViewById<CardView>(R.id.card_view).setCardBackgroundColor(resources.getColor(R.color.float_transparent))
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.sync_record).setOnClickListener(this)
    }


    private fun initSyncTextbookAdapter() {
        findViewById<RecyclerView>(R.id.recycler_textbook).layoutManager = LinearLayoutManager(this)
        syncTextBookAdapter = SyncTextBookAdapter(this, 1)
        findViewById<RecyclerView>(R.id.recycler_textbook).adapter = syncTextBookAdapter

        syncTextBookAdapter.setListener { _, position ->
            if (isFastClick()) return@setListener
            syncTextBookAdapter.pos = position
            requestCourseDetail(syncTextBookAdapter.books[position].id)
        }
    }


    private fun initTextbookContentAdapter() {
        findViewById<RecyclerView>(R.id.recycler_textbook_content).layoutManager =
            LinearLayoutManager(this)
        textBookContentAdapter = TextBookContentAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_textbook_content).adapter = textBookContentAdapter

        textBookContentAdapter.setListener(object : TextBookContentAdapter.OnItemClickListener {
            override fun onItemClick(courseID: String, lessID: String) {

                // The report URL joins the user id from App's user_2 and the id stored in SPUtils
                // with the tapped course and lesson ids, under the domain in Api.APP_DOMAIN.
                val userId = App.getInstance().user_2.user_id

                val disId = SPUtils.getInstance(this@SyncCalligraphyActivity).userId

                val url =
                    "${Api.APP_DOMAIN}p-account/chapterreport?userId=$userId&courseid=$courseID&lessonid=$lessID&gkUid=$disId"
                // WebInfoActivity receives the built URL and a fixed title.
                val bundle = Bundle()
                bundle.putString("url", url)
                Log.i("TAG", url)
                bundle.putString("title", "章节报告")
                jumpActivity(WebInfoActivity::class.java, bundle)

            }

            override fun onChildRvItemClick(
                firstItemPos: Int,
                secondItemPos: Int,
                name: String,
                img: String
            ) {
                // Offline taps call showStart and open nothing.
                if (!App.isConnected) {
                    showStart()
                    return
                }
                // The preview gets type 1, and the item name is always sent as the word.
                val bundle = Bundle()
                bundle.putInt("type", 1)
                bundle.putString("word", name)
                bundle.putString(
                    "courseId",
                    textBookContentAdapter.data[firstItemPos].course_id
                )

                // firstItemPos indexes the adapter's lessons and secondItemPos indexes that
                // lesson's section list, so both must match the data set by the last detail load.
                bundle.putString(
                    "sectionId",
                    "" + textBookContentAdapter.data[firstItemPos].section[secondItemPos].id
                )

                jumpActivity(WordPreviewV2Activity::class.java, bundle)
            }
        })
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> finish()

            R.id.sync_record -> {
                val bundle = Bundle()
                // Only formType 0 is sent; no textbook choice goes with it.
                bundle.putInt("formType", 0)
                jumpActivity(ShufaPractiseActivity::class.java, bundle)
            }
        }
    }


    /**
     * 获取同步教材和笔顺
     */
    private fun requestSyncCourse() {
        // Requests the course list with argument 0; when the list comes back empty, no detail is
        // loaded and the lesson list stays empty.
        MainVM.getAiPencilCourse(0, object : DesCallBack<SyncCourseBean> {
            override fun success(any: SyncCourseBean) {
                syncTextBookAdapter.setData(any.data)
                if (any.data.isNotEmpty()) {
                    requestCourseDetail(any.data[0].id)
                }
            }

            // On failure the message is shown and both lists stay empty.
            override fun failed(e: Throwable) {
                App.getInstance().showToast(e.message)
            }

        })
    }


    /**
     * 请求某一个课程的详细信息
     */
    private fun requestCourseDetail(id: String) {
        showLoading()
        MainVM.requestCourseDetail(id, object : DesCallBack<SyncCourseDetailBean> {
            // Here setData takes only the lessons. After the list is replaced the scroll view
            // returns to the top, and the loading view is hidden 800 ms later on the Timer's
            // thread.
            override fun success(any: SyncCourseDetailBean) {
                textBookContentAdapter.setData(any.lessons)
                findViewById<NestedScrollView>(R.id.scrollView).scrollTo(0, 0)
                val timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        dismissLoading()
                        // Its thread ends with its one task.
                        timer.cancel()
                    }
                }, 800)
            }

            // A failed detail load only hides the loading view; the lesson list keeps its previous
            // data and no message is shown.
            override fun failed(e: Throwable) {
                dismissLoading()
            }

        })
    }


}
