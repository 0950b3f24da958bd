package com.oblarex.aishufa.request;

import android.app.Dialog;

import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;

public class ReqFormPageInfo extends BaseRequest<ReqFormPageInfo.Params, ReqFormPageInfo.Data> {

    public ReqFormPageInfo(Params params, BaseResponse<Data> response, Dialog loading) {
        super(params, response, loading);
    }

    public static class Params {
        public String courseId;
        public String sectionId;
        public int user_id;

        public Params(String courseId, String sectionId, int user_id) {
            this.courseId = courseId;
            this.sectionId = sectionId;
            this.user_id = user_id;
        }
    }

    public static class Data extends BaseData {
    }
}
