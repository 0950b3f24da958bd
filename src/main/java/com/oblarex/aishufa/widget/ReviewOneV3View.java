/*
 * Turns pen events into calibration strokes. onPoint runs on the main thread for each EventBus
 * point while the view is attached: it picks the cell on pen-down, appends points to the current
 * stroke and reports each point to the listener. onDraw draws the same shared App state, enlarged
 * to fit the view. rangeAt can only find a cell once setPageInfo has supplied the page.
 */
package com.oblarex.aishufa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.midatix.blesdk.model.KCDotType;
import com.oblarex.aishufa.request.ReqPageInfo;
import com.oblarex.aishufa.requestNet.Api;
import com.oblarex.aishufa.utils.Events;
import com.oblarex.aishufa.word.App;
import com.oblarex.aishufa.word.BaseApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The calibration writing view: while Api.isBIJI is set, the pen's strokes are kept in
 * App.nowBijiStrokes ("x,y,force" in page units) for the cell they are written in
 * (App.rangeInfo: the page's range under the pen-down point, or a 9.41 mm cell around the first
 * pen-down point when no page is known), drawn enlarged, and each point is handed to the listener
 * in pixels from the cell's corner.
 */
public class ReviewOneV3View extends View {
    /** The form_range_id of the cell being written; 0: none. */
    public int mSelectRangeId;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int densityDpi = 160;
    private OnReviewListener listener;
    private ReqPageInfo.Data page;
    /**
     * The stroke being written, which is also an element of nowBijiStrokes. It is null between
     * pen-up and the next pen-down, and points arriving then are dropped.
     */
    private List<String> stroke;
    /**
     * Index of the next point within the current stroke; it is reset on pen-down and passed to the
     * listener.
     */
    private int mIndex;

    public interface OnReviewListener {
        void onDrawCompareV2(int pos, int mIndex, int force, float x, float y);
    }

    public ReviewOneV3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(Color.RED);
        inkPaint.setStyle(Paint.Style.STROKE);
        inkPaint.setStrokeCap(Paint.Cap.ROUND);
        inkPaint.setColor(Color.BLACK);
    }

    public void setDensityDpi(int densityDpi) {
        this.densityDpi = densityDpi;
    }

    public void setOnReviewListener(OnReviewListener listener) {
        this.listener = listener;
    }

    public void setPageInfo(int sectionID, int ownerID, int bookID, int pageID, ReqPageInfo.Data page,
                            ArrayList<String> lastStroke, float lastDownX, float lastDownY) {
        this.page = page;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check is needed because EventBus throws if the same object registers twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPoint(Events.PointBean e) {
        if (!Api.isBIJI) return;
        float x = Float.parseFloat(BaseApplication.formatCoordinate((float) e.bean.get_x() / 1.524f));
        float y = Float.parseFloat(BaseApplication.formatCoordinate((float) e.bean.get_y() / 1.524f));
        List<List<String>> strokes = App.getInstance().nowBijiStrokes;
        if (e.bean.getType() == KCDotType.PEN_DOWN) {
            ReqPageInfo.RangeInfo range = rangeAt(x, y);
            // When the pen lands outside every known range and no cell exists yet, a cell 9.41
            // wide (±4.705) is centred on this point. When the pen lands outside every range but a
            // cell is already set, range stays null and the current cell is kept.
            if (range == null && App.rangeInfo == null) {
                range = new ReqPageInfo.RangeInfo();
                range.unit_x0 = x - 4.705f;
                range.unit_y0 = y - 4.705f;
                range.unit_x1 = x + 4.705f;
                range.unit_y1 = y + 4.705f;
            }
            // A first cell, or a range with a different id, clears the strokes kept for the
            // previous cell. A pen-down in the same range only starts another stroke in the
            // current cell.
            if (range != null && (App.rangeInfo == null || range.form_range_id != mSelectRangeId)) {
                App.rangeInfo = range;
                mSelectRangeId = range.form_range_id;
                strokes.clear();
            }
            stroke = new ArrayList<>();
            strokes.add(stroke);
            mIndex = 0;
        } else if (stroke == null) {
            return;
        }
        // Pen-up adds no point. Every other type adds one, including the pen-down point itself.
        if (e.bean.getType() == KCDotType.PEN_UP) {
            stroke = null;
        } else {
            stroke.add(BaseApplication.formatCoordinate(x, y, e.bean.getForce()));
            // Positions go to the listener in pixels from the cell's top-left corner. For example,
            // at 320 dpi a point 4.705 mm right of unit_x0 gives 4.705 × 320 / 25.4 ≈ 59.3 px. pos
            // is the stroke's index in nowBijiStrokes.
            if (listener != null)
                listener.onDrawCompareV2(strokes.size() - 1, mIndex++, e.bean.getForce(),
                        (x - App.rangeInfo.unit_x0) * densityDpi / 25.4f, (y - App.rangeInfo.unit_y0) * densityDpi / 25.4f);
        }
        invalidate();
    }

    private ReqPageInfo.RangeInfo rangeAt(float x, float y) {
        // Returns the first range whose rectangle contains the point, walking units and their
        // ranges in list order. It returns null when there is no page or no range holds the point.
        if (page == null || page.form_def_list == null) return null;
        for (ReqPageInfo.UnitInfo unit : page.form_def_list)
            if (unit.form_range_list != null)
                for (ReqPageInfo.RangeInfo r : unit.form_range_list)
                    if (r.getRect().contains(x, y)) return r;
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ReqPageInfo.RangeInfo range = App.rangeInfo;
        if (range == null) return;
        RectF box = range.getRect();
        float scale = Math.min(getWidth() / box.width(), getHeight() / box.height());
        canvas.save();
        // The three transforms move the cell's corner to the origin, scale uniformly and centre
        // the result, so stroke points can be drawn in page units directly.
        canvas.translate((getWidth() - box.width() * scale) / 2, (getHeight() - box.height() * scale) / 2);
        canvas.scale(scale, scale);
        canvas.translate(-box.left, -box.top);
        // Widths are divided by scale to undo the canvas zoom, so the box is 2 px and the ink
        // twice App's thickness in screen pixels.
        boxPaint.setStrokeWidth(2 / scale);
        canvas.drawRect(box, boxPaint);
        inkPaint.setStrokeWidth(App.getInstance().getThickness() * 2 / scale);
        for (List<String> s : App.getInstance().nowBijiStrokes) {
            // Starting at 1 joins each point to the one before it, so a one-point stroke draws
            // nothing. The strings are split again on every frame.
            for (int i = 1; i < s.size(); i++) {
                String[] a = s.get(i - 1).split(","), b = s.get(i).split(",");
                canvas.drawLine(Float.parseFloat(a[0]), Float.parseFloat(a[1]), Float.parseFloat(b[0]), Float.parseFloat(b[1]), inkPaint);
            }
        }
        canvas.restore();
    }
}
