/*
 * Lets the signed-in user search for another user by phone number and make that person their
 * teacher. Pressing the keyboard's search key sends a user query, and the results fill the list
 * adapter. Tapping a result sends a request to set that user as teacher. On success the app's
 * cached user gets the teacher's id, name and phone, is saved through setUser, and the screen
 * closes.
 */
package com.oblarex.aishufa.word.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.adapter.TeacherAdapter;
import com.oblarex.aishufa.dialog.LoadingDialog;
import com.oblarex.aishufa.request.ReqTeacherSet;
import com.oblarex.aishufa.request.ReqUserLogin;
import com.oblarex.aishufa.request.ReqUserQuery;
import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;
import com.oblarex.aishufa.word.App;
import com.oblarex.aishufa.word.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class TeacherActivity extends BaseActivity
        implements View.OnClickListener, TextView.OnEditorActionListener,
        BaseResponse<ReqUserQuery.Data>, TeacherAdapter.OnItemClickListener {
    /**
     * Phone number input; its window token is also used to hide the soft keyboard when leaving.
     */
    private EditText phone;
    private InputMethodManager manager;
    private TeacherAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher);

        // Paired with the unregister call in onDestroy so the bus does not keep a reference to a
        // destroyed activity.
        EventBus.getDefault().register(this);

        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        phone = findViewById(R.id.phone);
        phone.setOnEditorActionListener(this);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_default));

        // The activity is passed twice: as the context and as the listener whose onItemClick
        // receives the tapped search result.
        adapter = new TeacherAdapter(this, this);
        RecyclerView list = findViewById(R.id.list);
        list.addItemDecoration(itemDecoration);
        list.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the keyboard opened for the phone field does not stay
        // up. The bottom slide animation is then applied to the closing transition.
        manager.hideSoftInputFromWindow(phone.getApplicationWindowToken(), 0);
        overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //*************************************************
    //  点击事件
    //*************************************************
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            onBackPressed();
        }
    }

    //*************************************************
    //  输入框事件
    //*************************************************
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action from the phone field starts a query; any other action returns
        // false so the default editor handling still runs.
        if (v.getId() == R.id.phone && actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Sends the current user's id and the typed text as the query; the LoadingDialog shows
            // while the request runs.
            new ReqUserQuery(new ReqUserQuery.Params(App.getInstance().getUser_2().user_id, this.phone.getText().toString()), this, new LoadingDialog(this)).request();
            return true;
        }
        return false;
    }

    //*************************************************
    //  接口请求回调 - 搜索用户
    //*************************************************
    @Override
    public void onResponse(BaseRequest request, ReqUserQuery.Data data) {
        // Each search result replaces the adapter's contents instead of adding to them.
        adapter.refresh(data);
    }

    @Override
    public void onResponseError(BaseRequest request) {
        App.getInstance().showToast(R.string.request_error);
    }

    //*************************************************
    //  接口请求回调 - 设置老师
    //*************************************************
    @Override
    public void onItemClick(final ReqUserQuery.UserInfo item) {
        new ReqTeacherSet(new ReqTeacherSet.Params(App.getInstance().getUser_2().user_id, item.user_id), new BaseResponse<BaseData>() {
            @Override
            public void onResponse(BaseRequest request, BaseData baseData) {
                // Only a return_code of "success" counts; any other code shows the server's
                // return_msg and keeps the screen open so another user can be picked.
                if ("success".equals(baseData.return_code)) {
                    App.getInstance().showToast(R.string.request_success);
                    // Updates the cached user object in place and saves it with setUser, so
                    // UserActivity shows the new teacher_name the next time it runs initUser in
                    // onResume.
                    ReqUserLogin.UserBean user = App.getInstance().getUser_2();
                    user.teacher_id = item.user_id;
                    user.teacher_name = item.user_name;
                    user.teacher_phone = item.user_phone;
                    App.getInstance().setUser(user);

                    // Closes the screen through the same path as the back key, which also hides
                    // the keyboard and plays the bottom animation.
                    onBackPressed();
                } else {
                    App.getInstance().showToast(baseData.return_msg);
                }
            }

            @Override
            public void onResponseError(BaseRequest request) {
                App.getInstance().showToast(R.string.request_error);
            }
        }, new LoadingDialog(this)).request();
    }
}
