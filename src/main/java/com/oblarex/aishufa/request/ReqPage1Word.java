package com.oblarex.aishufa.request;

import android.app.Dialog;

import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;

import java.util.List;

/**
 * The one-word page of a course section: its word id and the cells this user has written.
 */
public class ReqPage1Word extends BaseRequest<ReqPage1Word.Params, ReqPage1Word.Data> {

    public ReqPage1Word(Params params, BaseResponse<Data> response, Dialog loading) {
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
        public int wordID;
        public List<RecordBean> recordList;

        public static class RecordBean {
            public String hwrScoreID = "";
            public List<List<String>> Base_COORDINATE;
            public float UNIT_X0;
            public float UNIT_X1;
            public float UNIT_Y0;
            public float UNIT_Y1;
            public int FORM_RANGE_ID;
            public int STAR;
        }
    }
}
