/*
 * Shows a page of handwriting in an SFSyncDrawView and handles the view's callbacks. The page
 * comes from intent extras, either loaded by the view itself or fetched through ReqPageInfo.
 * Compare, range, clear and level actions run as AsyncTasks that call the server and write scores
 * back into the view's range objects before redrawing. Before a new page or action, the handlers
 * post ClosePlay and close open popups and dialogs. Level and stroke thickness live in App: the
 * labels read them at start, and the popups write them before refetching scores or redrawing.
 */
package com.oblarex.aishufa.draw.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.oblarex.aishufa.R;
import com.oblarex.aishufa.database.DbManager;
import com.oblarex.aishufa.database.Stroke;
import com.oblarex.aishufa.dialog.LoadingDialog;
import com.oblarex.aishufa.draw.SFSyncDrawView;
import com.oblarex.aishufa.pojo.VideoPlayBean;
import com.oblarex.aishufa.request.ReqPageInfo;
import com.oblarex.aishufa.request.ReqStrokeClear;
import com.oblarex.aishufa.request.ReqStrokeScore1;
import com.oblarex.aishufa.request.ReqStrokeScore2;
import com.oblarex.aishufa.request.ReqTemplateSet;
import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;
import com.oblarex.aishufa.requestNet.Api;
import com.oblarex.aishufa.requestNet.DesCallBack;
import com.oblarex.aishufa.requestNet.MainVM;
import com.oblarex.aishufa.utils.Events;
import com.oblarex.aishufa.utils.LogUtil;
import com.oblarex.aishufa.v2.activity.VideoPlayActivity;
import com.oblarex.aishufa.v2.popup.BijiCuxiPopup;
import com.oblarex.aishufa.v2.popup.ClearHandwritingPopup;
import com.oblarex.aishufa.v2.popup.CompareV2Dialog;
import com.oblarex.aishufa.v2.popup.WritingLevelPopup;
import com.oblarex.aishufa.word.App;
import com.oblarex.aishufa.word.BaseActivity;
import com.oblarex.aishufa.word.BaseApplication;
import com.kennyc.view.MultiStateView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import razerdp.basepopup.BasePopupWindow;

/**
 * Listens for clicks, receives the ReqPageInfo answer, and is the draw view's OnSFReviewListener.
 * Api.isSync is set true in onCreate and onResume and false in onDestroy.
 */
public class ReviewV3Activity extends BaseActivity implements View.OnClickListener, BaseResponse<ReqPageInfo.Data>, SFSyncDrawView.OnSFReviewListener {
    /**
     * Intent extra keys, all read with getIntExtra; missing code and unit ids default to 0 and a
     * missing page id to -1.
     */
    public static final String PARAMS_CODE_ID = "code_id";
    public static final String PARAMS_PAGE_ID = "page_id";
    public static final String PARAMS_UNIT_ID = "unit_id";

    private SFSyncDrawView review;
    private MultiStateView state;
    private TextView sumText;
    private LinearLayout clear, linear_empty, jiaozhun;
    /**
     * The only page request whose answer is accepted; responses are matched by identity, and null
     * means none is pending.
     */
    private ReqPageInfo page_request;

    private CompareV2Dialog dialog_compare;
    private AlertDialog dialog_confirm, dialog_study;
    /**
     * Latest compare task. Setting it to null does not stop a task already executing, whose
     * onPostExecute still runs.
     */
    private CompareTask task_compare;
    private boolean isIntro;
    private TextView text_level, text_cuxi;

    private ImageView tip_clear;
    private RelativeLayout tip_layout;

    ClearHandwritingPopup clearHandwritingPopup;
    private WritingLevelPopup writingLevelPopup;
    private BijiCuxiPopup bijiCuxiPopup;

    /**
     * Only written, by the two download callbacks.
     */
    private int bookId;
    private String bookName;
    private String playAddress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v3_review);
        // Raised for the life of this screen; onDestroy lowers it again.
        Api.isSync = true;
        clear = findViewById(R.id.linear_qk);
        sumText = findViewById(R.id.tv_sum_txt);
        linear_empty = findViewById(R.id.linear_empty);
        jiaozhun = findViewById(R.id.jiaozhun);
        text_level = findViewById(R.id.text_level);
        text_cuxi = findViewById(R.id.text_cuxi);

        // Thickness values 1 to 3 map to thin, medium and thick labels; any other value leaves the
        // layout's own text.
        int cuxi = App.getInstance().getThickness();
        if (cuxi == 1) {
            text_cuxi.setText("笔迹:细");
        } else if (cuxi == 2) {
            text_cuxi.setText("笔迹:适中");
        } else if (cuxi == 3) {
            text_cuxi.setText("笔迹:粗");
        }
        // Levels 1 to 3 map to the same three labels that showLevelPopup sets; other values keep
        // the layout text.
        int nowLevel = App.getInstance().getLevel();
        if (nowLevel == 1) {
            text_level.setText("入门级");
        } else if (nowLevel == 2) {
            text_level.setText("中等级");
        } else if (nowLevel == 3) {
            text_level.setText("大师级");
        }
        state = findViewById(R.id.state);
        review = findViewById(R.id.review);
        // The listener is bound before onNewIntent runs, because that call already drives the
        // view.
        review.setOnSFReviewListener(this);

        // The launch intent goes through the same path as later intents, so both get identical
        // setup.
        onNewIntent(getIntent());
    }


    /**
     * Handles three launch modes. "pageId" (a long) with "pageType" lets the view load the page
     * itself. PARAMS_PAGE_ID (an int) fetches page info first, with the clear button hidden until
     * it arrives. Each drops any pending page request, so its late answer is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept as the screen's intent, so the answer to its page request reads its unit id.
        setIntent(intent);
        // Closes playback, popups and open dialogs so nothing refers to the page being replaced.
        EventBus.getDefault().post(new Events.ClosePlay());
        removeAllPopup();
        if (dialog_confirm != null && dialog_confirm.isShowing()) {
            dialogCancel(dialog_confirm);
        }
        if (dialog_compare != null && dialog_compare.isShowing()) {
            dialogCancel(dialog_compare);
        }
        if (intent.hasExtra("pageId")) {
            page_request = null;
            // The long page id is passed as a string; the extras are known to exist here, so the
            // -1 defaults are not reached.
            review.requestSONP(intent.getLongExtra("pageId", -1) + "", intent.getIntExtra("pageType", -1));
            clear.setVisibility(View.VISIBLE);
            state.setViewState(MultiStateView.VIEW_STATE_CONTENT);
            // Removing the extras from the stored intent means that reprocessing it later skips
            // this loading branch.
            getIntent().removeExtra("pageId");
            getIntent().removeExtra("pageType");
        } else if (intent.hasExtra(PARAMS_PAGE_ID)) {
            // Clear stays hidden until the answer arrives, since clearing also needs a selected
            // unit.
            clear.setVisibility(View.GONE);
            state.setViewState(MultiStateView.VIEW_STATE_LOADING);
            // Replacing page_request makes any earlier request's late answer fail the identity
            // check in onResponse.
            page_request = new ReqPageInfo(new ReqPageInfo.Params(App.getInstance().getUser_2().user_id, intent.getIntExtra(PARAMS_PAGE_ID, -1)), ReviewV3Activity.this, null);
            page_request.request();
        } else {
            // Without page extras the current content is shown as is and any pending request is
            // dropped.
            page_request = null;
            clear.setVisibility(View.VISIBLE);
            state.setViewState(MultiStateView.VIEW_STATE_CONTENT);
        }
    }

    /**
     * The empty hint is shown on TipsEmpty and hidden on TipsEmptyHide. Each only acts when the
     * current visibility differs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.TipsEmpty event) {
        if (linear_empty.getVisibility() == View.GONE) {
            linear_empty.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.TipsEmptyHide event) {
        if (linear_empty.getVisibility() == View.VISIBLE) {
            linear_empty.setVisibility(View.GONE);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.RangeBean event) {
    }

    @Override
    protected void onDestroy() {
        // Resets the global page id, range info and sync flag before the base class tears down.
        App.page_id = -1;
        App.rangeInfo = null;
        Api.isSync = false;
        BaseApplication.nowPageId = -1;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close: {
                onBackPressed();
                break;
            }
            case R.id.linear_qk: {
                // Clearing is refused until the view has a unit, because ClearTask sends that
                // unit's form_def_id.
                if (review.getUnitInfo() == null)
                    return;
                showClearPopup();
                break;
            }
            // 书写等级按钮
            case R.id.level: {
                showLevelPopup();
                break;
            }
            // Opens the thickness popup, anchored below this same button.
            case R.id.linear_biji: {
                showBijiCuxiPopup();
                LogUtil.i("笔迹plus +");
                break;
            }
        }
    }

    @Override
    public void onResponse(final BaseRequest request, final ReqPageInfo.Data data) {
        // Stale answers are dropped. Example: page A is requested, then page B; A's answer
        // arrives, A is no longer page_request, and nothing changes.
        if (request != page_request) {
            return;
        }
        // For bookType 3 the answer is discarded before any view change, and page_request stays
        // set.
        if(App.getInstance().bookType == 3){
            return;
        }
        // Null data or any return_code other than "success" shows the error state. page_request is
        // kept, so a retried answer to the same request is still accepted.
        if (data == null || !"success".equals(data.return_code)) {
            state.setViewState(MultiStateView.VIEW_STATE_ERROR);
            return;
        }
        // Page info is set first so that the unit chosen below belongs to it.
        review.settingPageInfo(data);
        int codeId = getIntent().getIntExtra(PARAMS_CODE_ID, 0);
        // The unit whose form_def_id equals PARAMS_UNIT_ID is shown, and only the first match.
        // Example: with unit id 7 and units 3, 7, 7, the first 7 is set. With no match, or with
        // the default 0 and no unit 0, no unit is set.
        int unitId = getIntent().getIntExtra(PARAMS_UNIT_ID, 0);
        for (ReqPageInfo.UnitInfo unit : data.form_def_list) {
            if (unit.form_def_id == unitId) {
                LogUtil.e("显示的unit");
                review.settingUnit(unit);
                break;
            }
        }
        // After a success the request is forgotten and its page extra removed, so a repeated
        // answer or a reprocessed intent does not reload.
        page_request = null;
        clear.setVisibility(View.VISIBLE);
        state.setViewState(MultiStateView.VIEW_STATE_CONTENT);
        getIntent().removeExtra(PARAMS_PAGE_ID);
        dismissLoading();
    }

    @Override
    public void onResponseError(final BaseRequest request) {
        // The same identity filter as onResponse, so an error from a superseded request does not
        // replace the current page.
        if (request != page_request) {
            return;
        }
        state.setViewState(MultiStateView.VIEW_STATE_ERROR);
    }

    @Override
    public void onCourseClick(final String address) {
        EventBus.getDefault().post(new Events.ClosePlay());
        // An empty address gives a toast and nothing else.
        if (TextUtils.isEmpty(address)) {
            ToastUtils.showShort(R.string.review_course_empty);
            return;
        }
        // An address containing ".mp4" only drops the compare task and closes popups and dialogs.
        // Any other address is resolved through getUrl.
        if (address.contains(".mp4")) {
            task_compare = null;
            removeAllPopup();
            if (dialog_confirm != null && dialog_confirm.isShowing()) {
                dialogCancel(dialog_confirm);
            }
            if (dialog_compare != null && dialog_compare.isShowing()) {
                dialogCancel(dialog_compare);
            }
            return;
        }
        LogUtils.dTag("onCourseClick", address);
        getUrl(address);
    }

    @Override
    public void onCompareClick(int sectionID, int ownerID, int bookID, int pageID, final ReqPageInfo.RangeInfo range) {
        // Before a new comparison: drop the old task reference, close playback and popups, and
        // cancel open dialogs.
        task_compare = null;
        EventBus.getDefault().post(new Events.ClosePlay());
        removeAllPopup();
        if (dialog_confirm != null && dialog_confirm.isShowing()) {
            dialogCancel(dialog_confirm);
        }
        if (dialog_compare != null && dialog_compare.isShowing()) {
            dialogCancel(dialog_compare);
        }
        // A null range, or a null or empty hwrScoreID, means nothing has been written in this cell
        // yet.
        if (range == null || range.hwrScoreID == null || range.hwrScoreID.isEmpty()) {
            ToastUtils.showShort("这个字还没有书写哦");
            return;
        }
        // fromType 1 means the comparison dialog may open after the score is drawn; onPostExecute
        // dismisses the loading shown here.
        task_compare = new CompareTask(sectionID, ownerID, bookID, pageID, 1, range);
        showLoading();
        task_compare.execute();

    }

    @Override
    public void onRangeClick(final int sectionID, final int ownerID, final int bookID, final int pageID, final ReqPageInfo.RangeInfo range) {
        task_compare = null;
        EventBus.getDefault().post(new Events.ClosePlay());
        removeAllPopup();
        if (dialog_confirm != null && dialog_confirm.isShowing()) {
            dialogCancel(dialog_confirm);
        }
        if (dialog_compare != null && dialog_compare.isShowing()) {
            dialogCancel(dialog_compare);
        }
        // The dialog cannot be cancelled, so only its two buttons close it; the positive button
        // closes it first, then starts TemplateTask for the same range.
        dialog_confirm = new AlertDialog.Builder(ReviewV3Activity.this, R.style.Theme_AppCompat_Light_Dialog).
                setTitle(R.string.review_template_title).
                setMessage(R.string.review_template_message).
                setPositiveButton(R.string.review_template_button1, (dialog, which) -> {
                    dialogCancel(dialog);
                    new TemplateTask(sectionID, ownerID, bookID, pageID, range).execute();
                }).
                setNegativeButton(R.string.review_template_button2, (dialog, which) -> dialogCancel(dialog)).
                setCancelable(false).create();
        dialogShow(dialog_confirm);
    }

    @Override
    public void onRangeLastClick(int sectionID, int ownerID, int bookID, int pageID, final ReqPageInfo.RangeInfo range) {
        // The same written-check as onCompareClick, but no popups are closed and no loading is
        // shown.
        if (range == null || range.hwrScoreID == null || range.hwrScoreID.isEmpty()) {
            ToastUtils.showShort("这个字还没有书写哦");
            return;
        }
        // fromType 2 only draws the score and never opens the comparison dialog.
        task_compare = new CompareTask(sectionID, ownerID, bookID, pageID, 2, range);
        task_compare.execute();
    }

    @Override
    public void onCloseAll() {
        removeAllPopup();
    }

    @Override
    public void onDownloadBookUrl(int bookId) {
        // Only records the book id; the check merely skips writing an equal value.
        if (this.bookId != bookId) {
            this.bookId = bookId;
        }
    }

    @Override
    public void onDownloadSingleUrl(String url, int bookId) {
        this.bookId = bookId;
        url.substring(url.lastIndexOf("/") + 1);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.StudyOverweight event) {
        // At most one study dialog at a time: a second event while one is showing is dropped.
        if (dialog_study != null && dialog_study.isShowing())
            return;
        // dialogClear runs before the new study dialog is built, and the dialog shows the event's
        // own message.
        dialogClear();
        dialog_study = new AlertDialog.Builder(ReviewV3Activity.this, R.style.Theme_AppCompat_Light_Dialog).
                setTitle(R.string.study_title).
                setMessage(event.msg).
                setPositiveButton(R.string.study_confirm, (dialog, which) -> dialogCancel(dialog)).
                setCancelable(false).create();
        dialogShow(dialog_study);
    }

    /**
     * Fetches the score for one range's hwrScoreID at the current level and copies it into that
     * range. It then draws the score and, for fromType 1, opens CompareV2Dialog.
     */
    private class CompareTask extends AsyncTask<Object, Object, ReqStrokeScore1.Data> {
        private ReqStrokeScore1.Data data;
        private int sectionID, ownerID, bookID, pageID;
        private ReqPageInfo.RangeInfo range;
        private int fromType = 1;//1 对比点击，弹出对比动画 2 只绘制评分

        private CompareTask(int sectionID, int ownerID, int bookID, int pageID, int fromType, ReqPageInfo.RangeInfo range) {
            this.sectionID = sectionID;
            this.ownerID = ownerID;
            this.bookID = bookID;
            this.pageID = pageID;
            this.range = range;
            this.fromType = fromType;
        }

        @Override
        protected ReqStrokeScore1.Data doInBackground(Object... objects) {
            LogUtil.e("上传笔迹 同步绘制页面");
            // The request runs inside the callback passed to shufaBijiUpload and stores its answer
            // in the field. The method returns whatever that field holds when shufaBijiUpload
            // returns, which is null if the callback has not run yet.
            BaseApplication.shufaBijiUpload(() -> {
                data = new ReqStrokeScore1(new ReqStrokeScore1.Params(App.getInstance().getLevel(), App.getInstance().getUser_2().user_id, range.hwrScoreID)).requestAsync();
            });
            return data;
        }

        @Override
        protected void onPostExecute(ReqStrokeScore1.Data data) {
            LogUtil.i("-----data--->" + GsonUtils.toJson(data));
            // Loading is dismissed first, even when the activity is finishing or the request
            // failed; for fromType 2 no loading was shown.
            dismissLoading();
            if (isFinishing()) {
                return;
            }
            // A failed or missing score ends the task silently, leaving the range unchanged.
            if (data == null || !"success".equals(data.return_code)) {
                return;
            }
            // The returned score fields are copied into the range object itself, so the view sees
            // them on the next draw.
            range.level = data.level;
            range.count_fraction = data.count_fraction;
            range.star = data.star;
            range.min_fraction = data.min_fraction;
            range.min_fraction_number = data.min_fraction_number;
            range.coordinate = data.coordinate + "";
            // The score is drawn for both types before the dialog checks, so the cell updates even
            // when the dialog is refused below.
            review.drawScore(range);
            if (fromType == 1) {
                // The dialog needs a non-empty teacher model list and at least one star. Example:
                // star 0 with a model present gives the "not written yet" toast.
                if (data.model_coordinate_list == null || data.model_coordinate_list.size() == 0) {
                    ToastUtils.showShort("这个字还没有老师示范哦，无法查看评分");
                    return;
                }
                if (data.star < 1) {
                    ToastUtils.showShort("这个字还没写哦，无法查看评分");
                    return;
                }
                // Any comparison dialog still open is closed before the new one replaces the
                // field.
                if (dialog_compare != null && dialog_compare.isShowing())
                    dialogCancel(dialog_compare);

                dialog_compare = new CompareV2Dialog(ReviewV3Activity.this, range, data);
                // The navigation bar is hidden at first. The listener re-applies the immersive,
                // fullscreen flags whenever system UI visibility changes, such as when the bar is
                // swiped back in.
                dialog_compare.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                dialog_compare.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
                    dialog_compare.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
                });

                dialogShow(dialog_compare);
            }
        }
    }

    /**
     * Waits for the local stroke store of this section, owner, book and page to empty, then sets
     * the range as template with ReqTemplateSet. The message it returns is shown as a toast.
     */
    private class TemplateTask extends AsyncTask<Object, Object, String> {
        private LoadingDialog dialog;
        private int sectionID, ownerID, bookID, pageID;
        private ReqPageInfo.RangeInfo range;

        private TemplateTask(int sectionID, int ownerID, int bookID, int pageID, ReqPageInfo.RangeInfo range) {
            this.sectionID = sectionID;
            this.ownerID = ownerID;
            this.bookID = bookID;
            this.pageID = pageID;
            this.range = range;
        }

        @Override
        protected void onPreExecute() {
            dialog = new LoadingDialog(ReviewV3Activity.this);
            dialog.show();
        }

        @Override
        protected String doInBackground(Object... objects) {
            long time = System.currentTimeMillis();
            // Polling loop: while strokes remain, sleep 500 ms and query again; after more than
            // 5000 ms, return the timeout text. Example: strokes that never drain give roughly
            // eleven queries, at about 0, 500 … 5000 ms, and then a timeout.
            while (true) {
                if (System.currentTimeMillis() - time > 5 * 1000) {
                    return getString(R.string.review_timeout);
                }
                ArrayList<Stroke> strokes = DbManager.getInstance().getStrokes(sectionID, ownerID, bookID, pageID);
                if (strokes.size() > 0) {
                    // An interrupted sleep is swallowed, and the loop simply polls again.
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                }
                if (strokes.size() > 0) {
                    continue;
                }
                // Reached only once no strokes remain, and the request is sent once only.
                ReqTemplateSet.Params params = new ReqTemplateSet.Params(App.getInstance().getUser_2().user_id, range.form_range_id);
                BaseData data = new ReqTemplateSet(params).requestAsync();
                // Any non-null answer returns its return_msg, success or not; a null answer
                // returns the generic request error text.
                if (data != null) {
                    return data.return_msg;
                }
                return getString(R.string.request_error);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Once the activity is finishing, no UI work is done.
            if (isFinishing())
                return;
            dialog.cancel();
            ToastUtils.showShort(result);
        }
    }

    /**
     * Clears a unit's strokes on the server by form_def_id. The background step returns null on
     * success, the server message on a non-success code, or the request error text on no answer.
     */
    private class ClearTask extends AsyncTask<Object, Object, String> {
        private LoadingDialog dialog;
        private int sectionID, ownerID, bookID, pageID;
        private ReqPageInfo.UnitInfo unit;

        private ClearTask(int sectionID, int ownerID, int bookID, int pageID, ReqPageInfo.UnitInfo unit) {
            this.sectionID = sectionID;
            this.ownerID = ownerID;
            this.bookID = bookID;
            this.pageID = pageID;
            this.unit = unit;
        }

        @Override
        protected void onPreExecute() {
            dialog = new LoadingDialog(ReviewV3Activity.this);
            dialog.show();
        }

        @Override
        protected String doInBackground(Object... objects) {
            ReqStrokeClear.Params params = new ReqStrokeClear.Params(App.getInstance().getUser_2().user_id, unit.form_def_id);
            BaseData data = new ReqStrokeClear(params).requestAsync();
            if (data == null) {
                return getString(R.string.request_error);
            }
            if (!"success".equals(data.return_code)) {
                return data.return_msg;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (isFinishing())
                return;
            dialog.cancel();
            // The drawn unit is cleared whatever the result, and only a non-null result is
            // toasted.
            review.clearDrawUnit(unit);
            if (result != null)
                ToastUtils.showShort(result);
        }
    }

    /**
     * After a level change, refetches the current unit's scores at the new level and writes them
     * into ranges that already have a score, then redraws.
     */
    private class LevelTask extends AsyncTask<Object, Object, Boolean> {
        private LoadingDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new LoadingDialog(ReviewV3Activity.this);
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(Object... objects) {
            ReqPageInfo.UnitInfo info = review.getUnitInfo();
            // No unit, or a null or empty range list, ends the task with false and no redraw.
            if (info == null || review.getUnitInfo().form_range_list == null || review.getUnitInfo().form_range_list.size() == 0)
                return false;
            ReqPageInfo.RangeInfo range = null;
            // The first range with range_type 2 supplies the form_range_id for the request;
            // without one the task returns false.
            for (ReqPageInfo.RangeInfo rangeInfo : review.getUnitInfo().form_range_list) {
                if (rangeInfo.range_type == 2) {
                    range = rangeInfo;
                    break;
                }
            }
            if (range == null) {
                return false;
            }
            ReqStrokeScore2.Params params = new ReqStrokeScore2.Params(App.getInstance().getLevel(), App.getInstance().getUser_2().user_id, range.form_range_id);
            ReqStrokeScore2.Data data = new ReqStrokeScore2(params).requestAsync();
            if (data != null && "success".equals(data.return_code)) {
                // Only local ranges with min_fraction_number above 0 are updated, each from the
                // first server entry with the same form_range_id. Example: local ranges 11
                // (scored) and 12 (unscored) with server entries for both update only 11.
                for (ReqPageInfo.RangeInfo r : review.getUnitInfo().form_range_list) {
                    for (ReqStrokeScore2.RangeInfo rangeInfo : data.form_range_info_list) {
                        //已经有评分
                        if (r.min_fraction_number > 0 && r.form_range_id == rangeInfo.form_range_id) {
                            r.level = rangeInfo.level;
                            r.star = rangeInfo.star;
                            r.count_fraction = rangeInfo.count_fraction;
                            r.min_fraction = rangeInfo.min_fraction;
                            r.min_fraction_number = rangeInfo.min_fraction_number;
                            break;
                        }
                    }
                }
                // True means only that the request succeeded; it holds even if no range matched.
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (isFinishing())
                return ;
            dialog.cancel();
            if(!result)
                return;
            if (review.getUnitInfo() != null) {
                // Redraws with a null range, unlike CompareTask, which passes the single range it
                // updated.
                review.drawScore(null);
            }
        }
    }

    private void showLevelPopup() {
        // A new popup is created on each tap and kept in the field so removeAllPopup can dismiss
        // it.
        writingLevelPopup = new WritingLevelPopup(this);
        writingLevelPopup.setBtnClick(new WritingLevelPopup.BtnClick() {
            @Override
            public void click(int level) {
                // Levels 1 to 3 are stored in App, shown in the label and rescored through
                // LevelTask; any other value is ignored.
                if (level == 1) {
                    App.getInstance().setLevel(1);
                    text_level.setText("入门级");
                    new LevelTask().execute();
                } else if (level == 2) {
                    App.getInstance().setLevel(2);
                    text_level.setText("中等级");
                    new LevelTask().execute();
                } else if (level == 3) {
                    App.getInstance().setLevel(3);
                    text_level.setText("大师级");
                    new LevelTask().execute();
                }
            }
        }).showPopupWindow();
    }

    private void showClearPopup() {
        clearHandwritingPopup = new ClearHandwritingPopup(this);
        clearHandwritingPopup.setBtnClick(new ClearHandwritingPopup.BtnClick() {
            @Override
            public void click() {
                // The view's getS, getO, getN and getP values and its unit are read when the user
                // confirms, not when the popup opened.
                new ClearTask(review.getS(), review.getO(), review.getN(), review.getP(), review.getUnitInfo()).execute();
            }
        }).showPopupWindow();
    }

    private void showBijiCuxiPopup() {
        bijiCuxiPopup = new BijiCuxiPopup(this);
        bijiCuxiPopup.setBtnClick(new BijiCuxiPopup.BtnClick() {
            @Override
            public void click(int type, String msg) {
                // The popup supplies both the stored thickness type and the label text; strokes
                // are redrawn at once with the new thickness.
                text_cuxi.setText("笔迹:" + msg);
                App.getInstance().setThickness(type);
                review.redrawStrokes();
            }
        }).setPopupGravity(BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL).showPopupWindow(findViewById(R.id.linear_biji));
    }

    private void getUrl(final String url) {
        // On success the entry at index 1 of the qiniuVideo list supplies the play source and the
        // original address becomes the title. A null list gives a toast, and failures are ignored.
        MainVM.INSTANCE.requestVideoPlay(url, new DesCallBack<VideoPlayBean>() {
            @Override
            public void success(VideoPlayBean any) {
                if (any.getResource().getQiniuVideo() != null)
                    jump(url, any.getResource().getQiniuVideo().get(1).getSrc());
                else
                    ToastUtils.showShort("暂未上传七牛高清视频资源哦~");
            }

            @Override
            public void failed(@org.jetbrains.annotations.Nullable Throwable e) {

            }
        });
    }

    /**
     * Opens VideoPlayActivity with the "name" and "address" extras it receives.
     */
    private void jump(String name, String address) {
        Intent it = new Intent(this, VideoPlayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("address", address);
        it.putExtras(bundle);
        startActivity(it);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Comparison playback pauses with the screen and resumes in onResume, only while the
        // dialog is showing.
        if (dialog_compare != null && dialog_compare.isShowing())
            dialog_compare.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-raised on every resume, so the flag is set again whenever this screen returns to the
        // front.
        Api.isSync = true;
        if (dialog_compare != null && dialog_compare.isShowing())
            dialog_compare.play();
    }

    /**
     * dialog_study is not touched here, so study warnings survive page and range changes.
     */
    private void removeAllPopup() {
        if (clearHandwritingPopup != null && clearHandwritingPopup.isShowing())
            clearHandwritingPopup.dismiss();
        if (writingLevelPopup != null && writingLevelPopup.isShowing())
            writingLevelPopup.dismiss();
        if (bijiCuxiPopup != null && bijiCuxiPopup.isShowing())
            bijiCuxiPopup.dismiss();
        // The compare and confirm dialogs go through dialogCancel, while the three popups are
        // dismissed directly.
        if (dialog_compare != null && dialog_compare.isShowing())
            dialogCancel(dialog_compare);
        if (dialog_confirm != null && dialog_confirm.isShowing())
            dialogCancel(dialog_confirm);
    }

}
