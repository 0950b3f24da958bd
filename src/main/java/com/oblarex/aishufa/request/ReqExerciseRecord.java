package com.oblarex.aishufa.request;

import android.app.Dialog;

import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;
import com.oblarex.aishufa.v2.bean.ShufaRecordBean;

import java.util.List;

/**
 * The user's written words of a book type, grouped by day, newest first, pagesize days a page.
 */
public class ReqExerciseRecord extends BaseRequest<ReqExerciseRecord.Params, ReqExerciseRecord.Data> {

    public ReqExerciseRecord(Params params, BaseResponse<Data> response, Dialog loading) {
        super(params, response, loading);
    }

    public static class Params {
        public int user_id;
        public int bookType;
        public int page;
        public int pagesize;

        public Params(int user_id, int bookType, int page, int pagesize) {
            this.user_id = user_id;
            this.bookType = bookType;
            this.page = page;
            this.pagesize = pagesize;
        }
    }

    public static class Data extends BaseData {
        public List<ShufaRecordBean> list;
    }
}
