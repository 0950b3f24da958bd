/*
 * Collects the range rectangles and parsed strokes of a page, plus the latest stroke, and draws
 * them scaled uniformly and centred on the union of the unit rectangles. onDraw and the step
 * runnable share shown: -1 draws everything, while a non-negative value caps how much is drawn.
 * Each tick raises shown by one until every point has had its turn, then sets it back to -1.
 * setPageInfo and redrawStrokes cancel any playback in progress.
 */
package com.oblarex.aishufa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.oblarex.aishufa.request.ReqPageInfo;
import com.oblarex.aishufa.word.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the units of a page with the strokes written in their ranges, fitted into the view. The
 * line width follows App's thickness; playback draws the strokes again point by point, fast or
 * slow as App's speed says.
 */
public class ReviewView extends View {
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<RectF> boxes = new ArrayList<>();
    /**
     * One float pair per point, in page units: the ranges' strokes in page order, then lastStroke.
     */
    private final List<List<float[]>> strokes = new ArrayList<>();
    private final RectF bounds = new RectF();
    /** Points drawn so far during playback; -1 draws all. */
    private int shown = -1;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            shown++;
            invalidate();
            // Example: strokes of 3 and 2 points give pointCount 5. Ticks raise shown from 1 to 5,
            // 10 or 40 ms apart, then set it to -1, which redraws everything.
            if (shown < pointCount()) postDelayed(this, App.getInstance().getSpeed() ? 10 : 40);
            else shown = -1;
        }
    };

    public ReviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(Color.LTGRAY);
        inkPaint.setStyle(Paint.Style.STROKE);
        inkPaint.setStrokeCap(Paint.Cap.ROUND);
        inkPaint.setColor(Color.BLACK);
    }

    public void setPageInfo(int sectionID, int ownerID, int bookID, int pageID, ReqPageInfo.Data page,
                            ArrayList<String> lastStroke, float downX, float downY) {
        boxes.clear();
        strokes.clear();
        bounds.setEmpty();
        if (page != null && page.form_def_list != null) {
            for (ReqPageInfo.UnitInfo unit : page.form_def_list) {
                if (unit == null) continue;
                // union on an empty RectF adopts the unit's rectangle, so bounds ends up as the
                // smallest box over all non-empty units; range boxes take no part in it.
                bounds.union(unit.getRect());
                if (unit.form_range_list == null) continue;
                for (ReqPageInfo.RangeInfo range : unit.form_range_list) {
                    boxes.add(range.getRect());
                    if (range.coordinate_list != null)
                        for (List<String> s : range.coordinate_list) strokes.add(parse(s));
                }
            }
        }
        if (lastStroke != null) strokes.add(parse(lastStroke));
        redrawStrokes();
    }

    public void redrawStrokes() {
        removeCallbacks(step);
        shown = -1;
        invalidate();
    }

    public void playbackStrokes() {
        removeCallbacks(step);
        shown = 0;
        post(step);
    }

    private static List<float[]> parse(List<String> points) {
        List<float[]> out = new ArrayList<>();
        for (String p : points) {
            String[] a = p.split(",");
            // Each point needs at least two comma fields; a third field is ignored.
            out.add(new float[]{Float.parseFloat(a[0]), Float.parseFloat(a[1])});
        }
        return out;
    }

    private int pointCount() {
        int n = 0;
        for (List<float[]> s : strokes) n += s.size();
        return n;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bounds.isEmpty()) return;
        float scale = Math.min(getWidth() / bounds.width(), getHeight() / bounds.height());
        canvas.save();
        canvas.translate((getWidth() - bounds.width() * scale) / 2, (getHeight() - bounds.height() * scale) / 2);
        canvas.scale(scale, scale);
        canvas.translate(-bounds.left, -bounds.top);
        boxPaint.setStrokeWidth(1 / scale);
        for (RectF r : boxes) canvas.drawRect(r, boxPaint);
        // Divided by scale because the canvas is scaled, so the line is App's thickness in dp on
        // screen.
        inkPaint.setStrokeWidth(App.getInstance().getThickness() * getResources().getDisplayMetrics().density / scale);
        // left is a budget: each segment costs one and the end of each stroke costs one more, so
        // shown counts points. With strokes of 3 and 2 points, shown 3 draws both segments of the
        // first stroke and shown 4 adds the second stroke's segment.
        int left = shown < 0 ? Integer.MAX_VALUE : shown;
        for (List<float[]> s : strokes) {
            for (int i = 1; i < s.size() && left > 0; i++, left--)
                canvas.drawLine(s.get(i - 1)[0], s.get(i - 1)[1], s.get(i)[0], s.get(i)[1], inkPaint);
            left--;
        }
        canvas.restore();
    }
}
