package com.oblarex.aishufa.request;

import android.app.Dialog;

import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;

public class ReqPageType extends BaseRequest<ReqPageType.Params, ReqPageType.Data> {

    public ReqPageType(Params params, BaseResponse<Data> response, Dialog loading) {
        super(params, response, loading);
    }

    public static class Params {
        public String sonp;
        public int user_id;

        public Params(String sonp, int user_id) {
            this.sonp = sonp;
            this.user_id = user_id;
        }
    }

    public static class Data extends BaseData {
        public int bookType;
    }
}
