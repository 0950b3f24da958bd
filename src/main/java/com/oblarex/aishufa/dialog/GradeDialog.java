/*
 * Shows a teacher comment's score and lets the student rate it with stars, then submits that
 * rating through ReqStudentGrade. The back key and outside taps can't dismiss it, so it closes
 * only through its buttons, or itself after a successful submit when no listener is set. When the
 * comment status is "4" the dialog turns read-only: it shows the stored rating and confirm just
 * closes it. The play button opens the comment's audio in a PlayerDialog.
 */
package com.oblarex.aishufa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.oblarex.aishufa.R;
import com.oblarex.aishufa.request.ReqHomeworkInfo;
import com.oblarex.aishufa.request.ReqStudentGrade;
import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;
import com.oblarex.aishufa.word.App;
import com.oblarex.aishufa.word.BaseActivity;

public class GradeDialog extends Dialog implements View.OnClickListener {

    private SimpleRatingBar grade;
    private OnGradeListener onGradeListener;
    /**
     * Supplies the score text, status, audio address, id and any stored rating, and must be
     * non-null before onCreate runs.
     */
    private ReqHomeworkInfo.CommentInfo comment;

    public GradeDialog(Context context, ReqHomeworkInfo.CommentInfo comment) {
        super(context, R.style.Theme_Dialog);
        this.comment = comment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_grade);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        if (getWindow() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getMetrics(metrics);
                // Width is 45% of the screen, e.g. a 1920 px wide display gives (int) 864.0 = 864
                // px.
                getWindow().getAttributes().width = (int) (metrics.widthPixels * 0.45f);
                getWindow().getAttributes().gravity = Gravity.CENTER;
            }
        }

        TextView score = findViewById(R.id.score);
        score.setText(getContext().getString(R.string.grade_score, comment.comment_fraction));

        grade = findViewById(R.id.grade);
        // status must be non-null, since equals is called on it.
        if (comment.status.equals("4")) {
            findViewById(R.id.divider).setVisibility(View.GONE);
            findViewById(R.id.cancel).setVisibility(View.GONE);
            grade.setRating(comment.score_fraction);
            // Indicator mode makes the bar display-only, so the stored rating can't be changed.
            grade.setIndicator(true);
        }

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
                // The audio address is played as an HTTP source under an empty title.
                PlayerDialog playerDialog = new PlayerDialog(getContext(), "", comment.comment_audio);
                // A BaseActivity shows the player through its own dialogShow; any other context
                // shows it directly.
                if (getContext() instanceof BaseActivity)
                    ((BaseActivity) getContext()).dialogShow(playerDialog);
                else
                    playerDialog.show();
                break;
            case R.id.confirm:
                if (comment.status.equals("4")) {
                    cancel();
                    return;
                }
                // The rating is cast to int, so 3.5 stars is sent as 3.
                new ReqStudentGrade(new ReqStudentGrade.Params(App.getInstance().getUser_2().user_id, comment.comment_id, (int) grade.getRating()),
                        new BaseResponse<BaseData>() {
                            @Override
                            public void onResponse(BaseRequest request, BaseData data) {
                                if ("success".equals(data.return_code)) {
                                    // With a listener set, closing the dialog is left to the
                                    // listener.
                                    if (onGradeListener != null)
                                        onGradeListener.onGrade();
                                    else
                                        GradeDialog.this.cancel();
                                } else {
                                    // On failure the server message is shown and the dialog stays
                                    // open so the user can try again.
                                    App.getInstance().showToast(data.return_msg);
                                }
                            }

                            @Override
                            public void onResponseError(BaseRequest request) {
                                // A request error shows a generic message and also leaves the
                                // dialog open.
                                App.getInstance().showToast(R.string.request_error);
                            }
                        }, new LoadingDialog(getContext())).request();
        }
    }

    public void setOnGradeListener(OnGradeListener onGradeListener) {
        this.onGradeListener = onGradeListener;
    }

    public interface OnGradeListener {
        void onGrade();
    }
}
