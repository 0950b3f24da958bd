/*
 * Shows a list of textbooks and, below it, the lessons of the selected one, and opens a word
 * preview when an item inside a lesson is tapped. onCreate sets up the views and both adapters,
 * then calls requestSyncCourse, whose success fills the textbook list and loads the first entry
 * through requestCourseDetail. A textbook tap sets the adapter's pos and the shared rbType before
 * loading that textbook's detail, and onClick reads rbType again when the record button opens
 * ShufaPractiseActivity. Both lateinit adapters are built before the first request starts, because
 * the callbacks read them.
 */
package com.oblarex.aishufa.v2.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.oblarex.aishufa.R
import com.oblarex.aishufa.requestNet.DesCallBack
import com.oblarex.aishufa.requestNet.MainVM
import com.oblarex.aishufa.v2.adapter.SyncTextBookAdapter
import com.oblarex.aishufa.v2.adapter.TextBookContentAdapter
import com.oblarex.aishufa.v2.bean.SyncCourseBean
import com.oblarex.aishufa.v2.bean.SyncCourseDetailBean
import com.oblarex.aishufa.word.App
import com.oblarex.aishufa.word.BaseActivity

import java.util.Timer
import java.util.TimerTask

class StrokeRadicalActivity : BaseActivity(), View.OnClickListener {

    private lateinit var syncTextBookAdapter: SyncTextBookAdapter
    private lateinit var strokeRadicalAdapter: TextBookContentAdapter

    /**
     * Starts at 1 and only a textbook tap changes it, to position + 1; tapping the third textbook
     * (position 2) sets 3, which onClick then passes on as rbType.
     */
    private var rbType: Int = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2_stroke_radical)
        init()
        initSyncTextbookAdapter()
        initStrokeRadicalAdapter()

        requestSyncCourse()

    }


    private fun init() {
        findViewById<CardView>(R.id.card_view).setCardBackgroundColor(resources.getColor(R.color.float_transparent))
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.sync_record).setOnClickListener(this)
    }


    private fun initSyncTextbookAdapter() {
        findViewById<RecyclerView>(R.id.recycler_textbook).layoutManager = LinearLayoutManager(this)
        syncTextBookAdapter = SyncTextBookAdapter(this, 2)
        findViewById<RecyclerView>(R.id.recycler_textbook).adapter = syncTextBookAdapter

        syncTextBookAdapter.setListener { _, position ->
            syncTextBookAdapter.pos = position
            rbType = position + 1
            // The id is read from the adapter's books list at the tapped position, so books must
            // already hold the list set by requestSyncCourse.
            requestCourseDetail(syncTextBookAdapter.books[position].id)
        }
    }


    private fun initStrokeRadicalAdapter() {
        findViewById<RecyclerView>(R.id.recycler_textbook_content).layoutManager =
            LinearLayoutManager(this)
        strokeRadicalAdapter = TextBookContentAdapter(this, 2)
        findViewById<RecyclerView>(R.id.recycler_textbook_content).adapter = strokeRadicalAdapter

        strokeRadicalAdapter.setListener(object : TextBookContentAdapter.OnItemClickListener {
            override fun onItemClick(courseID: String, lessID: String) {

            }

            override fun onChildRvItemClick(
                firstItemPos: Int,
                secondItemPos: Int,
                name: String,
                img: String
            ) {

                // Offline taps call showSearchPopup and open nothing.
                if (!App.isConnected) {
                    showSearchPopup()
                    return
                }

                //控笔训练课程暂无视频
                if (strokeRadicalAdapter.data[firstItemPos].course_id == "54124") {
                    // Returning before the Bundle is built means no preview opens for that course.
                    ToastUtils.showShort("控笔训练暂无视频")
                    return
                }

                val bundleTemp = Bundle()
                bundleTemp.putInt("type", 2)
                // Picks the value stored under "word": an img longer than five characters, such as
                // ten, sends the section's word_img, while a short or empty img such as "" falls
                // back to the item name.
                if (img.length > 5) {
                    bundleTemp.putString(
                        "word",
                        (strokeRadicalAdapter.data[firstItemPos].section[secondItemPos]).word_img

                    )

                } else {
                    bundleTemp.putString("word", name)
                }
                bundleTemp.putString(
                    "courseId",
                    strokeRadicalAdapter.data[firstItemPos].course_id
                )

                // Concatenating with an empty string turns the section id into a String for
                // putString.
                bundleTemp.putString(
                    "sectionId",
                    "" + strokeRadicalAdapter.data[firstItemPos].section[secondItemPos].id
                )


                jumpActivity(WordPreviewV2Activity::class.java, bundleTemp)

            }

        })
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> finish()


            R.id.sync_record -> {
                val bundle = Bundle()
                bundle.putInt("formType", 1)
                // Sends the rbType from the last textbook tap, or 1 if no textbook was tapped.
                bundle.putInt("rbType", rbType)
                jumpActivity(ShufaPractiseActivity::class.java, bundle)
            }
        }
    }


    /**
     * 获取同步教材和笔顺
     */
    private fun requestSyncCourse() {
        // Requests the course list with argument 1; an empty list starts no detail request, so the
        // lesson list stays empty, and this first load leaves pos and rbType unchanged.
        MainVM.getAiPencilCourse(1, object : DesCallBack<SyncCourseBean> {
            override fun success(any: SyncCourseBean) {
                syncTextBookAdapter.setData(any.data)
                if (any.data.isNotEmpty()) {
                    requestCourseDetail(any.data[0].id)
                }
            }

            override fun failed(e: Throwable) {
                ToastUtils.showShort(e.message)
            }

        })
    }


    /**
     * 请求某一个课程的详细信息
     */
    private fun requestCourseDetail(id: String) {
        showLoading()
        MainVM.requestCourseDetail(id, object : DesCallBack<SyncCourseDetailBean> {
            override fun success(any: SyncCourseDetailBean) {
                // Replaces the lessons together with word_img_type and scrolls back to the top, so
                // the new list is seen from its start; the loading view stays up for another 800
                // ms through the Timer.
                strokeRadicalAdapter.setData(any.lessons, any.word_img_type)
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

            // A failed load only hides the loading view; the previous lessons stay and no message
            // is shown.
            override fun failed(e: Throwable) {
                dismissLoading()
            }

        })
    }


}
