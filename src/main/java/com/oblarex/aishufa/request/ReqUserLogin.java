/*
 * Sends a phone, a password and gk_user_id, and reads back the signed-in user. The JSON keys are
 * these field names as written, so renaming one changes the request or loses a value from the
 * reply.
 */
package com.oblarex.aishufa.request;

import android.app.Dialog;

import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;

/**
 * Signs in to the writing service; return_code "1003" means it has no such user yet.
 */
public class ReqUserLogin extends BaseRequest<ReqUserLogin.Params, ReqUserLogin.Data> {

    public ReqUserLogin(Params params, BaseResponse<Data> response, Dialog loading) {
        super(params, response, loading);
    }

    public static class Params {
        public String user_phone;
        public String password;
        public String gk_user_id;

        public Params(String user_phone, String password, String gk_user_id) {
            this.user_phone = user_phone;
            this.password = password;
            this.gk_user_id = gk_user_id;
        }
    }

    public static class Data extends BaseData {
        public UserBean user_info;
    }

    /**
     * Gson fills this from user_info. A key missing from the reply leaves an int at 0 and a string
     * null, so a teacher_id of 0 can't be told apart from a missing key.
     */
    public static class UserBean {
        public int user_id;
        public String token;
        public String user_name;
        public String user_phone;
        public String photo_url;
        public int teacher_id;
        public String teacher_name;
        public String teacher_phone;
    }
}
