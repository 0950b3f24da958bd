package com.oblarex.aishufa.request;

import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;

public class ReqStrokeClear extends BaseRequest<ReqStrokeClear.Params, BaseData> {

    public ReqStrokeClear(Params params) {
        super(params);
    }

    public static class Params {
        public int user_id;
        public int form_def_id;

        public Params(int user_id, int form_def_id) {
            this.user_id = user_id;
            this.form_def_id = form_def_id;
        }
    }
}
