package com.oblarex.aishufa.request;

import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;

public class ReqDelete1word extends BaseRequest<ReqDelete1word.Params, BaseData> {

    public ReqDelete1word(Params params) {
        super(params);
    }

    public static class Params {
        public int user_id;
        public int wordid;

        public Params(int user_id, int wordid) {
            this.user_id = user_id;
            this.wordid = wordid;
        }
    }
}
