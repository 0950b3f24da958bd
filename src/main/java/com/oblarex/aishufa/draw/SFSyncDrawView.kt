/*
 * Shows one unit of a pen-written page and records the strokes written in it. Pen dots arrive as
 * main-thread EventBus events while the view is attached, are buffered while a page lookup runs,
 * and are then hit-tested against the page's units and ranges, drawn onto a stroke layer and saved
 * per stroke to the database. A lookup turns a page ID into an underscore-separated page code and
 * then into page data, which sizes a star bitmap, the stroke drawer and a Glide-loaded page image
 * to one shared pixel space. onDraw crops the current unit's rectangle out of all three layers and
 * scales it, centered, into the view; taps go back through the same rectangles to page units to
 * find score ranges. Because state is shared, settingPageInfo must run before any dot is drawn,
 * and settingUnit before any frame or tap does anything.
 */
package com.oblarex.aishufa.draw

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.oblarex.aishufa.R
import com.oblarex.aishufa.database.DbManager
import com.oblarex.aishufa.pojo.bbbBean
import com.oblarex.aishufa.request.ReqPageInfo
import com.oblarex.aishufa.request.core.BaseRequest
import com.oblarex.aishufa.request.core.BaseResponse
import com.oblarex.aishufa.requestNet.DesCallBack
import com.oblarex.aishufa.utils.EventBusUtils
import com.oblarex.aishufa.utils.Events
import com.oblarex.aishufa.utils.LogUtil
import com.oblarex.aishufa.utils.StrokeDrawer
import com.oblarex.aishufa.word.App
import com.oblarex.aishufa.word.BaseApplication
import com.midatix.blesdk.model.KCDot
import com.midatix.blesdk.model.KCDotType

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.math.max
import kotlin.math.min

/**
 * Acts as its own window-attach listener, which ties EventBus registration to attachment, and as
 * its own gesture listener, of which only onDown and onSingleTapUp do work.
 */
class SFSyncDrawView : View, ViewTreeObserver.OnWindowAttachListener, GestureDetector.OnGestureListener {
    private var mStrokeDrawer: StrokeDrawer? = null
    /**
     * Parsed in order from the four parts of the page code in requestPageInfo and passed to
     * DbManager.addStroke and to the listener's sectionID, ownerID, bookID and pageID parameters;
     * they stay -1 until a code has been parsed.
     */
    var s = -1
    var o = -1
    var n = -1
    var p = -1
    /**
     * Page data from the last successful lookup; unitInfo is the unit the current stroke started
     * in, and rangeInfo is the range_type 2 range that strokes and score IDs are attributed to.
     */
    var info: ReqPageInfo.Data? = null
    var unitInfo: ReqPageInfo.UnitInfo? = null
    var rangeInfo: ReqPageInfo.RangeInfo? = null
    private var onSFReviewListener: OnSFReviewListener? = null
    /**
     * Last score ID chosen in checkIsDraw or drawPoint; the ID saved with a stroke is read from
     * rangeInfo instead.
     */
    private var hwrScoreID: String = ""
    /**
     * Decided once at pen-down for the whole stroke; dots of a stroke that did not start in a
     * range_type 2 range are neither drawn nor recorded.
     */
    private var isCanDraw = false
    private var isLoadData = false
    /**
     * Dot events held while a page lookup is pending, replayed in arrival order once it ends.
     */
    private lateinit var tempCache: MutableList<Events.PointBean>
    /**
     * Starts true, so dots are buffered even before the first new-page event starts a lookup;
     * every lookup outcome in requestSONP and requestPageInfo sets it back to false.
     */
    private var isRequest = true


    /**
     * The Glide retry in onLoadFailed reads this field, so it reloads whatever path is current at
     * retry time.
     */
    var imagePath = ""
    var mFileBookId = -1

    /**
     * Star layer; its size also defines the pixel space that calculatePixel maps into for all
     * three layers and for the unit crop.
     */
    private var mScoreBitmap: Bitmap? = null
    private var mScoreCanvas: Canvas? = null
    /**
     * White paint, used for the rounded background behind the unit and, with bitmap filtering on,
     * for scaling the layer bitmaps.
     */
    private lateinit var mPaint: Paint
    /**
     * Index of the current dot within its stroke, 0 at pen-down, handed to the stroke drawer.
     */
    private var mIndex = 0

    /**
     * Current unit in layer pixels as float and truncated int rects, then the centered view rect
     * it is scaled into and a background 15 px taller at top and bottom.
     */
    private var mDrawUnitRectF: RectF? = null
    private var mDrawUnitRect: Rect? = null
    private var mDisplayRectF: RectF? = null
    private var mDisplayBgRectF: RectF? = null

    private lateinit var mGestureDetector: GestureDetector
    private lateinit var mTouchMatrix: Matrix
    /**
     * Matrix and two-float buffer reused on every tap instead of allocated per tap.
     */
    private lateinit var mTouchPoints: FloatArray

    /**
     * Point strings of the stroke in progress; created lazily, handed to a score range at pen-down
     * and set to null once saved at pen-up.
     */
    var lastStroke: ArrayList<String>? = null
        private set

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }


    /**
     * Runs from every constructor, since the two shorter ones delegate to the three-argument one.
     */
    private fun initView(context: Context) {
        tempCache = ArrayList()
        mStrokeDrawer = StrokeDrawer()
        mPaint = Paint()
        mPaint.isDither = true
        mPaint.isAntiAlias = true
        mPaint.isFilterBitmap = true
        mPaint.color = Color.WHITE
        viewTreeObserver.addOnWindowAttachListener(this)
        mGestureDetector = GestureDetector(context, this)
        mTouchMatrix = Matrix()
        mTouchPoints = FloatArray(2)
    }

    /**
     * Only dots whose book type BookManager.isShufaSyncBook accepts are handled; all others are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(pointBean: Events.PointBean) {
        if (!BookManager.isShufaSyncBook(pointBean.bookType)) {
            return
        }
        // Every pen-down first asks the listener to close what it has open, even when the dot ends
        // up buffered.
        if (pointBean.bean.type == KCDotType.PEN_DOWN) {
            onSFReviewListener?.onCloseAll()
        }
        // A new page drops all page, unit and range state before the lookup starts, so nothing
        // from the old page is matched against new points; points still held after a failed
        // lookup are the old page's too.
        if (pointBean.isNewPage) {
            if (!isRequest) tempCache.clear()
            info = null
            unitInfo = null
            rangeInfo = null
            mDrawUnitRect = null
            isRequest = true

            // For a page ID of "-1" requestSONP ends buffering at once, so this same dot goes
            // straight to drawPoint without page data.
            requestSONP(pointBean.bean.pageID.toString(), 0)
        }

        // While a lookup is pending every dot, including the new-page dot itself, is only
        // buffered; once it ends, leftovers are flushed before the current dot so drawing order
        // matches arrival order.
        if (isRequest) {
            tempCache.add(pointBean)
            return
        } else if (tempCache.size > 0) {
            tempCache.forEach {
                drawPoint(it.bean)
            }
            tempCache.clear()
        }
        drawPoint(pointBean.bean)
    }

    /**
     * Divides the pen position by 1.524 and formats it; the pen-down dot decides through
     * checkIsDraw whether the stroke counts, later dots are appended and drawn, and the pen-up dot
     * saves the stroke. Needs info and mScoreBitmap, which is why buffered dots are replayed only
     * after settingPageInfo.
     */
    private fun drawPoint(bean: KCDot) {

        mIndex++

        val x = BaseApplication.formatCoordinate(bean._x.toFloat() / 1.524f).toFloat()
        val y = BaseApplication.formatCoordinate(bean._y.toFloat() / 1.524f).toFloat()
        val force = bean.force
        if (lastStroke == null) {
            lastStroke = arrayListOf()
        }
        if (bean.type == KCDotType.PEN_DOWN) {
            mIndex = 0
            // checkIsDraw may add lastStroke to a range's coordinate_list, so that range holds
            // this same list and sees every point appended below.
            isCanDraw = checkIsDraw(x, y, lastStroke)
        }

        if (isCanDraw) {
            // The pen-up dot itself is neither added nor drawn; it saves the stroke under the
            // range's score ID, then drops the list so the next pen-down starts a fresh one.
            if (bean.type == KCDotType.PEN_UP) {
                if (rangeInfo != null && rangeInfo!!.hwrScoreID.isEmpty()) {
                    // Built as user_unit_range_millis: user 7, form_def_id 12 and form_range_id 34
                    // give "7_12_34_" followed by the current time in milliseconds.
                    hwrScoreID =
                        "${App.getInstance().user_2.user_id}_${unitInfo!!.form_def_id}_${rangeInfo!!.form_range_id}_${System.currentTimeMillis()}"
                    rangeInfo!!.hwrScoreID = hwrScoreID
                }
                DbManager.getInstance()
                    .addStroke(s, o, n, p, lastStroke, rangeInfo?.hwrScoreID)
                lastStroke = null
            } else {
                lastStroke?.add(BaseApplication.formatCoordinate(x, y, force))

                val bitmapW = mScoreBitmap!!.width
                val bitmapH = mScoreBitmap!!.height
                // With form_width 1524 and a layer 2000 px wide the factor is 2000 / (1524 /
                // 1.524) = 2, so x = 250 lands at pixel 500.
                val pixelX = calculatePixel(x, bitmapW, info!!.form_page_info.form_width)
                val pixelY = calculatePixel(y, bitmapH, info!!.form_page_info.form_height)

                mStrokeDrawer?.drawDot(mIndex, force, pixelX, pixelY)
                // postInvalidate schedules the next frame to show the dot and also works off the
                // main thread.
                postInvalidate()
            }
        }


    }


    /**
     * Only taps on a range_type 2 range of the current unit are reported, through onCompareClick;
     * every path returns false.
     */
    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        LogUtil.w("item.range_type  onSingleTapUp:")
        // No unit chosen yet, or no frame drawn since settingUnit nulled the display rect, leaves
        // nothing to hit.
        if (mDrawUnitRect == null || mDisplayRectF == null) {
            LogUtil.w("item.range_type  onSingleTapUp:mDrawRectF == null || mDisplayRectF == null")
            return false
        }
        if (!mDisplayRectF!!.contains(e!!.x, e.y)) {
            LogUtil.w("item.range_type  onSingleTapUp:!mDisplayRectF.contains(e.getX(), e.getY())")
            return false
        }
        // setRectToRect undoes onDraw's scale-and-center, then calculatePoint undoes
        // calculatePixel. Display rect (0,150)-(1000,650) for unit (200,300)-(400,400): tap
        // (500,400) maps to (300,350), and with a factor of 2, x becomes 150.
        mTouchMatrix.reset()
        mTouchMatrix.setRectToRect(mDisplayRectF, mDrawUnitRectF, Matrix.ScaleToFit.FILL)
        mTouchPoints[0] = e.x
        mTouchPoints[1] = e.y
        mTouchMatrix.mapPoints(mTouchPoints)

        mTouchPoints[0] = calculatePoint(
            mTouchPoints[0], mScoreBitmap!!.width, info!!.form_page_info.form_width
        )
        mTouchPoints[1] = calculatePoint(
            mTouchPoints[1], mScoreBitmap!!.height, info!!.form_page_info.form_height
        )

        if (unitInfo != null && unitInfo!!.form_range_list != null) {
            unitInfo!!.form_range_list.forEach {
                if (it.range_type == 2 && it.rect.contains(mTouchPoints[0], mTouchPoints[1])) {
                    onSFReviewListener?.onCompareClick(s, o, n, p, it)
                    return false
                }
            }
        } else {
            return false
        }

        return false
    }


    /**
     * Resolves a page ID to a page code through ShufaVM; only a code containing "_" continues to
     * requestPageInfo, while an empty code or a failure ends buffering and clears
     * BaseApplication.isLoadAct.
     */
    fun requestSONP(pageId: String, pageType: Int) {
        if (pageId == "-1") {
            isRequest = false
            return
        }
        ShufaVM.fetchPrtIdByBBBPageId(
            pageId,
            pageType,
            object : DesCallBack<bbbBean> {
                override fun success(any: bbbBean) {
                    if (any.sonp != null && any.sonp!!.contains("_")) {
                        requestPageInfo(any.sonp!!)
                    } else {
                        ToastUtils.showShort("SONP返回为空，pageId为:$pageId")
                        BaseApplication.isLoadAct = false
                        isRequest = false
                    }
                }

                override fun failed(e: Throwable) {
                    BaseApplication.isLoadAct = false
                    isRequest = false
                }
            })
    }


    var mPageBitmap: Bitmap? = null

    var mTarget: SimpleTarget<Bitmap>? = null

    /**
     * Expects four underscore-separated integers, stores them in s, o, n, p, then requests the
     * page data for the current user.
     */
    private fun requestPageInfo(sonp: String) {
        val split = sonp.split("_")
        s = split[0].toInt()
        o = split[1].toInt()
        n = split[2].toInt()
        p = split[3].toInt()
        ReqPageInfo(
            ReqPageInfo.Params(
                App.getInstance().user_2.user_id,
                split[0].toInt(), split[1].toInt(), split[2].toInt(), split[3].toInt()
            ),
            object : BaseResponse<ReqPageInfo.Data> {
                override fun onResponse(request: BaseRequest<*, *>, data: ReqPageInfo.Data?) {

                    // A null body ends the lookup as a failure does, so buffering stops.
                    if (data == null) {
                        BaseApplication.isLoadAct = false
                        isRequest = false
                        return
                    }
                    val return_code = data.return_code
                    // Return code 1052 is posted to subscribers as StudyOverweight with the server
                    // message, and no page is set up.
                    if ("1052" == return_code) {
                        EventBus.getDefault().post(Events.StudyOverweight(data.return_msg))
                        BaseApplication.isLoadAct = false
                        isRequest = false
                        return
                    } else if ("success" == return_code) {
                        BaseApplication.isLoadAct = false
                        // Page setup comes before the replay because drawPoint needs info, the
                        // star bitmap and the stroke drawer; any return code other than these two
                        // leaves the page unset and only ends buffering.
                        settingPageInfo(data)
                        if (tempCache.size > 0) {


                            tempCache.forEach {
                                drawPoint(it.bean)
                            }
                            tempCache.clear()
                        }
                    }
                    isRequest = false
                }

                override fun onResponseError(request: BaseRequest<*, *>) {
                    ToastUtils.showShort("网络不太好，请先检查一下网络吧")
                    BaseApplication.isLoadAct = false
                    isRequest = false
                }
            }, null
        ).request()
    }

    /**
     * Nulling mTarget after clearing it in Glide also stops the retry in onLoadFailed, whose
     * posted block checks mTarget first.
     */
    private fun clearCache() {
        mStrokeDrawer?.clearDrawer()
        mScoreCanvas?.drawColor(0, PorterDuff.Mode.CLEAR)

        if (mTarget != null) {
            Glide.with(context.applicationContext).clear(mTarget!!)
            mTarget = null
        }
        mPageBitmap = null
    }

    /**
     * Rebuilds both layers and the page image for new data, then redraws saved work. A null
     * argument still clears the layers and drops info but rebuilds nothing.
     */
    fun settingPageInfo(data: ReqPageInfo.Data?) {
        clearCache()
        info = data
        val dm = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(dm)
        if (data != null) {
            val pageW = data.form_page_info.page_width
            val pageH = data.form_page_info.page_height

            val wScale = dm.widthPixels / pageW
            val hScale = dm.heightPixels / pageH
            // Screen 1080x2340 and page 540x780 give ratios 2 and 3; the larger, 3, makes layers
            // of 1620x2340.
            val scale = max(wScale, hScale)

            val bitmapW = (pageW * scale).toInt()
            val bitmapH = (pageH * scale).toInt()

            // ARGB_4444 keeps an alpha channel, so areas cleared with CLEAR let the page image and
            // strokes show through the star layer.
            mScoreBitmap = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_4444)
            mScoreCanvas = Canvas(mScoreBitmap!!)

            mStrokeDrawer?.createDrawer(bitmapW, bitmapH)
            // Glide is asked for the page image at the layer size, so the single unit crop rect in
            // onDraw is used for page, strokes and stars alike.
            mTarget = object : SimpleTarget<Bitmap>(bitmapW, bitmapH) {
                override fun onResourceReady(
                    resource: Bitmap, transition: Transition<in Bitmap>?
                ) {
                    LogUtil.w("IMG_URL", "图片 bitmap转换完成")
                    LogUtil.w(
                        "IMG_URL",
                        "图片 bitmap转换完成  width:" + bitmapW + " height:" + bitmapH
                    )
                    mPageBitmap = resource
                    postInvalidate()
                }

                // Retries the load for the current imagePath on the next main-loop pass for as
                // long as the target is still set.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    LogUtil.w("IMG_URL", "ERROR  图片 加载失败！")
                    post {
                        mTarget?.let {
                            Glide.with(context.applicationContext)
                                .asBitmap()
                                .load(imagePath)
                                .into(mTarget!!)
                        }
                    }
                }
            }

            imagePath = data.form_page_info.form_pdf_img_path
            mFileBookId = data.form_base_info.form_base_id
            mTarget?.let {
                Glide.with(context.applicationContext)
                    .asBitmap()
                    .load(imagePath)
                    .into(mTarget!!)
            }
            // Saved strokes and stars are drawn first; dots queued in
            // BaseApplication.pointNowDrawArray are then replayed on top and the queue emptied.
            drawOldData()
            if (BaseApplication.pointNowDrawArray.size > 0) {
                BaseApplication.pointNowDrawArray.forEach {
                    drawPoint(it)
                }
                BaseApplication.pointNowDrawArray.clear()
            }
        }
    }

    /**
     * Clears both layers and redraws from info the stars and every stored stroke of each
     * range_type 2 range, skipping oldUnit (matched by form_def_id) so clearDrawUnit can wipe one
     * unit.
     */
    private fun drawOldData(oldUnit: ReqPageInfo.UnitInfo? = null) {
        mStrokeDrawer!!.clearDrawer()
        mScoreCanvas!!.drawColor(0, PorterDuff.Mode.CLEAR)
        if (info == null) return
        info!!.form_def_list?.forEach { unit ->
            if (oldUnit != null && oldUnit.form_def_id == unit.form_def_id) {
                return@forEach
            }
            unit.form_range_list.forEach { r ->
                if (r.range_type != 2) return@forEach
                if (r.getStar() > 0) {
                    val x0 = r.unit_x0
                    val mx0 = calculatePixel(x0, mScoreBitmap!!.width, info!!.form_page_info.form_width)
                    val x1 = r.unit_x1
                    val mx1 = calculatePixel(x1, mScoreBitmap!!.width, info!!.form_page_info.form_width)
                    val y0 = r.unit_y0
                    val my0 = calculatePixel(y0, mScoreBitmap!!.height, info!!.form_page_info.form_height)

                    if (r.count_fraction > -1) {
                        val icon =
                            BitmapFactory.decodeResource(resources, R.drawable.iv_v2_star)

                        // Stars are centered between the range's left and right edges: mx0 100,
                        // mx1 300, icon width 40 and 3 stars start at 140, giving stars at 140,
                        // 180 and 220 around center 200.
                        var start = mx0 + (mx1 - mx0) / 2 - (icon.width * r.getStar()).toFloat() / 2
                        for (i in 0 until r.star) {
                            mScoreCanvas!!.drawBitmap(icon, start, my0, mPaint)
                            start += icon.width
                        }
                    }
                }

                // Each stored point is "x,y" with an optional third force part, 0 when absent; the
                // index restarts at 0 for each stroke, as mIndex does in drawPoint.
                if (r.coordinate_list != null && r.coordinate_list.size > 0) {
                    LogUtil.d(
                        "range ${r.form_range_id}   coordinate_list:${
                            GsonUtils.toJson(
                                r.coordinate_list
                            )
                        }"
                    )
                    r.coordinate_list.forEach { pointList ->
                        pointList?.forEachIndexed { index, point ->
                            if (point == null) {
                                return@forEachIndexed
                            }

                            val points = point.split(",")
                            val x = points[0].toFloat()
                            val pixelX = calculatePixel(x, mScoreBitmap!!.width, info!!.form_page_info.form_width)

                            val y = points[1].toFloat()
                            val pixelY = calculatePixel(y, mScoreBitmap!!.height, info!!.form_page_info.form_height)

                            var force = 0
                            if (points.size > 2) {
                                force = points[2].toInt()
                            }

                            mStrokeDrawer!!.drawDot(index, force, pixelX, pixelY)

                            postInvalidate()
                        }
                    }
                }
            }
        }
        postInvalidate()
    }

    /**
     * Redraws only the star layer and leaves strokes alone; the selected range's star count is
     * first copied onto the matching range in info, so later full redraws keep it.
     */
    fun drawScore(slectRange: ReqPageInfo.RangeInfo?) {
        mScoreCanvas!!.drawColor(0, PorterDuff.Mode.CLEAR)
        if (info == null) return

        info!!.form_def_list?.forEach { unit ->
            unit.form_range_list.forEach { r ->
                if (r.range_type != 2) return@forEach
                if (null != slectRange && r.form_range_id == slectRange.form_range_id) r.star =
                    slectRange.star

                if (r.getStar() > 0) {
                    val x0 = r.unit_x0
                    val mx0 = calculatePixel(x0, mScoreBitmap!!.width, info!!.form_page_info.form_width)
                    val x1 = r.unit_x1
                    val mx1 = calculatePixel(x1, mScoreBitmap!!.width, info!!.form_page_info.form_width)

                    val y0 = r.unit_y0
                    val my0 = calculatePixel(y0, mScoreBitmap!!.height, info!!.form_page_info.form_height)

                    if (r.count_fraction > -1) {
                        val icon =
                            BitmapFactory.decodeResource(resources, R.drawable.iv_v2_star)

                        var start0 = mx0 + (mx1 - mx0) / 2 - (icon.width * r.getStar()).toFloat() / 2
                        for (j in 0 until r.star) {
                            mScoreCanvas!!.drawBitmap(icon, start0, my0, mPaint)
                            start0 += icon.width
                        }
                    }
                }
            }
        }
        postInvalidate()

    }

    /**
     * Has no postInvalidate, so the stars stay on screen until something else triggers a redraw.
     */
    fun removeStar() {
        mScoreCanvas!!.drawColor(0, PorterDuff.Mode.CLEAR)
    }

    /**
     * Resets scores and strokes only when unit is the current unit; drawOldData then leaves unit
     * out in either case, so a non-current unit vanishes from the layers but keeps its data until
     * the next full redraw.
     */
    fun clearDrawUnit(unit: ReqPageInfo.UnitInfo) {
        if (null != info) {
            if (unitInfo != null && unit.form_def_id == unitInfo!!.form_def_id) {
                unit.form_range_list.forEach {
                    it.level = 0
                    it.count_fraction = 0
                    it.min_fraction = 0
                    it.min_fraction_number = 0
                    it.star = 0
                    it.coordinate = "[]"
                    it.coordinate_list.clear()
                }
            }

        }
        drawOldData(unit)
    }

    /**
     * 重绘
     */
    fun redrawStrokes() {
        drawOldData()
    }

    /**
     * Hit-tests a pen-down position, in the same units as the unit and range rects, and returns
     * true only for a range_type 2 range, which then takes lastStroke. The first unit containing
     * the point becomes current, and the first of its ranges containing it, other than range_type
     * 1, decides the outcome.
     */
    private fun checkIsDraw(x: Float, y: Float, lastStroke: ArrayList<String>?): Boolean {
        EventBusUtils.postEvent(Events.TipsEmptyHide())
        info?.form_def_list?.forEach {
            LogUtil.e("checkIsDraw  " + it.rect)
            LogUtil.e("checkIsDraw  x:$x  y:$y")
            if (it.rect != null && it.rect.contains(x, y)) {
                if (unitInfo != null) {
                    if (it.form_def_id != unitInfo!!.form_def_id) {
                        rangeInfo = null
                        settingUnit(it)
                    }

                } else {
                    rangeInfo = null
                    settingUnit(it)
                }
                if (it.form_range_list == null || it.form_range_list.size < 1) {
                    return false
                }
                val tempRange = it.form_range_list.firstOrNull { range ->
                    range.rect != null && range.rect.contains(x, y) && range.range_type != 1
                } ?: return false

                // Only a change of range by num updates rangeInfo: the old range goes to
                // onRangeLastClick, and a range of another type is mapped to the range_type 2
                // range with the same num, which then gets a score ID if it has none.
                if ((rangeInfo == null) || (rangeInfo!!.num != tempRange.num)) {
                    if (rangeInfo != null) {
                        onSFReviewListener?.onRangeLastClick(s, o, n, p, rangeInfo)
                    }
                    if (tempRange.range_type != 2) { // 找到批语的对应分数
                        val scoreRange = it.form_range_list.firstOrNull { r ->
                            r.range_type == 2 && r.num == tempRange.num
                        }
                        if (scoreRange != null) {
                            if (scoreRange.hwrScoreID == null || scoreRange.hwrScoreID!!.isEmpty()) {
                                scoreRange.hwrScoreID =
                                    "${App.getInstance().user_2.user_id}_${it.form_def_id}_${scoreRange.form_range_id}_${System.currentTimeMillis()}"
                            }
                            rangeInfo = scoreRange
                        }
                    } else {
                        if (tempRange.hwrScoreID == null || tempRange.hwrScoreID!!.isEmpty()) {
                            tempRange.hwrScoreID =
                                "${App.getInstance().user_2.user_id}_${it.form_def_id}_${tempRange.form_range_id}_${System.currentTimeMillis()}"
                        }
                        rangeInfo = tempRange
                    }
                }
                // Built from whatever is set, so a missing unit or range appears as "null" inside
                // the ID.
                hwrScoreID = if (rangeInfo == null || rangeInfo!!.hwrScoreID == null) {
                    "${App.getInstance().user_2.user_id}_${unitInfo?.form_def_id}_${rangeInfo?.form_range_id}_${System.currentTimeMillis()}"
                } else {
                    rangeInfo!!.hwrScoreID
                }
                if (tempRange.range_type == 2) {
                    tempRange.coordinate_list.add(lastStroke)
                    return true
                } else if (tempRange.range_type == 3) { // 点击了批注
                    // Passes rangeInfo, the matching score range, rather than the range that was
                    // hit.
                    onSFReviewListener?.onCompareClick(s, o, n, p, rangeInfo)
                }
                // Types 4 and 5 send the unit's nickname to onCourseClick; ranges of types 3, 4
                // and 5 never start a drawn stroke.
                if (tempRange.range_type == 4 || tempRange.range_type == 5) {
                    onSFReviewListener?.onCourseClick(unitInfo?.unit_nick)
                }
                return false
            }
        }
        // No unit contains the point: a toast asks the user to write inside the grid box and
        // TipsEmpty is posted.
        ToastUtils.showShort("请在田字格内书写哦")
        EventBusUtils.postEvent(Events.TipsEmpty())
        return false
    }

    /**
     * Without page data only unitInfo changes. The truncated int rect is the crop source in
     * onDraw, and nulling mDisplayRectF makes the next frame recompute placement.
     */
    fun settingUnit(unit: ReqPageInfo.UnitInfo) {
        unitInfo = unit
        info?.let {
            val x0 = calculatePixel(unit.unit_x0, mScoreBitmap!!.width, info!!.form_page_info.form_width)

            val y0 = calculatePixel(unit.unit_y0, mScoreBitmap!!.height, info!!.form_page_info.form_height)

            val x1 = calculatePixel(unit.unit_x1, mScoreBitmap!!.width, info!!.form_page_info.form_width)

            val y1 = calculatePixel(unit.unit_y1, mScoreBitmap!!.height, info!!.form_page_info.form_height)

            mDrawUnitRectF = RectF(x0, y0, x1, y1)
            mDrawUnitRect = Rect(
                mDrawUnitRectF!!.left.toInt(),
                mDrawUnitRectF!!.top.toInt(),
                mDrawUnitRectF!!.right.toInt(),
                mDrawUnitRectF!!.bottom.toInt()
            )
            mDisplayRectF = null
            LogUtil.e(GsonUtils.toJson(mDrawUnitRect))
            LogUtil.e("初始化unit")
            postInvalidate()
        }
    }

    override fun onDown(e: MotionEvent?): Boolean {
        // Returning true for the down event lets GestureDetector keep receiving the gesture, so
        // onSingleTapUp can fire.
        return true
    }

    override fun onShowPress(e: MotionEvent?) {
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent?) {
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent?,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return false
    }

    /**
     * Draws nothing until a unit is chosen; then crops the unit from the page image, stroke layer
     * and star layer, in that order, into one display rect.
     */
    override fun onDraw(canvas: Canvas?) {
        LogUtil.e("onDraw  join")
        if (mDrawUnitRect == null) return
        if (mDisplayRectF == null) {
            // 按单元格比例缩放并在视图中居中
            val drawRectWidth = mDrawUnitRect!!.width().toFloat()
            val drawRectHeight = mDrawUnitRect!!.height().toFloat()


            val canvasWidth = measuredWidthAndState.toFloat()
            val canvasHeight = measuredHeightAndState.toFloat()
            // A 200x100 unit in a 1000x800 view gives scales 5 and 8; the smaller, 5, yields a
            // 1000x500 rect moved 150 px down to center it.
            val displayScale: Float =
                min(canvasWidth / drawRectWidth, canvasHeight / drawRectHeight)


            mDisplayRectF =
                RectF(0f, 0f, drawRectWidth * displayScale, drawRectHeight * displayScale)
            mDisplayRectF!!.offset(
                (canvasWidth - mDisplayRectF!!.width()) / 2f,
                (canvasHeight - mDisplayRectF!!.height()) / 2f
            )
            mDisplayBgRectF = RectF(
                mDisplayRectF!!.left, mDisplayRectF!!.top - 15f, mDisplayRectF!!.right, mDisplayRectF!!.bottom + 15f
            )

        }

        try {
            LogUtil.e("onDraw  start draw")
            if (mPageBitmap != null && !mPageBitmap!!.isRecycled) {


                // Background is drawn only once the page image has arrived.
                canvas!!.drawRoundRect(mDisplayBgRectF!!, 15f, 15f, mPaint)

                canvas.drawBitmap(mPageBitmap!!, mDrawUnitRect, mDisplayRectF!!, mPaint)
                LogUtil.e("onDraw  start draw mPageBitmap")
            }

            val strokeBitmap = mStrokeDrawer!!.getStrokeBitmap()
            if (strokeBitmap != null && !strokeBitmap.isRecycled) {
                canvas!!.drawBitmap(
                    strokeBitmap, mDrawUnitRect, mDisplayRectF!!, mPaint
                )
                LogUtil.e("onDraw  start draw strokeBitmap")
            }
            if (mScoreBitmap != null && !mScoreBitmap!!.isRecycled) {
                canvas!!.drawBitmap(mScoreBitmap!!, mDrawUnitRect, mDisplayRectF!!, mPaint)
                LogUtil.e("onDraw  start draw mScoreBitmap")
            }
            LogUtil.e("onDraw  start draw end")
        } catch (e: Exception) {
            // Any exception ends this frame's drawing, leaving whichever layers were already
            // drawn.
            LogUtil.e("onDraw  err:" + e.message)
        }

    }

    fun setOnSFReviewListener(onSFReviewListener: OnSFReviewListener) {
        this.onSFReviewListener = onSFReviewListener
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Every touch goes straight to the gesture detector, so onTouchEvent and any touch
        // listener are bypassed.
        return mGestureDetector.onTouchEvent(event)
    }

    override fun onWindowAttached() {
        LogUtil.d("onWindowAttached")
        // EventBus registration follows window attachment, so getEvent receives dots only while
        // attached.
        EventBusUtils.register(this)
    }

    override fun onWindowDetached() {
        LogUtil.d("onWindowDetached")
        EventBusUtils.unRegister(this)
    }

    /**
     * Callbacks to the host; every call made in this class passes s, o, n and p in that order as
     * the four Int arguments.
     */
    interface OnSFReviewListener {
        fun onCourseClick(address: String?)

        fun onRangeClick(sectionID: Int, ownerID: Int, bookID: Int, pageID: Int, range: ReqPageInfo.RangeInfo?)

        fun onRangeLastClick(sectionID: Int, ownerID: Int, bookID: Int, pageID: Int, range: ReqPageInfo.RangeInfo?)

        fun onCompareClick(sectionID: Int, ownerID: Int, bookID: Int, pageID: Int, range: ReqPageInfo.RangeInfo?)

        fun onDownloadBookUrl(bookId: Int)

        fun onDownloadSingleUrl(url: String, bookId: Int)

        fun onCloseAll()
    }

    private fun calculatePixel(point: Float, bitmapSize: Int, pageSize: Int): Float {
        // Scales by bitmapSize / (pageSize / 1.524); calculatePoint divides by the same factor, so
        // the two are inverses.
        return point * (bitmapSize / (pageSize / 1.524f))
    }

    private fun calculatePoint(pixel: Float, bitmapSize: Int, pageSize: Int): Float {
        // With pageSize 1524 and bitmapSize 2000 the factor is 2, so pixel 300 maps back to 150.
        return pixel / (bitmapSize / (pageSize / 1.524f))
    }
}
