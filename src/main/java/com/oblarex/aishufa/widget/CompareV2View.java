/*
 * Square view that shows strokes held in a StrokeDrawer bitmap. drawStroke draws a dot into the
 * drawer and posts a redraw. onDraw sizes the target rectangle once, creates the bitmap whenever
 * the source rectangle is unset, and stretches the bitmap into the target. Detaching destroys the
 * drawer and unsets the source rectangle.
 */
package com.oblarex.aishufa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.oblarex.aishufa.requestNet.Api;
import com.oblarex.aishufa.utils.StrokeDrawer;

public class CompareV2View extends View implements ViewTreeObserver.OnWindowAttachListener{

    private OnFinishedListener mListener;

    private Rect mRangeRectSrc;
    private RectF mRectF;
    private StrokeDrawer mStrokeDrawer1;
    private Paint mPaint;
    private Handler mHandler;
    /**
     * While true, onDraw neither creates nor paints the stroke bitmap.
     */
    private boolean isDrawLine=false;

    public boolean isDrawLine() {
        return isDrawLine;
    }

    /**
     * Only stores the flag and requests no redraw, so the change shows at the next draw.
     */
    public void setDrawLine(boolean drawLine) {
        isDrawLine = drawLine;
    }

    public CompareV2View(Context context) {
        this(context, null);
    }
    public CompareV2View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CompareV2View(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    /**
     * No invalidate is posted here, so the cleared bitmap appears only when something else
     * triggers a redraw.
     */
    public void clearStroke(){
        mStrokeDrawer1.clearDrawer();
    }
    public void drawStrokes(){

    }
    /**
     * postInvalidate rather than invalidate lets this be called off the UI thread.
     */
    public void drawStroke(int mIndex, int force, float x, float y) {
        mStrokeDrawer1.drawDot(mIndex, force, x, y);
        postInvalidate();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        mRectF = new RectF();

        mHandler = new Handler();

        mStrokeDrawer1 = new StrokeDrawer();
        mStrokeDrawer1.setStrokeScale(1);
        // Registering here lets onWindowDetached release the drawer when the view leaves its
        // window.
        getViewTreeObserver().addOnWindowAttachListener(this);
    }


    public void onWindowAttached() {
    }

    /**
     * mRangeRectSrc is cleared, so the next onDraw creates the drawer again.
     */
    public void onWindowDetached() {
        // Once unregistered, later detaches of this same view no longer reach this object.
        getViewTreeObserver().removeOnWindowAttachListener(this);
        mStrokeDrawer1.destroyDrawer();
        mRangeRectSrc = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure specs are overridden, so width and height are always Api.wordMM
        // pixels.
        setMeasuredDimension(Api.wordMM, Api.wordMM);
    }

    @Override
    protected void onDraw(Canvas canvas) {


        // Runs until mRectF has a nonzero size. With Api.wordMM 200 and a measured size of 200,
        // both scales are 1, giving mRectF 0,0,200,200.
        if(mRectF.width() == 0 || mRectF.height() == 0) {
            float w = 1.0f * Api.wordMM;
            float h = 1.0f * Api.wordMM;
            float scaleX = getMeasuredWidthAndState() / w;
            float scaleY = getMeasuredHeightAndState() / h;
            float scale = Math.max(scaleX, scaleY);
            w = w * scale;
            h = h * scale;
            mRectF.set(0, 0, w, h);
        }

        if(mRangeRectSrc == null) {
            mRangeRectSrc = new Rect(0,0,(int)mRectF.width(),(int)mRectF.height());
            // The drawer bitmap is made only here, on the first draw after an attach, and only if
            // isDrawLine is false then; clearing isDrawLine later does not create it.
            if (!isDrawLine){
                mStrokeDrawer1.createDrawer(mRangeRectSrc.width(), mRangeRectSrc.height());
            }
        }

        // Drawing a recycled bitmap throws, hence the isRecycled check.
        if (mRangeRectSrc != null && mStrokeDrawer1.getStrokeBitmap() != null && !mStrokeDrawer1.getStrokeBitmap().isRecycled() && !isDrawLine){
            canvas.drawBitmap(mStrokeDrawer1.getStrokeBitmap(), mRangeRectSrc, mRectF, mPaint);
        }
    }

    public interface OnFinishedListener {
        void onFinished();
    }
}
