/*
 * Turns pen dots from a smart pen into a 7-column grid of 168 practice cells where one character
 * is copied over and over, and scores each written cell. Dots arrive through getEvent, and a new
 * page first resolves its page id to a four-part SONP and then to a page layout (pageInfo), while
 * incoming dots wait in tempCache. drawPoint hit-tests each pen-down through checkIsDraw, which
 * moves nowDrawPos to the next grid cell whenever writing enters a different printed cell and
 * scores the cell just left in a CompareTask. Finished strokes are stored in DbManager and in the
 * cell's RecordBean. allDrawList, nowDrawPos, unitInfo and rangeInfo are shared by drawing,
 * scoring, the level change and the clear action.
 */
package com.oblarex.aishufa.draw.ui

import android.os.AsyncTask
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.oblarex.aishufa.R
import com.oblarex.aishufa.database.DbManager
import com.oblarex.aishufa.dialog.LoadingDialog
import com.oblarex.aishufa.draw.BookManager
import com.oblarex.aishufa.draw.SFOneDrawView
import com.oblarex.aishufa.draw.ShufaVM
import com.oblarex.aishufa.draw.adapter.ShufaOneDrawAdapter
import com.oblarex.aishufa.pojo.bbbBean
import com.oblarex.aishufa.request.ReqDelete1word
import com.oblarex.aishufa.request.ReqPage1Word
import com.oblarex.aishufa.request.ReqPageInfo
import com.oblarex.aishufa.request.ReqStrokeScore1
import com.oblarex.aishufa.request.ReqStrokeScore2
import com.oblarex.aishufa.request.core.BaseData
import com.oblarex.aishufa.request.core.BaseRequest
import com.oblarex.aishufa.request.core.BaseResponse
import com.oblarex.aishufa.requestNet.Api
import com.oblarex.aishufa.requestNet.DesCallBack
import com.oblarex.aishufa.utils.EventBusUtils
import com.oblarex.aishufa.utils.Events
import com.oblarex.aishufa.utils.LogUtil
import com.oblarex.aishufa.utils.RxTimerUtil
import com.oblarex.aishufa.utils.SizeUtil
import com.oblarex.aishufa.v2.popup.BijiCuxiPopup
import com.oblarex.aishufa.v2.popup.ClearHandwritingPopup
import com.oblarex.aishufa.v2.popup.CompareV2Dialog
import com.oblarex.aishufa.v2.popup.WritingLevelPopup
import com.oblarex.aishufa.word.App
import com.oblarex.aishufa.word.BaseActivity
import com.oblarex.aishufa.word.BaseApplication
import com.midatix.blesdk.model.KCDot
import com.midatix.blesdk.model.KCDotType

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import razerdp.basepopup.BasePopupWindow

/**
 * 一字复写练习页面
 * 最多可复写168个字
 */
class ReviewOneActivity : BaseActivity(), View.OnClickListener {

    /**
     * Sets the process-wide Api.isOne flag, which onDestroy resets, and stores the display density
     * plus Api.wordMM, which is 9.41 mm converted to pixels at that density and truncated to an
     * Int.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v3_review_one)
        Api.isOne = true
        val metric = DisplayMetrics()
        windowManager.getDefaultDisplay().getMetrics(metric)
        Api.densityDpi = metric.densityDpi
        Api.wordMM = SizeUtil.mmToPx(9.41f, Api.densityDpi)
                .toInt()

        initView()
        initAdapter()

        // wordId stays -1 when the intent carries no "wordid" extra.
        if (intent != null) {
            findViewById<TextView>(R.id.text_word).text = intent.getStringExtra("word")
            wordId = intent.getIntExtra("wordid", -1)
        }
    }

    /**
     * Values of App.mThickness or App.level outside 1 to 3 leave the labels with the text from the
     * layout.
     */
    private fun initView() {
        when (App.mThickness) {
            1 -> findViewById<TextView>(R.id.text_cuxi).text = "笔迹:细"
            2 -> findViewById<TextView>(R.id.text_cuxi).text = "笔迹:适中"
            3 -> findViewById<TextView>(R.id.text_cuxi).text = "笔迹:粗"
        }
        when (App.level) {
            1 -> findViewById<TextView>(R.id.text_level).text = "入门级"
            2 -> findViewById<TextView>(R.id.text_level).text = "中等级"
            3 -> findViewById<TextView>(R.id.text_level).text = "大师级"
        }

        findViewById<LinearLayout>(R.id.level).setOnClickListener(this)
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.clear).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.plus).setOnClickListener(this)
    }

    /**
     * A null view or any other id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.level -> showLevelPopup()
            R.id.back -> onBackPressed()
            R.id.clear -> showClearPopup()
            R.id.plus -> showBijiCuxiPopup()

        }
    }

    /**
     * Holds the points of the stroke in progress as strings built by
     * BaseApplication.formatCoordinate. drawPoint creates it on the first dot and sets it back to
     * null on pen-up, after the stroke has been stored. It can be read from outside but is only
     * assigned here.
     */
    var lastStroke: ArrayList<String>? = null
        private set
    /**
     * Index in allDrawList of the cell being written. It starts at the number of records restored
     * from Api.recordBeanList, and any value of 168 or more blocks further drawing.
     */
    private var nowDrawPos = 0
    private var oneAdapter: ShufaOneDrawAdapter? = null
    /**
     * Starts true, so dots that arrive before the first page lookup has finished are buffered and
     * not hit-tested against a missing layout.
     */
    private var isRequest = true
    private var gridLayoutManager: GridLayoutManager? = null
    /**
     * Buffered PointBean events, replayed in order through drawPoint once a page response
     * succeeds.
     */
    private var tempCache = mutableListOf<Events.PointBean>()
    private var pageInfo: ReqPageInfo.Data? = null

    private var dialog_compare: CompareV2Dialog? = null

    //SONP 拆分后的四段编号
    var s = -1
    var o = -1
    var n = -1
    var p = -1
    private var wordId = -1
    /**
     * Score-record id of the cell being written, built in checkIsDraw and saved with every stroke
     * on pen-up.
     */
    private var hwrScoreID = ""

                    /**
                     * Grid position equals list index. initAdapter and ClearTask pad the list with
                     * empty RecordBeans, and an empty hwrScoreID marks a cell that was never
                     * written.
                     */
                    var allDrawList = mutableListOf<ReqPage1Word.Data.RecordBean>()

    /**
     * Restored records come first, then blanks up to 4 * 6 * 7 = 168. For example, 3 restored
     * records give 165 blanks and nowDrawPos 3. With 168 or more records the range is empty and
     * nothing is added.
     */
    private fun initAdapter() {
        allDrawList.clear()
        if(Api.recordBeanList.isNotEmpty()){
            allDrawList.addAll(Api.recordBeanList)
            nowDrawPos=Api.recordBeanList.size
        }
        val lenghthFree = 4 * 6 * 7 - allDrawList.size//补足到168个空白字
        for (index in 0 until lenghthFree) {
            val bean = ReqPage1Word.Data.RecordBean()
            allDrawList.add(bean)
        }

        // Seven columns, so the 168 cells fill 24 rows.
        gridLayoutManager = GridLayoutManager(this, 7)
        findViewById<RecyclerView>(R.id.rv_compare).layoutManager = gridLayoutManager
        oneAdapter = ShufaOneDrawAdapter(allDrawList)
        findViewById<RecyclerView>(R.id.rv_compare).adapter = oneAdapter

        // Taps are handled only when isFastClick returns false. A cell without an hwrScoreID was
        // never written and is ignored, and any other cell is scored by a type 1 CompareTask,
        // which opens the compare dialog.
        oneAdapter!!.setOnItemChildClickListener { _, _, position ->
            if (!isFastClick()) {
                if (allDrawList[position].hwrScoreID.isEmpty()) {
                    return@setOnItemChildClickListener
                }
                task_compare = CompareTask(1, allDrawList[position], position)
                task_compare!!.execute()

            }
        }

        // Scrolls the grid to the first unwritten cell after a 500 ms delay.
        RxTimerUtil.timer(500, {
            findViewById<RecyclerView>(R.id.rv_compare).scrollToPosition(nowDrawPos)
        })
    }

    /**
     * Once nowDrawPos reaches 168 every dot is dropped, and the toast fires only on pen-down, so
     * it shows once per stroke and not once per dot. mIndex counts the dots of the current stroke
     * and is sent to SFOneDrawView.
     */
    private fun drawPoint(bean: KCDot) {
        if(nowDrawPos>=168){
            if (bean.type == KCDotType.PEN_DOWN) {
                ToastUtils.showShort("太棒了，你已经写满了哦")
            }
            return
        }
        mIndex++
        val x = BaseApplication.formatCoordinate((bean.get_x().toFloat() / 1.524f)).toFloat()
        val y = BaseApplication.formatCoordinate((bean.get_y().toFloat() / 1.524f)).toFloat()
        val force = bean.force
        if (lastStroke == null) {
            lastStroke = ArrayList()
        }

        // checkIsDraw can move nowDrawPos to a new cell, so the scroll happens before it and the
        // view lookup after it. findViewByPosition returns null for a position that is not laid
        // out, and the dot branch below then retries the lookup.
        if (bean.type === KCDotType.PEN_DOWN) {
            findViewById<RecyclerView>(R.id.rv_compare).scrollToPosition(nowDrawPos)
            mIndex = 0
            isCanDraw = checkIsDraw(x, y, lastStroke)

            itemView = gridLayoutManager!!.findViewByPosition(nowDrawPos)
            if (itemView != null) {
                sfOneDrawView = itemView!!.findViewById<SFOneDrawView>(R.id.mSfOneDrawView)
            }
        }
        // isCanDraw keeps the decision made at the last pen-down, so every dot of a stroke follows
        // it. A stroke that starts outside a cell draws nothing, even if it later enters one.
        if (isCanDraw) {
            // On pen-up the stroke is saved under the page's SONP numbers and hwrScoreID, and then
            // appended to the cell's Base_COORDINATE. The pen-up dot itself adds no point.
            if (bean.type === KCDotType.PEN_UP) {
                DbManager.getInstance().addStroke(
                    s,
                    o,
                    n,
                    p,
                    lastStroke,
                    hwrScoreID
                )
                if (allDrawList[nowDrawPos].Base_COORDINATE == null) {
                    allDrawList[nowDrawPos].Base_COORDINATE = mutableListOf()
                }
                allDrawList[nowDrawPos].Base_COORDINATE.add(lastStroke)
                lastStroke = null
            } else {
                lastStroke?.add(BaseApplication.formatCoordinate(x, y, force))
                // Retries the lookup in case the cell's view was not laid out at pen-down. mIndex
                // is reset to 0 when the view is found, so the view receives 0 for the first dot
                // it gets.
                if (sfOneDrawView == null) {
                    itemView = gridLayoutManager!!.findViewByPosition(nowDrawPos)
                    if (itemView != null) {
                        sfOneDrawView =
                            itemView!!.findViewById<SFOneDrawView>(R.id.mSfOneDrawView)
                    }
                    mIndex = 0

                }
                // Draws the dot with the cell origin (UNIT_X0, UNIT_Y0) that checkIsDraw copied
                // into the record for this cell.
                sfOneDrawView?.drawPoint(
                    mIndex,
                    force,
                    x,
                    y,
                    allDrawList[nowDrawPos].UNIT_X0,
                    allDrawList[nowDrawPos].UNIT_Y0
                )
            }
        }
    }

    /**
     * 判断是否进入田字格区域
     */
    private var isCanDraw: Boolean = false
    private var itemView: View? = null
    private var sfOneDrawView: SFOneDrawView? = null
    private var mIndex = -1
    private val cachePoints = mutableListOf<CachePoint>()
    /**
     * Row (form_def entry) of the last hit. LevelTask also reads it to find the cell to rescore.
     */
    private var unitInfo: ReqPageInfo.UnitInfo? = null
    /**
     * Printed cell being written. ClearTask sets it back to null, so the next hit starts at grid
     * cell 0 without scoring any earlier cell.
     */
    private var rangeInfo: ReqPageInfo.RangeInfo? = null
    /**
     * Hides the empty-cell tip first. The first row whose rect contains the point decides the
     * result: a cell hit returns true, and a miss inside that row returns false with no toast. A
     * null pageInfo, or no row containing the point, shows the toast and posts TipsEmpty. Example:
     * rangeInfo is cell 5 and a pen-down lands in cell 6, so cell 5's record is scored, nowDrawPos
     * moves from 10 to 11, and cell 6's geometry goes into record 11. Going back to cell 5 also
     * moves to the next grid position.
     */
    private fun checkIsDraw(x: Float, y: Float, dl: ArrayList<String>?): Boolean {
        EventBusUtils.postEvent(Events.TipsEmptyHide())
        pageInfo?.let {
            it.form_def_list?.let {
                for (info in it) {
                    LogUtil.e("checkIsDraw  "+info.rect)
                    LogUtil.e("checkIsDraw  x:"+x+"  y:"+y)

                    if (info.rect==null||!info.rect.contains(x, y)) {//不在这一行，继续查找下一行
                        continue
                    }
                    // Keeps unitInfo on the row that was just hit, whether or not one was set
                    // before.
                    if (unitInfo != null) {
                        if (info.form_def_id != unitInfo!!.form_def_id) {//如果衡定行发生了切换,先切换
                            unitInfo = info
                        }
                    } else {
                        unitInfo = info
                    }
                    for (info1 in info.form_range_list!!) {//找到之后，逐个田字格搜索，搜索是在第几个田字格中
                        if (info1.rect == null || !info1.rect.contains(x, y)) {
                            continue
                        }
                        //仍在当前书写的田字格内
                        if (rangeInfo != null && rangeInfo!!.form_range_id == info1.form_range_id) {
                            return true
                        }
                        //正在书写田字格跨田字格了
                        if (rangeInfo != null) {
                            // Scoring is started for the record being left before the index moves
                            // on. The view fields are cleared because they belong to the old grid
                            // cell. Past the last record the result is false, and drawPoint's 168
                            // check then stops further dots.
                            task_compare = CompareTask(2, allDrawList[nowDrawPos], nowDrawPos)
                            task_compare!!.execute()
                            nowDrawPos++
                            itemView = null
                            sfOneDrawView = null
                            if (nowDrawPos >= allDrawList.size) {
                                return false
                            }
                        }
                        rangeInfo = info1
                        // A new id is built only for a cell that has none, joining user id, row
                        // id, cell id, Api.wordid and the current millis with underscores, for
                        // example 7_3_12_45_<millis>. For a cell that already has an id, the field
                        // keeps its previous value.
                        if (allDrawList[nowDrawPos].hwrScoreID.isEmpty()) {
                            hwrScoreID =
                                App.getInstance().user_2.user_id.toString() + "_" + unitInfo!!.form_def_id + "_" + rangeInfo!!.form_range_id + "_" + Api.wordid + "_" + System.currentTimeMillis()
                            allDrawList[nowDrawPos].hwrScoreID = hwrScoreID
                        }
                        // Stores the cell geometry in the record. drawPoint uses the origin, and
                        // the compare dialog receives all four bounds.
                        allDrawList[nowDrawPos].FORM_RANGE_ID = info1.form_range_id
                        allDrawList[nowDrawPos].UNIT_X0 = info1.unit_x0
                        allDrawList[nowDrawPos].UNIT_X1 = info1.unit_x1
                        allDrawList[nowDrawPos].UNIT_Y0 = info1.unit_y0
                        allDrawList[nowDrawPos].UNIT_Y1 = info1.unit_y1
                        return true//找到了田字格并进行田字格的切换
                    }
                    return false//没找到田字格，返回，不书写
                }
            }
        }
        ToastUtils.showShort("请在田字格内书写哦")
        EventBusUtils.postEvent(Events.TipsEmpty())
        return false
    }

    /**
     * A pageId of "-1" ends the lookup at once, so pageInfo stays as it was and the buffered dots
     * remain until the next page starts. A SONP counts as valid only if it contains "_". Failures
     * just clear isRequest.
     */
    fun requestSONP(pageId: String, pageType: Int) {
        if (pageId == "-1") {
            isRequest = false
            return
        }

        ShufaVM.fetchPrtIdByBBBPageId(pageId, pageType, object : DesCallBack<bbbBean> {
            override fun success(bbbBean: bbbBean) {
                if (bbbBean.sonp != null && bbbBean.sonp!!.contains("_")) {
                    requestPageInfo(bbbBean.sonp!!)
                } else {
                    ToastUtils.showShort("SONP返回为空，pageId为:" + pageId)
                    isRequest = false
                }
            }

            override fun failed(e: Throwable?) {
                isRequest = false
            }
        })
    }

    /**
     * Example: "1_2_3_4" sets s=1, o=2, n=3 and p=4. Fewer than four parts throws an
     * IndexOutOfBoundsException, and a non-numeric part throws a NumberFormatException.
     */
    fun requestPageInfo(sonp: String) {
        var split = sonp.split("_");
        s = split[0].toInt()
        o = split[1].toInt()
        n = split[2].toInt()
        p = split[3].toInt()

        ReqPageInfo(
            ReqPageInfo.Params(
                App.getInstance().user_2.user_id, s, o,
                n, p
            ), object : BaseResponse<ReqPageInfo.Data?> {
                override fun onResponseError(request: BaseRequest<*, *>?) {
                    ToastUtils.showShort("网络不太好，请先检查一下网络吧")
                    isRequest = false
                }

                override fun onResponse(
                    request: BaseRequest<*, *>?,
                    response: ReqPageInfo.Data?
                ) {
                    response?.let {
                        // Code "1052" posts StudyOverweight. That code and any other non-success
                        // code leave pageInfo as before and do not replay the buffered dots.
                        if ("1052" == response.return_code) {//学生负担过重
                            EventBus.getDefault()
                                .post(Events.StudyOverweight(response.return_msg))
                            isRequest = false
                        }  else if ("success" == response.return_code) {
                            pageInfo = response
                            if (tempCache.size > 0) {
                                for (bean in tempCache) drawPoint(bean.bean)//需要把之前的点绘制上去
                                tempCache.clear()
                            }
                        }
                        // isRequest is cleared for any response, whatever its code; a null
                        // response ends the lookup too.
                        isRequest = false
                    }
                    if (response == null) isRequest = false
                }
            }, null
        ).request()
    }

    /**
     * Type 1 shows the loading dialog and then the compare dialog. Any other type, such as 3 from
     * LevelTask, only refreshes the cell's star.
     */
    private fun request1WordScore(recordBean: ReqPage1Word.Data.RecordBean, pos: Int, type: Int) {
        if (type == 1) {
            showLoading()
        }
        ReqStrokeScore1(
            ReqStrokeScore1.Params(
                App.level, App.getInstance().user_2.user_id, recordBean.hwrScoreID
            ), object : BaseResponse<ReqStrokeScore1.Data?> {
                override fun onResponseError(request: BaseRequest<*, *>?) {
                    dismissLoading()
                }

                override fun onResponse(
                    request: BaseRequest<*, *>?,
                    data: ReqStrokeScore1.Data?
                ) {
                    dismissLoading()
                    // The loading dialog is dismissed before the finishing check, so it closes
                    // even when the screen is going away.
                    if (isFinishing) return
                    data ?: return
                    if ("success" != data.return_code) return

                    allDrawList[pos].STAR = data.star
                    oneAdapter?.notifyItemChanged(pos)
                    if (type != 1) return
                    val bean = ReqPageInfo.RangeInfo()
                    bean.form_range_id = allDrawList[pos].FORM_RANGE_ID
                    bean.unit_x0 = allDrawList[pos].UNIT_X0
                    bean.unit_x1 = allDrawList[pos].UNIT_X1
                    bean.unit_y0 = allDrawList[pos].UNIT_Y0
                    bean.unit_y1 = allDrawList[pos].UNIT_Y1
                    bean.level = data.level
                    bean.count_fraction = data.count_fraction
                    bean.min_fraction = data.min_fraction
                    bean.min_fraction_number = data.min_fraction_number
                    dialog_compare = CompareV2Dialog(this@ReviewOneActivity, bean, data)
                    // Hides the navigation bar. Whenever the dialog's system UI visibility
                    // changes, the listener applies the full immersive-sticky fullscreen flags
                    // again.
                    dialog_compare!!.window!!.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    dialog_compare!!.window!!.decorView.setOnSystemUiVisibilityChangeListener { _ ->
                        dialog_compare!!.window!!.decorView.systemUiVisibility =
                            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                    }
                    dialogShow(dialog_compare!!)
                }
            }, null
        ).request()
    }

    class CachePoint(
        var index: Int,
        var force: Int,
        var x: Float,
        var y: Float,
        var unitX0: Float,
        var unitY0: Float
    ) {}

    /**
     * Latest CompareTask started. onPostExecute compares against it to decide which task may show
     * its dialog.
     */
    private var task_compare: CompareTask? = null

    /**
     * 获取预览比对数据
     * fromType：
     * 1.用户点击查看的
     * 2.书写切换到下一个田字格的
     */
    inner class CompareTask(
        var fromType: Int,
        var recordBean: ReqPage1Word.Data.RecordBean,
        var pos: Int
    ) : AsyncTask<Any, Any, ReqStrokeScore1.Data?>() {

        /**
         * result is set inside the doNext callback. It stays null unless doNext has run by the
         * time shufaBijiUpload returns, and a null makes onPostExecute do nothing after
         * dismissing.
         */
        override fun doInBackground(vararg params: Any?): ReqStrokeScore1.Data? {
            var result: ReqStrokeScore1.Data? = null
            BaseApplication.shufaBijiUpload(object : BaseApplication.IRxNext {
                override fun doNext() {
                    result = ReqStrokeScore1(
                        ReqStrokeScore1.Params(
                            App.level, App.getInstance().user_2.user_id, recordBean.hwrScoreID
                        )
                    ).requestAsync()
                }
            })
            return result
        }

        /**
         * dismissLoading also runs for type 2 tasks, which never showed a loading dialog.
         */
        override fun onPostExecute(data: ReqStrokeScore1.Data?) {
            LogUtil.i("-----data--->" + GsonUtils.toJson(data))
            dismissLoading()
            if (isFinishing) return
            // Starting a newer CompareTask replaces task_compare, so only the most recent task
            // shows its dialog. A background score (fromType 2) always stores its star.
            if (task_compare !== this && fromType != 2) return
            data ?: return
            if ("success" != data.return_code) return

            allDrawList[pos].STAR = data.star
            oneAdapter?.notifyItemChanged(pos)
            // Only a type 1 task, started by a tap, goes on to open the compare dialog.
            if (fromType != 1) return
            val bean = ReqPageInfo.RangeInfo()
            bean.form_range_id = allDrawList[pos].FORM_RANGE_ID
            bean.unit_x0 = allDrawList[pos].UNIT_X0
            bean.unit_x1 = allDrawList[pos].UNIT_X1
            bean.unit_y0 = allDrawList[pos].UNIT_Y0
            bean.unit_y1 = allDrawList[pos].UNIT_Y1
            bean.level = data.level
            bean.count_fraction = data.count_fraction
            bean.min_fraction = data.min_fraction
            bean.min_fraction_number = data.min_fraction_number
            dialog_compare = CompareV2Dialog(this@ReviewOneActivity, bean, data)
            dialog_compare!!.window!!.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            dialog_compare!!.window!!.decorView.setOnSystemUiVisibilityChangeListener { _ ->
                dialog_compare!!.window!!.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }
            dialogShow(dialog_compare!!)
        }
    }

    /**
     * Runs on the main thread. Dots from other book types are ignored, and each pen-down closes
     * any open popup or compare dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(pointBean: Events.PointBean) {
        if (!BookManager.isShufaOneBook(pointBean.bookType)) return//判断接收到的坐标是否属于书法一字复写

        if (pointBean.bean.type === KCDotType.PEN_DOWN) {
            removeAllPopup()
        }

        // isRequest is set before the lookup starts, so the dot that opened the new page is
        // buffered too instead of being tested against the previous page's layout. Dots still
        // held from a lookup that did not succeed are dropped, not replayed on this page.
        if (pointBean.isNewPage) {
            if (!isRequest) tempCache.clear()
            isRequest = true
            requestSONP(pointBean.bean.pageID.toString(), 0)
        }

        // While a page lookup is pending, dots are buffered in tempCache instead of drawn, because
        // checkIsDraw needs pageInfo to hit-test. The buffer is replayed and cleared after a
        // "success" page response, and dropped when the next page starts after any other.
        if (isRequest) {
            tempCache.add(pointBean)
            return
        }
        drawPoint(pointBean.bean)
    }

    //弹框
    var clearHandwritingPopup: ClearHandwritingPopup? = null
    var writingLevelPopup: WritingLevelPopup? = null
    var bijiCuxiPopup: BijiCuxiPopup? = null

    /**
     * t1 is the thickness value saved in App, and t2 is the label shown. notifyDataSetChanged
     * redraws every cell with the new thickness.
     */
    private fun showBijiCuxiPopup() {
        bijiCuxiPopup = BijiCuxiPopup(this)
            .setBtnClick { t1, t2 ->
                findViewById<TextView>(R.id.text_cuxi).text = ("笔迹:$t2")
                App.getInstance().setThickness(t1)
                oneAdapter?.notifyDataSetChanged()
            }
            .apply {
                setPopupGravity(BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            }
        bijiCuxiPopup!!.showPopupWindow(findViewById<LinearLayout>(R.id.plus))
    }


    /**
     * Each choice saves the level, updates the label and starts LevelTask, and any other value
     * does nothing.
     */
    private fun showLevelPopup() {
        writingLevelPopup = WritingLevelPopup(this).setBtnClick {
            when (it) {
                1 -> {
                    App.getInstance().setLevel(1)
                    findViewById<TextView>(R.id.text_level).text = ("入门级")
                    LevelTask().execute()
                }
                2 -> {
                    App.getInstance().setLevel(2)
                    findViewById<TextView>(R.id.text_level).text = ("中等级")
                    LevelTask().execute()
                }
                3 -> {
                    App.getInstance().setLevel(3)
                    findViewById<TextView>(R.id.text_level).text = ("大师级")
                    LevelTask().execute()
                }
            }
        }
        writingLevelPopup!!.showPopupWindow()
    }

    /**
     * Shows a loading dialog while it posts ReqStrokeScore2 for the first cell with range_type 2
     * in unitInfo's row. It returns false when no row has been hit yet, when the row has no cells,
     * or when no cell has that type.
     */
    private inner class LevelTask : AsyncTask<Any, Any, Boolean>() {
        private var dialog: LoadingDialog? = null

        override fun onPreExecute() {
            dialog = LoadingDialog(this@ReviewOneActivity)
            dialog!!.show()
        }

        override fun doInBackground(vararg params: Any?): Boolean {
            var rangeInfoFinal: ReqPageInfo.RangeInfo? = null
            if (unitInfo == null || unitInfo!!.form_range_list == null || unitInfo!!.form_range_list!!.size == 0) return false
            for (info in unitInfo!!.form_range_list!!) {
                if (info.range_type == 2) {
                    rangeInfoFinal = info
                    break
                }
            }
            if (rangeInfoFinal == null) {
                return false
            }

            val result = ReqStrokeScore2(
                ReqStrokeScore2.Params(
                    App.level,
                    App.getInstance().user_2.user_id,
                    rangeInfoFinal.form_range_id
                )
            ).requestAsync()
            return result != null && "success" == result.return_code
        }

        /**
         * On success every written cell is rescored, because its star depends on App.level.
         */
        override fun onPostExecute(result: Boolean?) {
            if (isFinishing) return
            dialog!!.cancel()
            if (!result!!) return
            // Written slots, the one being written included, have an hwrScoreID. Each is rescored
            // with type 3, which shows no dialog.
            allDrawList.forEachIndexed { index, it->
                if(it.hwrScoreID.isNotEmpty()){
                    request1WordScore(it,index,3)
                }
            }
        }
    }

    /**
     * The popup's confirm action starts ClearTask.
     */
    private fun showClearPopup() {
        clearHandwritingPopup = ClearHandwritingPopup(this).setBtnClick {
            task_clear = ClearTask()
            task_clear!!.execute()
        }
        clearHandwritingPopup!!.showPopupWindow()
    }

    private var task_clear: ClearTask? = null

    inner class ClearTask : AsyncTask<Any, Any, String?>() {
        private var dialog: LoadingDialog? = null
        override fun onPreExecute() {
            dialog = LoadingDialog(this@ReviewOneActivity)
            dialog!!.show()
        }

        /**
         * Deletes the character's practice on the server, inside shufaBijiUpload. The result is
         * null on success and otherwise a message for a toast. The local reset runs on the UI
         * thread: Api.recordBeanList is emptied so a later initAdapter restores nothing, 168
         * blanks are rebuilt, and nowDrawPos and rangeInfo start over.
         */
        override fun doInBackground(vararg params: Any?): String? {
            var data: BaseData? = null

            BaseApplication.shufaBijiUpload(object : BaseApplication.IRxNext {
                override fun doNext() {
                    data = ReqDelete1word(
                        ReqDelete1word.Params(
                            App.getInstance().user_2.user_id, Api.wordid
                        )
                    ).requestAsync()
                }
            })

            // A null response gives the request_error string. A non-success code gives the
            // server's return_msg, which shows no toast when it is null.
            return if (data == null) {
                getString(R.string.request_error)
            } else if ("success" != data?.return_code) {
                data?.return_msg
            } else {
                runOnUiThread {
                    Api.recordBeanList.clear()
                    allDrawList.clear()
                    nowDrawPos = 0
                    rangeInfo = null
                    val lenghthFree = 4 * 6 * 7 - allDrawList.size//重新生成168个空白字
                    for (index in 0 until lenghthFree) {
                        val bean = ReqPage1Word.Data.RecordBean()
                        allDrawList.add(bean)
                    }
                    oneAdapter?.notifyDataSetChanged()
                }
                null
            }
        }

        override fun onPostExecute(result: String?) {
            if (isFinishing) return
            dialog!!.cancel()
            result?.let {
                ToastUtils.showShort(it)
            }
        }
    }

    /**
     * Closes each popup only if it exists and is showing, and the compare dialog goes through
     * dialogCancel.
     */
    private fun removeAllPopup() {
        clearHandwritingPopup?.let { if (it.isShowing) it.dismiss() }
        bijiCuxiPopup?.let { if (it.isShowing) it.dismiss() }
        writingLevelPopup?.let { if (it.isShowing) it.dismiss() }
        if (this.dialog_compare?.isShowing == true) dialogCancel(this.dialog_compare!!)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Resets the process-wide BaseApplication.nowPageId to -1 and Api.isOne to false.
     */
    override fun onDestroy() {
        super.onDestroy()
        BaseApplication.nowPageId = -1
        Api.isOne = false
    }
}
