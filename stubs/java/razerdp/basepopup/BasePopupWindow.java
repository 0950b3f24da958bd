package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Stand-in for BasePopup 2.x's BasePopupWindow (razerdp). Maven Central serves only 3.x, which has
 * no onCreateContentView(); the app's popups are written for 2.x. Only the members the app calls.
 * <p>
 * Like 2.x, the constructor already calls {@link #onCreateContentView()}, so subclasses can look
 * views up right after {@code super(context)}. The popup is an Android {@link PopupWindow} over
 * the whole activity window: a dimmed mask holding the content, placed by the popup gravity
 * (default centre) or, with {@link GravityMode#RELATIVE_TO_ANCHOR}, beside the anchor view
 * (e.g. BOTTOM | CENTER_HORIZONTAL: below it, centred on it). A tap on the mask outside the content
 * or the back key dismisses it, as in 2.x through {@link #dismiss()}. {@link #onDestroy()} runs when
 * the host activity is destroyed.
 */
public abstract class BasePopupWindow {

    public enum GravityMode {
        RELATIVE_TO_ANCHOR
    }

    private final Context context;
    private final FrameLayout mask;
    private final View content;
    private final PopupWindow window;
    private int gravity = Gravity.CENTER;
    private GravityMode gravityMode;
    private boolean closing;

    public BasePopupWindow(Context context) {
        this.context = context;
        mask = new FrameLayout(context);
        mask.setBackgroundColor(0x8f000000);
        content = onCreateContentView();
        mask.addView(content);
        mask.setOnTouchListener((v, e) -> {
            Rect r = new Rect();
            content.getHitRect(r);
            if (e.getActionMasked() == MotionEvent.ACTION_UP && !r.contains((int) e.getX(), (int) e.getY())) {
                dismiss();
            }
            return true;
        });
        window = new PopupWindow(mask, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
            @Override
            public void dismiss() {
                // The back key closes the window here; like 2.x's back press, it goes through dismiss().
                if (closing) super.dismiss();
                else BasePopupWindow.this.dismiss();
            }
        };
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    dismiss();
                    onDestroy();
                }
            });
        }
    }

    /** Builds the popup's content; called once, from the constructor. */
    public abstract View onCreateContentView();

    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, mask, false);
    }

    public <T extends View> T findViewById(int id) {
        return content.findViewById(id);
    }

    public Context getContext() {
        return context;
    }

    public BasePopupWindow setPopupGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public BasePopupWindow setPopupGravity(GravityMode mode, int gravity) {
        this.gravityMode = mode;
        this.gravity = gravity;
        return this;
    }

    public BasePopupWindow setClipChildren(boolean clipChildren) {
        mask.setClipChildren(clipChildren);
        return this;
    }

    public void showPopupWindow() {
        show(null);
    }

    public void showPopupWindow(View anchor) {
        show(anchor);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        if (window.isShowing()) {
            closing = true;
            window.dismiss();
            closing = false;
        }
    }

    /** Called when the host activity is destroyed; subclasses release timers and the like. */
    public void onDestroy() {
    }

    private void show(View anchor) {
        View parent = anchor != null ? anchor.getRootView() : activity().getWindow().getDecorView();
        if (parent.getWindowToken() == null) {
            // Not attached yet (e.g. shown from onCreate): show once the window exists.
            parent.post(() -> show(anchor));
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
        lp.leftMargin = lp.topMargin = 0;
        lp.gravity = gravity;
        if (anchor != null && gravityMode == GravityMode.RELATIVE_TO_ANCHOR) {
            content.measure(ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.AT_MOST), 0, lp.width),
                    ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.AT_MOST), 0, lp.height));
            int w = content.getMeasuredWidth(), h = content.getMeasuredHeight();
            int aw = anchor.getWidth(), ah = anchor.getHeight();
            int[] at = new int[2];
            anchor.getLocationInWindow(at);
            int hg = gravity & Gravity.HORIZONTAL_GRAVITY_MASK, vg = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            lp.leftMargin = Math.max(0, at[0] + (hg == Gravity.LEFT ? -w : hg == Gravity.RIGHT ? aw
                    : hg == Gravity.CENTER_HORIZONTAL ? (aw - w) / 2 : 0));
            lp.topMargin = Math.max(0, at[1] + (vg == Gravity.TOP ? -h : vg == Gravity.BOTTOM ? ah
                    : vg == Gravity.CENTER_VERTICAL ? (ah - h) / 2 : 0));
            lp.gravity = Gravity.LEFT | Gravity.TOP;
        }
        content.setLayoutParams(lp);
        if (!window.isShowing()) {
            window.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    private Activity activity() {
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return (Activity) c;
    }
}
