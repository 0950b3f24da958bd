/*
 * Sends user_id with the old and new password. The reply is read as plain BaseData, so success or
 * failure shows only in return_code and return_msg, and a null result goes to onResponseError.
 */
package com.oblarex.aishufa.request;

import android.app.Dialog;

import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;

public class ReqUserPwd extends BaseRequest<ReqUserPwd.Params, BaseData> {

    public ReqUserPwd(Params params, BaseResponse<BaseData> response, Dialog loading) {
        super(params, response, loading);
    }

    public static class Params {
        public int user_id;
        public String old_pwd;
        public String new_pwd;

        public Params(int user_id, String old_pwd, String new_pwd) {
            this.user_id = user_id;
            this.old_pwd = old_pwd;
            this.new_pwd = new_pwd;
        }
    }
}
