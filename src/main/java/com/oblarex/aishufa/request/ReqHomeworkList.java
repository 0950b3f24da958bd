package com.oblarex.aishufa.request;

import android.app.Dialog;

import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Homework comments, a page at a time: type 0 the user's own, 1 those the user marks as teacher.
 */
public class ReqHomeworkList extends BaseRequest<ReqHomeworkList.Params, ReqHomeworkList.Data> {

    public ReqHomeworkList(Params params, BaseResponse<Data> response, Dialog loading) {
        super(params, response, loading);
    }

    public static class Params {
        public int user_id;
        public int type;
        public String status;
        public int page;
        public int page_size;

        public Params(int user_id, int type, String status, int page, int page_size) {
            this.user_id = user_id;
            this.type = type;
            this.status = status;
            this.page = page;
            this.page_size = page_size;
        }
    }

    public static class Data extends BaseData {
        public List<HomeworkBean> form_comment_list;
        public PageInfo page_info;
    }

    public static class PageInfo {
        public int count;
    }

    public static class HomeworkBean implements Serializable {
        public int comment_id;
        public String unit_nick;
        public int form_base_id;
        public String form_name;
        public String form_pdf_img_path;
    }
}
