/*
 * Sends a phone number and a user id to the writing-service address named after this class. Data
 * adds nothing to BaseData, so the listener learns only return_code and return_msg. Renaming the
 * class or its fields changes the request.
 */
package com.oblarex.aishufa.request;

import android.app.Dialog;

import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;

public class ReqUpdateMobile extends BaseRequest<ReqUpdateMobile.Params, ReqUpdateMobile.Data> {

    public ReqUpdateMobile(Params params, BaseResponse<Data> response, Dialog loading) {
        super(params, response, loading);
    }

    public static class Params {
        public String phone;
        public int user_id;

        public Params(String phone, int user_id) {
            this.phone = phone;
            this.user_id = user_id;
        }
    }

    public static class Data extends BaseData {
    }
}
