/*
 * Changes the signed-in user's password. onClick checks the three fields locally, then sends
 * ReqUserPwd with the user id and the first two fields while a LoadingDialog is shown. On success
 * it clears the open activities, opens LoginActivity and stores the user again with the token
 * cleared.
 */
package com.oblarex.aishufa.word.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.dialog.LoadingDialog;
import com.oblarex.aishufa.request.ReqUserPwd;
import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;
import com.oblarex.aishufa.word.App;
import com.oblarex.aishufa.word.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class PasswordActivity extends BaseActivity implements View.OnClickListener{

    private EditText password1;
    private EditText password2;
    private EditText password3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        EventBus.getDefault().register(this);
        password1 = findViewById(R.id.password1);
        password2 = findViewById(R.id.password2);
        password3 = findViewById(R.id.password3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.confirm:
                // Checks run in order and the first one that fails shows its toast and stops:
                // first field at least 6 chars, second at least 6, third equal to the second. E.g.
                // "abc123", "abcdef", "abcdeg" ends at password_tips3.
                if (password1.getText().length() < 6) {
                    App.getInstance().showToast(R.string.password_tips1);
                } else if (password2.getText().length() < 6) {
                    App.getInstance().showToast(R.string.password_tips2);
                } else if (!password2.getText().toString().equals(password3.getText().toString())) {
                    App.getInstance().showToast(R.string.password_tips3);
                } else {
                    new ReqUserPwd(new ReqUserPwd.Params(App.getInstance().getUser_2().user_id,
                            password1.getText().toString(),
                            password2.getText().toString()), new BaseResponse<BaseData>() {
                        @Override
                        public void onResponseError(BaseRequest request) {
                            App.getInstance().showToast(R.string.request_error);
                        }
                        @Override
                        public void onResponse(BaseRequest request, BaseData data) {
                            // The server message is shown whether or not the change succeeded.
                            App.getInstance().showToast(data.return_msg);
                            if ("success".equals(data.return_code)) {
                                // The token is set to null and the user saved through setUser, so
                                // the stored user no longer carries a token after the switch to
                                // login.
                                App.getInstance().activityClear();
                                startActivity(new Intent(PasswordActivity.this, LoginActivity.class));
                                App.getInstance().getUser_2().token = null;
                                App.getInstance().setUser(App.getInstance().getUser_2());
                            }
                        }
                    }, new LoadingDialog(this)).request();
                }
                break;
        }
    }
}
