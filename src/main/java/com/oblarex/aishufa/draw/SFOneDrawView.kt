/*
 * Renders pen strokes into a bitmap owned by a StrokeDrawer and copies that bitmap to the screen.
 * drawPoint shifts each point by a unit origin, converts millimetres to pixels, hands it to the
 * drawer and requests a redraw. onDraw then paints the drawer's current bitmap. The view is always
 * measured as a square of Api.wordMM on each side, the same size used for the drawer and the copy
 * rectangle.
 */
package com.oblarex.aishufa.draw

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import com.oblarex.aishufa.requestNet.Api
import com.oblarex.aishufa.utils.SizeUtil
import com.oblarex.aishufa.utils.StrokeDrawer

class SFOneDrawView : View {
    private lateinit var mPaint: Paint
    private lateinit var mDrawRect: Rect
    private var mStrokeDrawer: StrokeDrawer? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    private fun initView(context: Context) {
        mStrokeDrawer = StrokeDrawer()
        mPaint = Paint()
        mPaint.isDither = true
        mPaint.isAntiAlias = true
        mPaint.isFilterBitmap = true
        mPaint.color = Color.WHITE
        mStrokeDrawer?.createDrawer(Api.wordMM, Api.wordMM)
        mDrawRect = Rect(0, 0, Api.wordMM, Api.wordMM)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(Api.wordMM, Api.wordMM)
    }

    fun drawPoint(index: Int, force: Int, x:Float,y:Float,unitX0:Float,unitY0:Float) {
        // Coordinates become relative to the unit origin: x 12.5 with unitX0 10.0 becomes 2.5
        // before conversion.
        var pos_x = SizeUtil.mmToPx(x - unitX0, Api.densityDpi)
        val pos_y = SizeUtil.mmToPx(y - unitY0, Api.densityDpi)
        mStrokeDrawer?.drawDot(index, force, pos_x, pos_y)
        // postInvalidate schedules onDraw and may be called off the UI thread.
        postInvalidate()
    }

    fun clearAll() {
        // Only the drawer is cleared; no redraw is requested here.
        mStrokeDrawer?.clearDrawer()
    }

    override fun onDraw(canvas: Canvas?) {
        val bitmap =
            mStrokeDrawer!!.strokeBitmap
        if (bitmap != null && !bitmap.isRecycled) {
            canvas!!.drawBitmap(bitmap, mDrawRect, mDrawRect, mPaint)
        }
    }
}
