/*
 * Posts the asking user's id and a phone number, then reads back user_info with the match's id,
 * name and phone. When the reply has no user_info key, Data.user_info stays null, so callers must
 * check it before use.
 */
package com.oblarex.aishufa.request;

import android.app.Dialog;

import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;

/**
 * Looks a user up by phone, e.g. to pick a teacher.
 */
public class ReqUserQuery extends BaseRequest<ReqUserQuery.Params, ReqUserQuery.Data> {

    public ReqUserQuery(Params params, BaseResponse<Data> response, Dialog loading) {
        super(params, response, loading);
    }

    public static class Params {
        public int user_id;
        public String phone;

        public Params(int user_id, String phone) {
            this.user_id = user_id;
            this.phone = phone;
        }
    }

    public static class Data extends BaseData {
        public UserInfo user_info;
    }

    public static class UserInfo {
        public int user_id;
        public String user_name;
        public String user_phone;
    }
}
