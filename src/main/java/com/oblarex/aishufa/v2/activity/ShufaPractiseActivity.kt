/*
 * Shows a user's calligraphy practice records as a list of record categories and a paged grid of
 * practised characters for the selected category. On create it reads formType from the launch
 * extras, fetches the categories, selects the one at index formType and loads page 1 of its
 * records. Pull-to-refresh reloads page 1, load-more asks for the next page, and tapping a
 * category restarts at page 1 of that category. Each response is flattened by getList into header
 * rows and character cells in contentlist, which backs the grid. Tapping a cell opens a review or
 * preview screen chosen by the current bookType, sometimes after an extra request for that
 * character's records.
 */
package com.oblarex.aishufa.v2.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.blankj.utilcode.util.ToastUtils
import com.oblarex.aishufa.R
import com.oblarex.aishufa.draw.ui.ReviewOneActivity
import com.oblarex.aishufa.draw.ui.ReviewV3Activity
import com.oblarex.aishufa.request.ReqExerciseRecord
import com.oblarex.aishufa.request.ReqPage1Word
import com.oblarex.aishufa.request.ReqookTypeList
import com.oblarex.aishufa.request.core.BaseRequest
import com.oblarex.aishufa.request.core.BaseResponse
import com.oblarex.aishufa.requestNet.Api
import com.oblarex.aishufa.utils.LogUtil
import com.oblarex.aishufa.v2.adapter.ShufaRecordAdapter
import com.oblarex.aishufa.v2.adapter.ShufaTypeAdapter
import com.oblarex.aishufa.v2.bean.ShufaReLesson
import com.oblarex.aishufa.v2.bean.ShufaRecordBean
import com.oblarex.aishufa.v2.bean.ShufaType
import com.oblarex.aishufa.word.App
import com.oblarex.aishufa.word.BaseActivity
import kotlinx.android.synthetic.main.activity_v2_shufa_record.*
import java.io.Serializable
import java.util.ArrayList

/**
 * 练习记录页面
 */
class ShufaPractiseActivity : BaseActivity(), View.OnClickListener {
    /**
     * Read from the launch extras. It is the index of the category highlighted at start and is
     * also the value handed to the review and preview screens as their book type.
     */
    private var formType = 0
    /**
     * Page of records last asked for. Whenever a response for page 1 arrives, the grid is rebuilt
     * from scratch.
     */
    private var page = 1
    /**
     * Id of the selected category. It is sent as the book type of each record request and decides
     * where a cell tap leads.
     */
    private var bookType = 1
    /**
     * Number of records asked for per page. A reply with fewer records than this ends paging.
     */
    private var pagesize = 10

    private lateinit var shufaTypeAdapter: ShufaTypeAdapter
    private lateinit var shufaRecordAdapter: ShufaRecordAdapter

    val recordTypes: MutableList<ShufaType> = ArrayList()
    /**
     * Flattened grid rows built by getList. The span lookup and the click handler both index into
     * it by adapter position, so it must stay in step with what the adapter shows.
     */
    val contentlist: MutableList<ShufaReLesson> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2_shufa_record)

        initUI()
        initRecordAdapter()
        initSingleWordAdapter()

        // The activity must be started with extras, or the !! throws. If the formType key is
        // missing, the value is 0, which selects the first category.
        val bundle = intent.extras!!
        formType = bundle.getInt("formType")

        showLoading()
        // The loading indicator is not dismissed when the category list succeeds. It stays up
        // until the first record request for the chosen category answers.
        requestShufaType()
    }

    private fun initUI() {
        refreshlayout.setOnRefreshListener {
            page = 1
            // Re-enables load-more, which an earlier short page may have switched off.
            refreshlayout.setEnableLoadMore(true)
            requestContentData(bookType, page, pagesize)
        }

        refreshlayout.setOnLoadMoreListener {
            // The field is incremented before the request is sent. If that request fails, the
            // error handler steps it back.
            ++page
            requestContentData(bookType, page, pagesize)
        }
    }

    override fun onResume() {
        super.onResume()
        // Resets the shared App and Api state each time this screen comes to the front. For
        // example, the Api.wordid set by requestOneWord before opening a review screen goes back
        // to 0 here.
        App.getInstance().resetPage()
        Api.isOne = false
        Api.isSync = false
        Api.isBIJI = false
        Api.wordid = 0
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.net_back -> finish()
        }
    }

    private fun initRecordAdapter() {

        shufaTypeAdapter = ShufaTypeAdapter(recordTypes)
        recycler_time.layoutManager = LinearLayoutManager(this)
        recycler_time.adapter = shufaTypeAdapter

        shufaTypeAdapter.setOnItemChildClickListener { adapter, view, position ->
            page = 1
            bookType = recordTypes[position].id
            shufaTypeAdapter.setClickPosition(position)

            requestContentData(bookType, page, pagesize)
        }
    }

    private fun initSingleWordAdapter() {
        // The grid has 8 columns. A header row (itemType 1) spans all 8, and each character cell
        // spans 1, so up to 8 characters share a row under each header.
        val layoutManager = GridLayoutManager(this, 8)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return (if (contentlist.get(position).itemType == 1) 8 else 1)
            }
        }
        recycler_record.layoutManager = layoutManager


        shufaRecordAdapter = ShufaRecordAdapter(contentlist)
        shufaRecordAdapter.setEmptyView(emptyView())
        recycler_record.adapter = shufaRecordAdapter
        // The !! cast assumes the default SimpleItemAnimator is still installed. Change animations
        // are switched off for this list.
        val animator = recycler_record.itemAnimator!! as SimpleItemAnimator
        animator.supportsChangeAnimations = false
        shufaRecordAdapter.setOnItemChildClickListener { adapter, view, position ->
            val recrodBean = contentlist.get(position).bean

            // Header rows carry no bean, so only taps on character cells lead anywhere.
            if (recrodBean != null) {
                LogUtil.w("formType:" + formType)
                when (bookType) {
                    1, 2, 16 -> {
                        // The review opens only when all three ids are non-zero. Otherwise the tap
                        // does nothing.
                        if (recrodBean.code_page_id != 0
                            && recrodBean.form_base_page_id != 0
                            && recrodBean.form_def_id != 0) {
                            val intent = Intent(this, ReviewV3Activity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            // App.bookType receives formType, the category index at launch, not
                            // the id of the currently selected category.
                            App.getInstance().bookType = formType
                            intent.putExtra("code_id", recrodBean.code_page_id as Serializable?)
                            intent.putExtra("page_id", recrodBean.form_base_page_id as Serializable?)
                            intent.putExtra("unit_id", recrodBean.form_def_id as Serializable?)
                            intent.putExtra("word", recrodBean.word)
                            startActivity(intent)
                            //把当前记录的字和数据传一下,到后面的页面展示
                        }
                    }
                    3 -> {//单独识字的,请求该字的记录后跳转到单独识字的复习页面
                        val courseID = recrodBean.courseID
                        val sectionID = recrodBean.sectionID
                        val word = recrodBean.word
                        // These !! assertions expect every record in category 3 to carry a course,
                        // a section and a word.
                        requestOneWord(courseID!!, sectionID!!, word!!)
                    }

                    else -> {
                        val bundle = Bundle()
                        bundle.putInt("type", formType)
                        bundle.putString("word", recrodBean.word)
                        bundle.putString("courseId", recrodBean.courseID)
                        bundle.putString("sectionId", "" + recrodBean.sectionID)
                        jumpActivity(WordPreviewV2Activity::class.java, bundle)
                    }
                }
            }
        }
    }


    private fun requestShufaType() {
        ReqookTypeList(ReqookTypeList.Params(App.getInstance().user_2.user_id),
            object : BaseResponse<ReqookTypeList.Data> {
                override fun onResponseError(request: BaseRequest<*, *>) {
                    ToastUtils.showShort("请求失败")
                    dismissLoading()
                }

                override fun onResponse(request: BaseRequest<*, *>, data: ReqookTypeList.Data?) {
                    if (data != null) {
                        recordTypes.addAll(data.list)
                        shufaTypeAdapter.notifyDataSetChanged()

                        // formType must be a valid index into the returned list. It both
                        // highlights the category and picks its id: formType 2, for example,
                        // selects the third category.
                        shufaTypeAdapter.setClickPosition(formType)
                        bookType = data.list[formType].id
                        page = 1
                        requestContentData(bookType, page, pagesize)
                    }
                }
            },
            null)
            .request()
    }

    /**
     * The parameters shadow the fields with the same names. Inside the callbacks, page is
     * therefore the page of this particular request, not the field's current value.
     */
    private fun requestContentData(bookType: Int, page: Int, pagesize: Int) {
        ReqExerciseRecord(
            ReqExerciseRecord.Params(
                App.getInstance().user_2.user_id,
                bookType,
                page,
                pagesize
            ),
            object : BaseResponse<ReqExerciseRecord.Data> {
                override fun onResponseError(request: BaseRequest<*, *>) {
                    // A failed load-more is asked for again next time, not skipped.
                    if (page > 1 && page == this@ShufaPractiseActivity.page) --this@ShufaPractiseActivity.page
                    refreshlayout.finishRefresh()
                    refreshlayout.finishLoadMore()
                    ToastUtils.showShort("请求失败")
                    dismissLoading()
                }

                override fun onResponse(
                    request: BaseRequest<*, *>,
                    data: ReqExerciseRecord.Data?
                ) {
                    dismissLoading()
                    refreshlayout.finishRefresh()
                    refreshlayout.finishLoadMore()
                    // A first page replaces everything: the list scrolls to the top, the no-more
                    // footer is dropped and the rows are cleared before new rows are added.
                    if (page == 1) {
                        recycler_record.scrollToPosition(0)
                        shufaRecordAdapter.removeAllFooterView()
                        contentlist.clear()
                    }

                    if (data != null) {
                        LogUtil.w("data.list.size:" + data.list.size)
                        // The check counts records, not flattened rows. With pagesize 10, a reply
                        // of 7 records switches off load-more and adds the footer, even if those 7
                        // records expand into many cells.
                        if (data.list.size < pagesize) {
                            refreshlayout?.setEnableLoadMore(false)
                            val inflate = layoutInflater.inflate(R.layout.layout_no_more, null)
                            // Keeps at most one no-more footer on the adapter.
                            if (!shufaRecordAdapter.hasFooterLayout()) {
                                shufaRecordAdapter.addFooterView(inflate)
                            }
                        } else {
                            refreshlayout?.setEnableLoadMore(true)
                        }


                        contentlist.addAll(getList(data.list))
                        shufaRecordAdapter.notifyDataSetChanged()
                        // An empty first page removes the footer and any rows just built, and
                        // shows the empty view instead.
                        if (data.list.size == 0 && page == 1) {
                            shufaRecordAdapter.removeAllFooterView()
                            contentlist.clear()
                            shufaRecordAdapter.setEmptyView(emptyView())
                        }
                    }
                }
            },
            null
        ).request()

    }

    /**
     * Turns each record into one header row (type 1) followed by one cell (type 2) per item, and
     * both kinds carry the record's createTime. Example: record A with items [x, y], record B with
     * a null list and record C with [z] give [header A, x, y, header C, z]. A record with an empty
     * item list adds nothing, because its header is only created at index 0.
     */
    private fun getList(list: List<ShufaRecordBean>): List<ShufaReLesson> {
        var beans :MutableList<ShufaReLesson> = ArrayList()
        if (list.isNotEmpty()) {
            for (shufaRecordBean in list) {
                // Records whose item list is null are skipped entirely.
                val items = shufaRecordBean.list ?: continue
                for ((index, shufaReItem) in items.withIndex()) {
                    if (index == 0){
                        var lesson = ShufaReLesson(1)
                        lesson.level = 1
                        lesson.createTime = shufaRecordBean.createTime
                        beans.add(lesson)
                    }

                    var reLesson = ShufaReLesson(2)
                    reLesson.level = 2
                    reLesson.createTime = shufaRecordBean.createTime
                    reLesson.bean = shufaReItem
                    beans.add(reLesson)
                }
            }
        }
        return beans
    }

    /**
     * Fetches one character's practice records for the given course and section. On success it
     * stores them, the word id and a book type of 3 in shared Api and App state, then opens
     * ReviewOneActivity with the word and its id.
     */
    private fun requestOneWord(
        courseId: String,
        sectionId: String,
        word: String
    ) {
        showLoading()
        ReqPage1Word(
            ReqPage1Word.Params(
                courseId,
                sectionId,
                App.getInstance().user_2.user_id
            ),
            object : BaseResponse<ReqPage1Word.Data> {
                override fun onResponseError(request: BaseRequest<*, *>) {
                    dismissLoading()
                }
                override fun onResponse(
                    request: BaseRequest<*, *>,
                    data: ReqPage1Word.Data?
                ) {
                    dismissLoading()
                    // The !! expects a non-null payload on success. When recordList is null, the
                    // server's return_msg is shown and no screen opens.
                    if (data!!.recordList != null) {
                        val wordId: Int = data.wordID
                        // oneWordSum is the record count, stored alongside the list itself.
                        Api.oneWordSum = data.recordList.size
                        Api.recordBeanList = data.recordList
                        App.getInstance().bookType = 3

                        Api.wordid = data.wordID

                        val intent = Intent(this@ShufaPractiseActivity, ReviewOneActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtra("word", word)
                        intent.putExtra("wordid", data.wordID)
                        startActivity(intent)
                    } else {
                        ToastUtils.showShort(data.return_msg)
                    }
                }
            },
            null
        ).request()
    }

    private fun emptyView(): View {
        // Inflated against recycler_record without being attached, so the list supplies its layout
        // params. A new view is built on each call.
        return LayoutInflater.from(this)
            .inflate(R.layout.fragment_empty, recycler_record, false)
    }

    private fun emptyClick() {
        when (bookType) {
            1 -> {
                jumpActivity(SyncCalligraphyActivity::class.java)
            }
            2 -> {
                val bundle = Bundle()
                bundle.putInt("fromType", 0)
                jumpActivity(StrokeRadicalActivity::class.java, bundle)
            }
            3 -> {
                jumpActivity(OneWordActivity::class.java)
            }
            else -> {
                val bundle = Bundle()
                bundle.putInt("fromType", 1)
                jumpActivity(StrokeRadicalActivity::class.java, bundle)
            }
        }
    }
}
