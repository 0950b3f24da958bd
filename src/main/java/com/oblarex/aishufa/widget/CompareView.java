/*
 * Animates a scored character over its model. startCompare loads the unit box and both point
 * lists, then starts a main-thread tick that reveals one more stroke of each list every
 * STROKE_DELAY ms and tells the listener once the longer list is fully shown. The tick and onDraw
 * share only the shown counter. onDraw maps page units to pixels with one uniform scale and
 * centring offsets, and draws the model first so the written ink lies on top.
 */
package com.oblarex.aishufa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.oblarex.aishufa.request.ReqPageInfo;
import com.oblarex.aishufa.request.ReqStrokeScore1;

import java.util.ArrayList;
import java.util.List;

/**
 * Replays a written character over its model, stroke by stroke. Both come as lists of "x,y[,force]"
 * points in page units and are fitted, centred, into the view from the range's unit box. With
 * drawLine the strokes are thin lines, otherwise brush-wide; changeDraw shows or hides the model.
 */
public class CompareView extends View {

    private static final long STROKE_DELAY = 300;

    private final List<List<PointF>> model = new ArrayList<>();
    private final List<List<PointF>> user = new ArrayList<>();
    private final RectF source = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean drawLine;
    private boolean showModel = true;
    private int shown;
    private OnFinishedListener listener;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // The first tick runs without delay. For example, with 3 model and 5 user strokes,
            // ticks show 1 to 5 strokes and the listener fires on the fifth tick, 1200 ms after
            // the first. With both lists empty it fires on the first tick.
            shown++;
            invalidate();
            if (shown < Math.max(model.size(), user.size())) {
                handler.postDelayed(this, STROKE_DELAY);
            } else if (listener != null) {
                listener.onFinished();
            }
        }
    };

    public CompareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setDrawLine(boolean drawLine) {
        this.drawLine = drawLine;
        invalidate();
    }

    public void setOnFinishedListener(OnFinishedListener listener) {
        this.listener = listener;
    }

    public void startCompare(ReqPageInfo.RangeInfo range, ReqStrokeScore1.Data data) {
        source.set(range.unit_x0, range.unit_y0, range.unit_x1, range.unit_y1);
        read(data.model_coordinate_list, model);
        read(data.coordinate_list, user);
        shown = 0;
        // Drops a tick still pending from an earlier comparison; otherwise two chains would both
        // advance shown.
        handler.removeCallbacks(step);
        handler.post(step);
    }

    /** Shows or hides the model under the written strokes. */
    public void changeDraw() {
        showModel = !showModel;
        invalidate();
    }

    /**
     * Points with fewer than two comma fields are dropped and the force field is ignored; a
     * non-numeric field makes parseFloat throw NumberFormatException. Empty strokes are kept, so
     * stroke indexes match the input.
     */
    private static void read(List<List<String>> strokes, List<List<PointF>> out) {
        out.clear();
        if (strokes == null) {
            return;
        }
        for (List<String> stroke : strokes) {
            List<PointF> points = new ArrayList<>();
            for (String point : stroke) {
                String[] xy = point.split(",");
                if (xy.length >= 2) {
                    points.add(new PointF(Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim())));
                }
            }
            out.add(points);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (source.width() <= 0 || source.height() <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 600x400 view and a box from (0,0) to (10,20) give scale min(60, 20) = 20, dx
        // = (600 - 200) / 2 = 200 and dy = 0, so the box fills the height and is centred across.
        float scale = Math.min(getWidth() / source.width(), getHeight() / source.height());
        float dx = (getWidth() - source.width() * scale) / 2 - source.left * scale;
        float dy = (getHeight() - source.height() * scale) / 2 - source.top * scale;
        // Brush mode makes each line a fourteenth of the drawn box width, 200 / 14 ≈ 14.3 px in
        // the example above. The written strokes get 0.8 of that width so the model shows round
        // them; line mode uses 3 px for both.
        float brush = drawLine ? 3 : source.width() * scale / 14;
        if (showModel) {
            draw(canvas, model, Color.rgb(0xF0, 0x9A, 0x9A), brush, scale, dx, dy);
        }
        draw(canvas, user, Color.BLACK, drawLine ? brush : brush * 0.8f, scale, dx, dy);
    }

    private void draw(Canvas canvas, List<List<PointF>> strokes, int color, float width, float scale, float dx, float dy) {
        paint.setColor(color);
        paint.setStrokeWidth(width);
        for (int s = 0; s < Math.min(shown, strokes.size()); s++) {
            List<PointF> points = strokes.get(s);
            for (int i = 0; i < points.size(); i++) {
                PointF p = points.get(i);
                // The first point pairs with itself, giving a zero-length line that the round cap
                // draws as a dot, so a one-point stroke still shows.
                PointF q = points.get(i == 0 ? 0 : i - 1);
                canvas.drawLine(q.x * scale + dx, q.y * scale + dy, p.x * scale + dx, p.y * scale + dy, paint);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    public interface OnFinishedListener {
        void onFinished();
    }
}
