/*
 * Lets a teacher give a star rating to a comment together with a recorded audio file and its
 * length, and sends them through ReqTeacherMark. Like the grade dialog it can't be dismissed by
 * the back key or outside taps; it closes through its buttons, or itself after a successful submit
 * when no listener is set. The play button replays the local recording before it is sent.
 */
package com.oblarex.aishufa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.oblarex.aishufa.R;
import com.oblarex.aishufa.request.ReqHomeworkInfo;
import com.oblarex.aishufa.request.ReqTeacherMark;
import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;
import com.oblarex.aishufa.word.App;
import com.oblarex.aishufa.word.BaseActivity;

import java.io.File;

public class MarkDialog extends Dialog implements View.OnClickListener {

    private SimpleRatingBar grade;
    private OnMarkListener onMarkListener;
    private ReqHomeworkInfo.CommentInfo comment;
    /**
     * Local recording that is sent with the mark and played by the play button.
     */
    private File file;
    /**
     * Recording length in milliseconds; it is sent in whole seconds.
     */
    private long time;

    public MarkDialog(Context context, ReqHomeworkInfo.CommentInfo comment, File file, long time) {
        super(context, R.style.Theme_Dialog);
        this.comment = comment;
        this.file = file;
        this.time = time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mark);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        if (getWindow() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getMetrics(metrics);
                // 45% of the screen width, e.g. a 1280 px wide display gives 576 px.
                getWindow().getAttributes().width = (int) (metrics.widthPixels * 0.45f);
                getWindow().getAttributes().gravity = Gravity.CENTER;
            }
        }

        grade = findViewById(R.id.grade);
        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                cancel();
                break;
            case R.id.play:
                // The File constructor makes the player read from local storage rather than over
                // HTTP.
                PlayerDialog playerDialog = new PlayerDialog(getContext(), "", file);
                if (getContext() instanceof BaseActivity)
                    ((BaseActivity) getContext()).dialogShow(playerDialog);
                else
                    playerDialog.show();
                break;
            case R.id.confirm:
                // The rating is truncated to int and time / 1000 drops the remainder, e.g. 65400
                // ms is sent as 65 seconds; the fourth argument is passed as null.
                new ReqTeacherMark(new ReqTeacherMark.Params(App.getInstance().getUser_2().user_id, comment.comment_id, (int) grade.getRating(), null, file, (int) (time / 1000)),
                        new BaseResponse<BaseData>() {
                            @Override
                            public void onResponse(BaseRequest request, BaseData data) {
                                if ("success".equals(data.return_code)) {
                                    // A listener takes over closing the dialog after success;
                                    // without one the dialog cancels itself.
                                    if (onMarkListener != null)
                                        onMarkListener.onMark();
                                    else
                                        MarkDialog.this.cancel();
                                } else {
                                    // The server message is shown and the dialog stays open for
                                    // another try.
                                    App.getInstance().showToast(data.return_msg);
                                }
                            }

                            @Override
                            public void onResponseError(BaseRequest request) {
                                // A request error shows a generic message and leaves the dialog
                                // open.
                                App.getInstance().showToast(R.string.request_error);
                            }
                        }, new LoadingDialog(getContext())).request();
        }
    }

    public void setOnMarkListener(OnMarkListener onMarkListener) {
        this.onMarkListener = onMarkListener;
    }

    public interface OnMarkListener {
        void onMark();
    }
}
