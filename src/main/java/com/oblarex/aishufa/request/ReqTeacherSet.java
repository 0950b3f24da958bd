/*
 * Params pairs user_id with teacher_user_id, and the constructor hands them to BaseRequest with a
 * BaseData reply callback and a loading dialog.
 */
package com.oblarex.aishufa.request;

import android.app.Dialog;

import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;

public class ReqTeacherSet extends BaseRequest<ReqTeacherSet.Params, BaseData> {

    public ReqTeacherSet(Params params, BaseResponse<BaseData> response, Dialog loading) {
        super(params, response, loading);
    }

    public static class Params {
        public int user_id;
        public int teacher_user_id;

        public Params(int user_id, int teacher_user_id) {
            this.user_id = user_id;
            this.teacher_user_id = teacher_user_id;
        }
    }
}
