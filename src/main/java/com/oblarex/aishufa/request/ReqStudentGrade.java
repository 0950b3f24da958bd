/*
 * Bundles a user id, a comment id and a star count as Params. It hands them, with a BaseData reply
 * callback and a loading dialog, to BaseRequest.
 */
package com.oblarex.aishufa.request;

import android.app.Dialog;

import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;

public class ReqStudentGrade extends BaseRequest<ReqStudentGrade.Params, BaseData> {

    public ReqStudentGrade(Params params, BaseResponse<BaseData> response, Dialog loading) {
        super(params, response, loading);
    }

    /**
     * All three fields are public ints that the constructor sets as given; nothing checks the
     * range of stars.
     */
    public static class Params {
        public int user_id;
        public int comment_id;
        public int stars;

        public Params(int user_id, int comment_id, int stars) {
            this.user_id = user_id;
            this.comment_id = comment_id;
            this.stars = stars;
        }
    }
}
