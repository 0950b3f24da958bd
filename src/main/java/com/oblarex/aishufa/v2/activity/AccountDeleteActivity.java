/*
 * Runs account deletion for the phone number passed in the MOBILE extra. The user reveals ll_next
 * with bt_next_1 and requests an SMS code with bt_code; a successful request starts a 60-second
 * cooldown on that button. bt_next then opens a warning dialog that runs a 10-second
 * CountDownTimerUtils on its delete label. Tapping that label sends the number and the trimmed
 * code from etCode to MainVM.destroyUser. On success the stored user is cleared, tracked
 * activities are closed and LoginActivity opens, while onDestroy cancels both timers held in
 * fields.
 */
package com.oblarex.aishufa.v2.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.oblarex.aishufa.R;
import com.oblarex.aishufa.adapter.BaseAdapter;
import com.oblarex.aishufa.adapter.BaseHolder;
import com.oblarex.aishufa.pojo.SendSmsCodeBean;
import com.oblarex.aishufa.requestNet.DesCallBack;
import com.oblarex.aishufa.requestNet.MainVM;
import com.oblarex.aishufa.utils.LogUtil;
import com.oblarex.aishufa.utils.UiUtils;
import com.oblarex.aishufa.v2.bean.CardManagerBean;
import com.oblarex.aishufa.v2.utils.CountDownTimerUtils;
import com.oblarex.aishufa.word.App;
import com.oblarex.aishufa.word.BaseActivity;
import com.oblarex.aishufa.word.activities.LoginActivity;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * CancelAdapt makes AndroidAutoSize skip screen adaptation for this activity, so its layout keeps
 * unscaled dimensions.
 */
public class AccountDeleteActivity extends BaseActivity implements View.OnClickListener, CancelAdapt {

    ImageView iv_back;
    TextView tvTitle;

    TextView tv_phone_number;
    EditText etCode;
    TextView btCode;
    Button btNext;
    Button bt_next_1;
    LinearLayout ll_next;
    RecyclerView recyclerViewVip;

    LinearLayout root_view;
    ScrollView scroll_view;


    /**
     * Cooldown for the code button, built in initData with a 60000 ms total and 1000 ms ticks;
     * started only after a code request succeeds.
     */
    private TimeCount timeCount;
    private Dialog loading;

    /**
     * Phone number from the MOBILE extra; it stays null when the intent has no extras and is then
     * passed on as null to the display helper and the requests.
     */
    private String mobile;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_delete);
        // init must bind the views first, because initData writes into tv_phone_number and
        // recyclerViewVip.
        init();
        initData();
    }

    private void init() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
        etCode = (EditText) findViewById(R.id.et_code);
        btCode = (TextView) findViewById(R.id.bt_code);
        btNext = (Button) findViewById(R.id.bt_next);
        bt_next_1 = (Button) findViewById(R.id.bt_next_1);
        ll_next = (LinearLayout) findViewById(R.id.ll_next);
        recyclerViewVip = (RecyclerView) findViewById(R.id.recycler_view_vip);
        root_view = (LinearLayout) findViewById(R.id.root_view);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        btCode.setOnClickListener(this);
        btNext.setOnClickListener(this);
        bt_next_1.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        ll_next.setOnClickListener(this);
    }

    private void initData() {

        Bundle extras = getIntent().getExtras();
        if (extras != null){
            mobile = extras.getString("MOBILE");
        }
        tv_phone_number.setText("将"+UiUtils.PhoneNumber(mobile)+"所绑定的账号注销");
        // 60000 ms total with a 1000 ms interval, so the button label counts down about once per
        // second for one minute.
        timeCount = new TimeCount(60000, 1000);

        UiUtils.configRecycleView(recyclerViewVip,new LinearLayoutManager(this));
        // The anonymous adapter reads its rows through the vipCardBeanBaseAdapter field, which is
        // assigned here before the RecyclerView can bind any row.
        vipCardBeanBaseAdapter = new BaseAdapter<CardManagerBean.CourseCardBean>(this) {
            @Override
            public void onBindItemHolder(BaseHolder holder, int position) {
                CardManagerBean.CourseCardBean bean = vipCardBeanBaseAdapter.getDataList().get(position);
                holder.setText(R.id.item_title,bean.getName());
                // Keeps the first 10 characters of the expiration time, so a value shaped
                // yyyy-MM-dd HH:mm:ss shows only its yyyy-MM-dd part; the value needs at least 10
                // characters or substring throws.
                holder.setText(R.id.item_num,"有效期至 "+bean.getExpiration_time().substring(0,10));
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_zhuxiao_vip_card;
            }
        };
        recyclerViewVip.setAdapter(vipCardBeanBaseAdapter);
    }

    /**
     * Set once in initData; getCardInfo replaces its list with the course cards from the response.
     */
    private BaseAdapter<CardManagerBean.CourseCardBean> vipCardBeanBaseAdapter;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_code:
                sendRegCode(mobile, "");
                break;
            case R.id.bt_next:
                LogUtil.i("点击了确认注销");
               // Only opens the confirmation dialog; the delete request itself is sent from the
               // dialog's delete label.
               showDestroyDialog();
                break;
            case R.id.bt_next_1:
                // bt_next_1 hides itself and shows ll_next in its place, revealing the next step
                // of the screen.
                bt_next_1.setVisibility(View.GONE);
                ll_next.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 请求获取验证码
     *
     * @param mobile
     */
    private void sendRegCode(String mobile, String str) {
        // Failure shows the exception message and leaves btCode enabled for another try.
        MainVM.INSTANCE.sendRegCode(mobile, new DesCallBack<SendSmsCodeBean>() {
            @Override
            public void failed(Throwable e) {
                ToastUtils.showShort(e.getMessage());
            }

            @Override
            public void success(SendSmsCodeBean o) {
                // The cooldown starts only for a non-null response with a non-null result; any
                // other reply shows nothing and keeps the button usable.
                if (o != null && o.result != null) {
                    showMessage(o.result.msg);
                    timeCount.start();
                }
            }
        });

    }

    private void getCardInfo(){
        // Requests the card list with two empty string arguments; a failure leaves the VIP list as
        // it was.
        MainVM.INSTANCE.getCardManagerList("","",new DesCallBack<CardManagerBean>(){

            @Override
            public void failed(Throwable e) {

            }

            @Override
            public void success(CardManagerBean o) {
                vipCardBeanBaseAdapter.setDataList(o.getCourseCard());
            }
        });
    }

    /**
     * A failed delete shows its message, and the user stays on this screen.
     */
    private void destroyUser(String mobile,String code){
        // Sends the number and code exactly as given; the dialog caller has already trimmed the
        // code.
        MainVM.INSTANCE.destroyUser(mobile,code,new DesCallBack<Object>(){


            @Override
            public void failed(Throwable e) {
                ToastUtils.showShort(e.getMessage());
            }

            @Override
            public void success(Object o) {
                showMessage("销毁账号成功！");
                // Clears the stored user first, then closes the tracked activities and opens
                // LoginActivity as the next screen.
                App.getInstance().setUser(null);
                App.getInstance().activityClear();
                jumpActivity(LoginActivity.class);
            }
        });
    }

    /**
     * Called by TimeCount on each tick: keeps btCode disabled and shows whole seconds left, e.g.
     * 45300 ms left gives 45300 / 1000 = 45 and the text "45s后可重新获取".
     */
    public void onTheTick(long millisUntilFinished) {
        btCode.setEnabled(false);
        btCode.setText((millisUntilFinished / 1000) + "s后可重新获取");
        btCode.setTextColor(getResources().getColor(R.color.c_40ADFF));
        btCode.setBackgroundResource(R.drawable.login_botton_bg_two);
    }

    /**
     * Called when the cooldown ends: re-enables btCode with the "重新获取" label, white text and the
     * other background.
     */
    public void onTheFinish() {
        btCode.setEnabled(true);
        btCode.setText("重新获取");
        btCode.setTextColor(getResources().getColor(R.color.white));
        btCode.setBackgroundResource(R.drawable.login_botton_bg1_two);
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Any view attached to the window gives a usable token; tvTitle is used here.
            imm.hideSoftInputFromWindow(tvTitle.getWindowToken(), 0);
        }
    }


    /**
     * 显示销毁弹窗
     */
    public void showDestroyDialog() {
        //初始化布局
        View view = getLayoutInflater().inflate(R.layout.layout_feedback_delete_dialog, null);
        //采用builder的模式来设置dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        AlertDialog dialog = builder.create(); //最后一步把构造好的dialog构造出来，相当于new了
        TextView tvDialogTitle = (TextView)view.findViewById(R.id.tv_title);
        tvDialogTitle.setText("账号注销后，将无法恢复，请谨慎操作");

        TextView tvDelete = (TextView)view.findViewById(R.id.tv_delete);
        tvDelete.setClickable(true);
        // The label starts as "注销(10)" in grey; CountDownTimerUtils is then given tvDelete, the
        // labels "注销" and "确认注销", a 10000 ms total and a 1000 ms step.
        tvDelete.setText("注销(10)");
        tvDelete.setTextColor(Color.parseColor("#BBBBBB"));

        TextView tvCancel = (TextView)view.findViewById(R.id.tv_cancel);
        dialog.show();//显示出来
        // Runs when the dialog is cancelled, e.g. by the back key or an outside touch, not on
        // dismiss(); it stops the countdown and clears the field so the next dialog builds a fresh
        // timer.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                /*倒计时取消*/
                mCountDownTimerUtils.cancel();
                mCountDownTimerUtils = null;

            }
        });

        // Each way of closing the dialog sets the field to null, so a new timer is normally built
        // here for each dialog.
        if (mCountDownTimerUtils == null) {
            mCountDownTimerUtils = new CountDownTimerUtils(tvDelete, "注销", "确认注销", 10 * 1000, 1 * 1000);
        }
        mCountDownTimerUtils.start();

        // The delete request is sent before the dialog is dismissed; its result arrives later
        // through the callback in destroyUser.
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*调用注销账号接口*/
                destroyUser(mobile,etCode.getText().toString().trim());
                dialog.dismiss();
                mCountDownTimerUtils = null;
            }
        });
        //取消
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the countdown before dismissing, because dismiss() does not fire the
                // cancel listener set above.
                mCountDownTimerUtils.cancel();
                mCountDownTimerUtils = null;
                dialog.dismiss();
            }
        });

    }




    /**
     * 关闭Activity
     */
    public void killMyself() {
        // Tears down in order: drops loading, hides the keyboard while the window still exists,
        // cancels and drops the cooldown, then finishes.
        if (loading != null) {
            loading = null;
        }
        hideKeyboard();
        if (null != timeCount) {
            timeCount.cancel();
            timeCount = null;
        }
        finish();
    }


    //时间计时类
    class TimeCount extends CountDownTimer {
        /**
         * An inner, non-static class, so its callbacks reach onTheTick and onTheFinish on the
         * enclosing activity.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {//计时完毕时触发
            onTheFinish();
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            onTheTick(millisUntilFinished);
        }

    }

    //----------------------销毁账号---------------------------------------------------------------//

    private CountDownTimerUtils mCountDownTimerUtils = null;

    @Override
    protected void onDestroy() {
        // Stops the code cooldown and the dialog countdown so they do not keep updating btCode
        // and tvDelete after the screen is gone.
        if (null != timeCount) {
            timeCount.cancel();
        }
        if (mCountDownTimerUtils != null) {
            /*避免内存泄漏，需要在onDestroy函数中取消*/
            mCountDownTimerUtils.cancel();
            mCountDownTimerUtils = null;
        }
        super.onDestroy();
    }
}
