/*
 * Posts the five registration values as JSON keyed by these field names. The reply is plain
 * BaseData, so an HTTP 200 with a failing return_code still arrives at onResponse and must be
 * checked there.
 */
package com.oblarex.aishufa.request;

import android.app.Dialog;

import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;

public class ReqUserRegister extends BaseRequest<ReqUserRegister.Params, BaseData> {

    public ReqUserRegister(Params params, BaseResponse<BaseData> response, Dialog loading) {
        super(params, response, loading);
    }

    public static class Params {
        public String user_name;
        public String user_phone;
        public String code;
        public String password;
        public String gk_user_id;

        public Params(String user_name, String user_phone, String code, String password, String gk_user_id) {
            this.user_name = user_name;
            this.user_phone = user_phone;
            this.code = code;
            this.password = password;
            this.gk_user_id = gk_user_id;
        }
    }
}
