package com.oblarex.aishufa.request;

import android.app.Dialog;

import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;

/**
 * Asks whether the pen with this address may be used.
 */
public class ReqMacCheck extends BaseRequest<ReqMacCheck.Params, BaseData> {

    public ReqMacCheck(Params params, BaseResponse<BaseData> response, Dialog loading) {
        super(params, response, loading);
    }

    public static class Params {
        public int user_id;
        public String mac;

        public Params(int user_id, String mac) {
            this.user_id = user_id;
            this.mac = mac;
        }
    }
}
