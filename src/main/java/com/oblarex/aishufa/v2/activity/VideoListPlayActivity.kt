/*
 * Shows a course's lessons and sections as one flat two-level list beside a video player, and
 * plays the section the user picks. onCreate reads a serialized CourseDetailsBean from the intent
 * extras. initData flattens it into header rows (level "1") and section rows (level "2") for the
 * list adapter. requestVideoUrl fetches a section's video source and loads it into the player. The
 * fields nowClick, lastClick and nowSectionId are shared by onCreate and the click handler to
 * track the highlighted row and the loaded section, and initAdapter must run before initData so
 * the adapter exists when the list is handed to it.
 */
package com.oblarex.aishufa.v2.activity

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.oblarex.aishufa.R
import com.oblarex.aishufa.adapter.BaseHolder
import com.oblarex.aishufa.adapter.MroeBaseAdapter
import com.oblarex.aishufa.pojo.CourseDetailsBean
import com.oblarex.aishufa.pojo.CourseVideoBean
import com.oblarex.aishufa.pojo.LessonListBean
import com.oblarex.aishufa.requestNet.DesCallBack
import com.oblarex.aishufa.requestNet.MainVM
import com.oblarex.aishufa.ui.view.MyJzvdStd
import com.oblarex.aishufa.utils.LogUtil
import com.oblarex.aishufa.v2.adapter.RetouchAdapter
import com.oblarex.aishufa.word.BaseActivity

class VideoListPlayActivity : BaseActivity() {

    /**
     * Nullable, so initData hands over its list with a safe call; if initAdapter had not run
     * first, the rows would be silently dropped.
     */
    private var adapter: MroeBaseAdapter<LessonListBean>? = null
    /**
     * Assigned only inside the callback posted after layout, so reading it before the frame has
     * been measured throws UninitializedPropertyAccessException.
     */
    private lateinit var retouchAdapter: RetouchAdapter

    /**
     * Set from bean.course.id in initData and passed to every video request.
     */
    var courseID = ""
    /**
     * Cover picture URL, loaded as the player poster after each successful request.
     */
    private var img = ""
    /**
     * Section id of the last requested video; the click handler compares against it to ignore taps
     * on the section already loaded.
     */
    var nowSectionId = ""

    /**
     * Adapter positions in the flattened list, not section indexes; -1 means no earlier row to
     * un-highlight.
     */
    var lastClick = -1
    /**
     * Starts at 1 because position 0 is the first lesson header and position 1 its first section,
     * the one onCreate loads.
     */
    var nowClick = 1
    private val list: MutableList<LessonListBean> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 23 and up, lays content out behind the status bar and switches the status-bar
        // icons to their dark variant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setContentView(R.layout.activity_video_list)
        // Must come before initData, which assigns the list to the adapter created here.
        initAdapter()

        intent.extras?.apply {
            // A missing or wrongly typed "bean" extra makes this non-null cast throw; if there are
            // no extras at all, nothing is loaded.
            val bean = getSerializable("bean") as CourseDetailsBean
            initData(bean)
            // Only when the first lesson has a section: it matches nowClick = 1, the first section
            // row after the first lesson header.
            if (!bean.lesson.isNullOrEmpty() && !bean.lesson[0].child.isNullOrEmpty()) {
                nowSectionId = bean.lesson[0].child[0].section_id
                // Type 0 prepares the first section and its poster without starting playback.
                requestVideoUrl(courseID, bean.lesson[0].child[0].section_id, bean.lesson[0].name, 0)
            }
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

    }

    private fun initAdapter() {
        val retouchList = mutableListOf<String>()
        // Posted so it runs after layout; before that the frame's height is still 0.
        findViewById<FrameLayout>(R.id.frame_video).post {
            LogUtil.i("frame_video.measuredHeight:" + findViewById<FrameLayout>(R.id.frame_video).measuredHeight)
            LogUtil.i("frame_video.height:" + findViewById<FrameLayout>(R.id.frame_video).height)
            // one retouch row per 50dp of video frame height
            val i = findViewById<FrameLayout>(R.id.frame_video).height / SizeUtils.dp2px(50F)
            runOnUiThread {
                // 0..i is inclusive, so i + 1 rows are made: a 525px frame at 150px per 50dp gives
                // i = 3 and 4 rows.
                for (index in 0..i) {
                    retouchList.add("retouchs")
                }
                findViewById<RecyclerView>(R.id.recycler_retouch).layoutManager =
                    object : LinearLayoutManager(this@VideoListPlayActivity) {
                        override fun canScrollVertically(): Boolean {
                            return false
                        }
                    }
                retouchAdapter = RetouchAdapter(this@VideoListPlayActivity, retouchList)
                findViewById<RecyclerView>(R.id.recycler_retouch).adapter = retouchAdapter
            }
        }
        adapter = object : MroeBaseAdapter<LessonListBean>(this, 2) {
            override fun getItemViewType(position: Int): Int {
                // Level "1" maps to view type 0 and item_lesson_1, anything else to type 1 and
                // item_lesson_2, following the index order of getLayoutId.
                return if ("1" == dataList[position].level) 0 else 1
            }

            override fun getLayoutId(): IntArray? {
                return intArrayOf(R.layout.item_lesson_1, R.layout.item_lesson_2)
            }

            override fun onBindItemHolder(holder: BaseHolder?, position: Int) {
                val bean = dataList[position]
                if ("1" == bean.level) {
                    holder!!.setText(R.id.item_tv, bean.name)
                } else {
                    holder!!.setText(R.id.item_tv, bean.section_name)
                    // The highlight follows the adapter position, so it only stays correct while
                    // the list is not reordered.
                    if (nowClick == position) {
                        holder.getTextView(R.id.item_tv)
                            .setTextColor(resources.getColor(R.color.c_47D354))
                        holder.getView(R.id.view_select).visibility = View.VISIBLE
                    } else {
                        holder.getTextView(R.id.item_tv)
                            .setTextColor(resources.getColor(R.color.c333333))
                        holder.getView(R.id.view_select).visibility = View.INVISIBLE
                    }
                    holder.setClickListener(R.id.item_ll) {
                        // A tap on the section already loaded does nothing, so it is neither
                        // fetched again nor restarted.
                        if (nowSectionId == bean.section_id) {
                            return@setClickListener
                        }
                        // Both the new and the old row are rebound so the highlight moves: the new
                        // one gains the colour and marker, the old one loses them.
                        lastClick = nowClick
                        nowClick = position
                        notifyItemChanged(nowClick)
                        if (lastClick != -1) {
                            notifyItemChanged(lastClick)
                        }
                        nowSectionId = bean.section_id
                        // Type 1 starts playback as soon as the URL arrives.
                        requestVideoUrl(courseID, bean.section_id, bean.section_name, 1)
                    }
                }
            }

        }
        findViewById<RecyclerView>(R.id.rv_video).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_video).adapter = adapter
    }

    private fun initData(bean: CourseDetailsBean) {
        courseID = bean.course.id.toString()
        img = bean.course.title_pic

        if (null != bean.lesson && bean.lesson.size > 0) {
            for (i in bean.lesson.indices) {

                val lessonRow = LessonListBean()
                lessonRow.id = "" + bean.lesson[i].id
                lessonRow.name = bean.lesson[i].name
                lessonRow.level = "1"
                list.add(lessonRow)
                if (null != bean.lesson[i].child) {
                    for (j in 0 until bean.lesson[i].child.size) {

                        val sectionRow = LessonListBean()
                        // Two-digit numbering: j = 0 gives "01", j = 8 gives "09", j = 9 gives
                        // "10".
                        if (j < 9) sectionRow.num = "0" + (j + 1)
                        else sectionRow.num = "" + (j + 1)

                        sectionRow.resourceType = bean.lesson[i].child[j].resourceType
                        sectionRow.has_question = bean.lesson[i].child[j].has_question
                        sectionRow.unitTestAddress = bean.lesson[i].child[j].unitTestAddress
                        sectionRow.section_name = bean.lesson[i].child[j].section_name
                        sectionRow.section_id = bean.lesson[i].child[j].section_id
                        sectionRow.free = bean.lesson[i].child[j].free
                        sectionRow.studyProgress = bean.lesson[i].child[j].studyProgress
                        sectionRow.resourceType = bean.lesson[i].child[j].resourceType
                        sectionRow.commentSubjectKey = bean.lesson[i].child[j].commentSubjectKey
                        sectionRow.level = "2"
                        list.add(sectionRow)
                    }
                }
            }
        }
        // Hands the adapter the same list instance that was just filled.
        adapter?.dataList = list

    }

    internal fun requestVideoUrl(
        courseId: String,
        sectionId: String,
        name: String,
        type: Int
    ) {

        MainVM.requestVideoUrl(
            courseId,
            sectionId,
            object : DesCallBack<CourseVideoBean> {
                override fun success(any: CourseVideoBean) {
                    // Plays only when the code is "200" and at least one qiniuVideo entry exists,
                    // taking the first entry's src; otherwise the server message is shown.
                    if ("200" == any.code && !any.resource.qiniuVideo.isNullOrEmpty()) {
                        val src = any.resource.qiniuVideo[0].src
                        findViewById<MyJzvdStd>(R.id.jzvdStd).setUp(src, name, Jzvd.SCREEN_NORMAL)
                        Glide.with(this@VideoListPlayActivity).load(img)
                            .into(findViewById<MyJzvdStd>(R.id.jzvdStd).posterImageView)
                        // Type 0 only sets up the player; any other value also starts the video.
                        if (type != 0) findViewById<MyJzvdStd>(R.id.jzvdStd).startVideo()
                    } else {
                        ToastUtils.showShort(any.msg)
                    }
                }

                override fun failed(e: Throwable) {
                    // Shown for any request failure; the reason in e is not displayed.
                    ToastUtils.showShort("获取视频信息失败")
                }
            })
    }

    override fun onBackPressed() {
        // Jzvd.backPress returns true when the player consumed the press, such as leaving
        // fullscreen, so the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // These are static fields shared by every Jzvd player, so they are set again each time
        // this screen becomes active.
        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    override fun onPause() {
        super.onPause()
        // Stops and releases the players so nothing keeps playing once the screen is no longer in
        // the foreground.
        Jzvd.releaseAllVideos()
        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

}
