package com.oblarex.aishufa.request;

import android.app.Dialog;

import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;

/**
 * The user's days written on, words written, and words written today.
 */
public class ReqHwrReport extends BaseRequest<ReqHwrReport.Params, ReqHwrReport.Data> {

    public ReqHwrReport(Params params, BaseResponse<Data> response, Dialog loading) {
        super(params, response, loading);
    }

    public static class Params {
        public int user_id;

        public Params(int user_id) {
            this.user_id = user_id;
        }
    }

    public static class Data extends BaseData {
        public int totalDayNum;
        public int totalWordNum;
        public int todayWordNum;
    }
}
