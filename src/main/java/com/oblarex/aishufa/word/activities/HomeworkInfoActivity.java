/*
 * Shows one homework page for review and lets the user record the screen with audio while drawing
 * on it. onCreate reads the homework item from the intent, finds the views, calls loadData and
 * binds RecordService; the connection keeps the service and registers this activity as its record
 * listener. loadData hides every action button and shows the loading state. onResponse keeps
 * comment_info, picks which of mark, listen and playback to show from the status and the user's
 * phone, then hands ReviewView a one-page data object. Tapping mark checks the audio permission
 * and then asks for screen-capture consent; onActivityResult starts recording, onStarted and
 * onComplete switch the recording UI, and onComplete opens MarkDialog with the file and its
 * duration.
 */
package com.oblarex.aishufa.word.activities;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.dialog.GradeDialog;
import com.oblarex.aishufa.dialog.MarkDialog;
import com.oblarex.aishufa.record.RecordService;
import com.oblarex.aishufa.request.ReqHomeworkInfo;
import com.oblarex.aishufa.request.ReqHomeworkList;
import com.oblarex.aishufa.request.ReqPageInfo;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;
import com.oblarex.aishufa.widget.ReviewView;
import com.oblarex.aishufa.word.App;
import com.oblarex.aishufa.word.BaseActivity;
import com.kennyc.view.MultiStateView;
import com.kyanogen.signatureview.SignatureView;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class HomeworkInfoActivity extends BaseActivity
        implements View.OnClickListener, BaseResponse<ReqHomeworkInfo.Data>,
        CompoundButton.OnCheckedChangeListener, RecordService.OnRecordListener {

    /**
     * Request code for the RECORD_AUDIO permission. It is only compared in
     * onRequestPermissionsResult, while REQUEST_RECORD_SCREEN is only compared in
     * onActivityResult, so the two sharing 100 does not mix them up.
     */
    private static final int PERMISSION_REQUEST = 100;
    private static final int REQUEST_RECORD_SCREEN = 100;
    /**
     * Homework passed in under the "item" extra. It supplies the title, the comment_id sent by
     * loadData, and the book fields copied into the page data for ReviewView.
     */
    private ReqHomeworkList.HomeworkBean homework_item;
    /**
     * Null until the first successful response and replaced on each one after that; passed to
     * GradeDialog and MarkDialog.
     */
    private ReqHomeworkInfo.CommentInfo comment_info;

    private ReviewView review;
    private View record_content;
    private SignatureView record_drawer;
    private Chronometer record_timer;

    private View mark;
    private View clear;
    private View listen;
    private View stop;
    private View playback;
    private MultiStateView state;

    private MediaProjectionManager record_manager;
    /**
     * Null until the service connects and again after it disconnects; the mark and stop clicks
     * return early while it is null.
     */
    private RecordService record_service;

    private ServiceConnection record_connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to RecordService.RecordBinder. Registering the listener is what
            // routes onStarted and onComplete back to this activity.
            record_service = ((RecordService.RecordBinder) service).getService();
            record_service.setOnRecordListener(HomeworkInfoActivity.this);
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            record_service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_info);
        EventBus.getDefault().register(this);

        // The intent must carry this extra, because the next line reads unit_nick from it straight
        // away.
        homework_item = (ReqHomeworkList.HomeworkBean) getIntent().getSerializableExtra("item");

        ((TextView) findViewById(R.id.title)).setText(homework_item.unit_nick);

        findViewById(R.id.state_error).setOnClickListener(this);
        clear = findViewById(R.id.clear);
        mark = findViewById(R.id.mark);
        listen = findViewById(R.id.listen);
        playback = findViewById(R.id.playback);
        stop = findViewById(R.id.stop);
        state = findViewById(R.id.state);
        review = findViewById(R.id.review);
        // The stored speed is applied before the listener is attached, so this first setChecked
        // does not fire onCheckedChanged and write the same value back.
        Switch speed = findViewById(R.id.speed);
        speed.setChecked(App.getInstance().getSpeed());
        speed.setOnCheckedChangeListener(this);

        record_content = findViewById(R.id.record_content);
        record_drawer = findViewById(R.id.record_drawer);
        record_timer = findViewById(R.id.record_timer);
        ((AnimationDrawable) ((ImageView) findViewById(R.id.record_icon)).getDrawable()).start();

        // loadData sets the visibility of the button fields, so it must run after they are
        // assigned above.
        loadData();
        // The projection manager builds both the consent intent used by mark and the
        // MediaProjection in onActivityResult.
        record_manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        bindService(new Intent(this, RecordService.class), record_connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns true when the permission is already granted. Otherwise it starts the system request
     * and returns false, so the current click is dropped and onRequestPermissionsResult replays
     * it.
     */
    private boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST);
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Replays the mark click, which now passes checkPermission and goes on to ask for
                // screen-capture consent.
                mark.performClick();
            } else {
                App.getInstance().showToast(R.string.homework_permission_message);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_RECORD_SCREEN) {
            // The projection is only created when consent is granted with result data. foreground
            // is called on the service before the projection is handed to startRecord.
            if (resultCode == RESULT_OK && data != null) {
                mark.setVisibility(View.GONE);
                record_service.foreground();
                record_service.startRecord(
                        record_manager.getMediaProjection(resultCode, data));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate.
        unbindService(record_connection);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.state_error:
                loadData();
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.clear:
                record_drawer.clearCanvas();
                break;
            case R.id.minus:
                // Thickness is held between 1 and 6: minus only acts above 1 and add only below 6,
                // so at 6 add does nothing. redrawStrokes draws the strokes again at the new
                // thickness.
                if (App.getInstance().getThickness() > 1) {
                    App.getInstance().setThickness(App.getInstance().getThickness() - 1);
                    review.redrawStrokes();
                }
                break;
            case R.id.add:
                if (App.getInstance().getThickness() < 6) {
                    App.getInstance().setThickness(App.getInstance().getThickness() + 1);
                    review.redrawStrokes();
                }
                break;
            case R.id.playback:
                review.playbackStrokes();
                break;
            case R.id.listen:
                GradeDialog dialog = new GradeDialog(this, comment_info);
                // After grading, the dialog is closed and the data reloaded so the buttons follow
                // the new status.
                dialog.setOnGradeListener(() -> {
                    dialogCancel(dialog);
                    loadData();
                });
                dialogShow(dialog);
                break;
            case R.id.mark:
                // Three steps in order: audio permission, a bound service, then the consent
                // screen, whose result comes back to onActivityResult under REQUEST_RECORD_SCREEN.
                if (!checkPermission()) {
                    return;
                }
                if (record_service == null) {
                    return;
                }
                startActivityForResult(record_manager.createScreenCaptureIntent(), REQUEST_RECORD_SCREEN);
                break;
            case R.id.stop:
                if (record_service == null) {
                    return;
                }
                // Only stops the recording; the UI is reset later in onComplete, through the
                // listener.
                record_service.stopRecord();
                break;
        }
    }

    @Override
    public void onResponse(BaseRequest request, ReqHomeworkInfo.Data data) {
        // A null body or any return_code other than "success" shows the error state, and tapping
        // state_error reloads.
        if (data != null && "success".equals(data.return_code)) {
            comment_info = data.form_comment_info;
            // stop and clear are hidden in every case because onStarted is the only place that
            // shows them. Status "1" shows only playback for every user. Status "2" also shows
            // mark when the phones differ. Statuses "3" and "4" also show listen when they match.
            // Any other status hides all five.
            switch (data.form_comment_info.status) {
                case "1":
                    // Compares the signed-in user's phone with the phone on the comment.
                    if (App.getInstance().getUser_2().user_phone.equals(data.form_comment_info.user_phone)) {
                        mark.setVisibility(View.GONE);
                        listen.setVisibility(View.GONE);
                        playback.setVisibility(View.VISIBLE);
                    } else {
                        mark.setVisibility(View.GONE);
                        listen.setVisibility(View.GONE);
                        playback.setVisibility(View.VISIBLE);
                    }
                    stop.setVisibility(View.GONE);
                    clear.setVisibility(View.GONE);
                    break;
                case "2":
                    if (App.getInstance().getUser_2().user_phone.equals(data.form_comment_info.user_phone)) {
                        mark.setVisibility(View.GONE);
                        listen.setVisibility(View.GONE);
                        playback.setVisibility(View.VISIBLE);
                    } else {
                        mark.setVisibility(View.VISIBLE);
                        listen.setVisibility(View.GONE);
                        playback.setVisibility(View.VISIBLE);
                    }
                    stop.setVisibility(View.GONE);
                    clear.setVisibility(View.GONE);
                    break;
                case "3":
                case "4":
                    if (App.getInstance().getUser_2().user_phone.equals(data.form_comment_info.user_phone)) {
                        mark.setVisibility(View.GONE);
                        listen.setVisibility(View.VISIBLE);
                        playback.setVisibility(View.VISIBLE);
                    } else {
                        mark.setVisibility(View.GONE);
                        listen.setVisibility(View.GONE);
                        playback.setVisibility(View.VISIBLE);
                    }
                    stop.setVisibility(View.GONE);
                    clear.setVisibility(View.GONE);
                    break;
                default:
                    stop.setVisibility(View.GONE);
                    mark.setVisibility(View.GONE);
                    clear.setVisibility(View.GONE);
                    listen.setVisibility(View.GONE);
                    playback.setVisibility(View.GONE);
                    break;
            }
            // Wraps the single page in a ReqPageInfo.Data: book fields come from homework_item,
            // and the page info plus a one-item def list come from the response. The remaining
            // setPageInfo arguments are passed as -1 and null.
            ReqPageInfo.Data page_data = new ReqPageInfo.Data();
            page_data.form_base_info = new ReqPageInfo.BookInfo();
            page_data.form_page_info = data.form_page_info;
            page_data.form_def_list = new ArrayList<>();
            page_data.form_base_info.form_base_id = homework_item.form_base_id;
            page_data.form_base_info.form_name = homework_item.form_name;
            page_data.form_base_info.form_pdf_img_path = homework_item.form_pdf_img_path;
            page_data.form_def_list.add(data.form_def_info);
            review.setPageInfo(-1, -1,
                    -1, -1, page_data, null, -1, -1);
            state.setViewState(MultiStateView.VIEW_STATE_CONTENT);
        } else {
            state.setViewState(MultiStateView.VIEW_STATE_ERROR);
        }
    }

    @Override
    public void onResponseError(BaseRequest request) {
        state.setViewState(MultiStateView.VIEW_STATE_ERROR);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        App.getInstance().setSpeed(isChecked);
    }

    /**
     * Clears the buttons left from the previous status before each request. Results arrive in
     * onResponse or onResponseError, and no loading dialog is passed.
     */
    private void loadData() {
        stop.setVisibility(View.GONE);
        mark.setVisibility(View.GONE);
        clear.setVisibility(View.GONE);
        listen.setVisibility(View.GONE);
        playback.setVisibility(View.GONE);
        state.setViewState(MultiStateView.VIEW_STATE_LOADING);
        new ReqHomeworkInfo(new ReqHomeworkInfo.Params(
                App.getInstance().getUser_2().user_id,
                homework_item.comment_id), this, null).request();
    }

    @Override
    public void onStarted() {
        // Resetting the base to now makes the timer count from zero; onComplete reads the same
        // base to work out the duration.
        record_timer.setBase(SystemClock.elapsedRealtime());
        record_timer.start();
        mark.setVisibility(View.GONE);
        stop.setVisibility(View.VISIBLE);
        clear.setVisibility(View.VISIBLE);
        record_content.setVisibility(View.VISIBLE);
    }

    @Override
    public void onComplete(File file) {
        record_timer.stop();
        stop.setVisibility(View.GONE);
        clear.setVisibility(View.GONE);
        mark.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the recording panel's layout space; the canvas is cleared so the next
        // recording starts blank.
        record_content.setVisibility(View.INVISIBLE);
        record_drawer.clearCanvas();
        // Duration in ms is now minus the timer base, e.g. base 10000 and now 25000 give 15000.
        // Once the mark is submitted, the dialog closes and the activity finishes.
        if (file != null && file.exists()) {
            MarkDialog dialog = new MarkDialog(this, comment_info,
                    file, SystemClock.elapsedRealtime() - record_timer.getBase());
            dialog.setOnMarkListener(() -> {
                dialogCancel(dialog);
                finish();
            });
            dialogShow(dialog);
        } else {
            App.getInstance().showToast(R.string.homework_record_error);
        }
    }
}
