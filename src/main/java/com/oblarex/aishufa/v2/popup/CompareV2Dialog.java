/*
 * Full-width dialog showing the result of comparing the user's handwritten character with a model:
 * a grade word, HTML feedback texts, a star rating, two CompareView drawings and spoken feedback
 * fetched as audio. Everything is built in onCreate from the ReqStrokeScore1.Data and range given
 * to the constructor, so both must be non-null before show(). getTTS_MP3 starts the audio
 * asynchronously, and the overridden dismiss stops it. The close button reaches that override.
 */
package com.oblarex.aishufa.v2.popup;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.oblarex.aishufa.R;
import com.oblarex.aishufa.request.ReqPageInfo;
import com.oblarex.aishufa.request.ReqStrokeScore1;
import com.oblarex.aishufa.requestNet.DesCallBack;
import com.oblarex.aishufa.requestNet.MainVM;
import com.oblarex.aishufa.v2.bean.TTSAudioBean;
import com.oblarex.aishufa.v2.utils.AudioUtils;
import com.oblarex.aishufa.v2.utils.TprUtil;
import com.oblarex.aishufa.widget.CompareView;

import per.wsj.library.AndRatingBar;

public class CompareV2Dialog extends Dialog implements CompareView.OnFinishedListener {

    private Context mContext;
    private MediaPlayer mMediaPlayer;
    private ReqPageInfo.RangeInfo range;
    private ReqStrokeScore1.Data data;
    public CompareV2Dialog(Context context, ReqPageInfo.RangeInfo range, ReqStrokeScore1.Data compare) {
        super(context, R.style.Theme_Dialog);
        mContext = context;
        this.range = range;
        this.data = compare;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_v2_compare);
        // Height becomes 90% of the shorter screen side and width the full screen width. On a 1080
        // x 2340 portrait screen, that is 972 pixels tall and 1080 wide, centred.
        if (getWindow() != null) {
            //获取相关信息
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getMetrics(dm);
                int min = Math.min(dm.widthPixels, dm.heightPixels);
                getWindow().getAttributes().height = (int) (min * 0.9f);
                getWindow().getAttributes().width = dm.widthPixels;
                getWindow().getAttributes().gravity = Gravity.CENTER;
            }
        }
        FrameLayout iv_compare_close = findViewById(R.id.iv_compare_close);
        iv_compare_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog.cancel() notifies any cancel listener and then dismisses, and dismissing
                // goes through the override below, which stops audio first.
                CompareV2Dialog.this.cancel();
                CompareV2Dialog.this.dismiss();
            }
        });

        int modelSize = data.model_coordinate_list.size();
        int copySize = data.coordinate_list.size();
        TextView score=findViewById(R.id.score);
        TextView amount=findViewById(R.id.amount);
        ImageView  image_gif =findViewById(R.id.image_gif);
        Glide.with(mContext).load(R.mipmap.iv_fenshu_g).into(image_gif);
        // Each feedback block is optional: when its message object is null, the TextView keeps
        // whatever text the layout gave it. Html.fromHtml turns the markup in a message into
        // styled text.
        if(data.zm_msg!=null) {
            amount.setText(Html.fromHtml(data.zm_msg.getMessage()));
        }
        TextView sequence=findViewById(R.id.sequence);
        if(data.bs_msg!=null){
            sequence.setText(Html.fromHtml(data.bs_msg.getMessage()));
        }
        // A count_fraction of -1 is treated as 0, which lands in the lowest band. The bands are
        // below 30, 30 to 59, 60 to 79, and 80 and above. For example, 75 fails the first two
        // tests and passes fraction<80, giving the third grade.
        int fraction = data.count_fraction==-1?0:data.count_fraction;
        if(fraction<30){
           //score  差
            score.setText("差");
        }else if(fraction<60){
            //score  良
            score.setText("良");
        }else if(fraction<80){
            // score  棒
            score.setText("棒");
        }else{
            // score  优
            score.setText("优");
        }

        TextView message=findViewById(R.id.message);
        if(data.bh_msg!=null){
            message.setText(Html.fromHtml(data.bh_msg.getMessage()));
        }
        // The scrolling movement method lets long feedback scroll inside the fixed-size TextView.
        message.setMovementMethod(ScrollingMovementMethod.getInstance());
        TextView zixin=findViewById(R.id.zixin);
        if(data.zx_msg!=null){
            zixin.setText(Html.fromHtml(data.zx_msg.getMessage())); }
        // The speech request starts while the rest of the view is still being set up; playback
        // begins later, from the network callback.
        getTTS_MP3(data.tts);
        AndRatingBar and_ratin=findViewById(R.id.and_ratin);
        // Setting both the star count and the rating to data.star shows every drawn star as
        // filled.
        and_ratin.setNumStars(data.star);
        and_ratin.setRating(data.star);
        zixin.setMovementMethod(ScrollingMovementMethod.getInstance());


        CompareView compare = findViewById(R.id.compare);
        CompareView compare_user = findViewById(R.id.compare_user);
        // Both CompareViews get the same range and data, but only compare_user draws lines. A tap
        // on either one calls changeDraw on both, so they switch together.
        compare.setDrawLine(false);
        compare.setOnFinishedListener(this);
        compare.startCompare(range, data);
        compare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compare.changeDraw();
                compare_user.changeDraw();
            }
        });

        compare_user.setDrawLine(true);
        compare_user.setOnFinishedListener(this);
        compare_user.startCompare(range, data);
        compare_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compare.changeDraw();
                compare_user.changeDraw();
            }
        });
    }

    private void getTTS_MP3(String text) {
        // Null or empty text means there is no audio for this result.
        if(text==null||text.isEmpty()){
            return;
        }
        // The request carries a signature that TprUtil computes from the text.
        String sign = TprUtil.sign(text);
        MainVM.INSTANCE.requestTTSMp3(text,sign, new DesCallBack<TTSAudioBean>() {
            @Override
            public void success(TTSAudioBean audio) {
                // The network reply may arrive late, so isShowing() keeps audio from starting
                // after the dialog has been closed.
                if (audio != null && audio.result != null && audio.result.audioUrl != null && isShowing()) {
                    startPlaying(Uri.parse(audio.result.audioUrl));
                }
            }


            // Failures are ignored, and the dialog stays usable without sound.
            @Override
            public void failed(Throwable e) {
            }
        });
    }

    //开始播放
    private void startPlaying(Uri uri) {
        AudioUtils.INSTANCE.openAssetMusics(getContext(),uri);
    }

    public void pause() {
        AudioUtils.INSTANCE.stopPlaying();
    }

    public void play() {
        AudioUtils.INSTANCE.stopPlaying();
    }
    /**
     * Stops audio before closing, so speech does not continue after the dialog is gone.
     */
    @Override
    public void dismiss() {
        AudioUtils.INSTANCE.stopPlaying();
        super.dismiss();
    }

    @Override
    public void onFinished() {

    }
}
