package com.oblarex.aishufa.request;

import android.app.Dialog;

import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;

public class ReqHomeworkInfo extends BaseRequest<ReqHomeworkInfo.Params, ReqHomeworkInfo.Data> {

    public ReqHomeworkInfo(Params params, BaseResponse<Data> response, Dialog loading) {
        super(params, response, loading);
    }

    public static class Params {
        public int user_id;
        public int comment_id;

        public Params(int user_id, int comment_id) {
            this.user_id = user_id;
            this.comment_id = comment_id;
        }
    }

    public static class Data extends BaseData {
        public CommentInfo form_comment_info;
        public ReqPageInfo.PageInfo form_page_info;
        public ReqPageInfo.UnitInfo form_def_info;
    }

    /**
     * status "1" written, "2" sent to the teacher, "3" marked, "4" graded by the student.
     */
    public static class CommentInfo {
        public int comment_id;
        public String status;
        public String user_phone;
        public int comment_fraction;
        public float score_fraction;
        public String comment_audio;
    }
}
