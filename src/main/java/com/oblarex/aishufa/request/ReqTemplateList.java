/*
 * Params names the user, a page number, a page size and a form_name filter. The reply type Data
 * extends BaseData with that page's TemplateBean list and a PageInfo count.
 */
package com.oblarex.aishufa.request;

import android.app.Dialog;

import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;

import java.util.List;

/**
 * The copybook pages, a page at a time, with how many of their cells have a model.
 */
public class ReqTemplateList extends BaseRequest<ReqTemplateList.Params, ReqTemplateList.Data> {

    public ReqTemplateList(Params params, BaseResponse<Data> response, Dialog loading) {
        super(params, response, loading);
    }

    public static class Params {
        public int user_id;
        public int page;
        /**
         * page and page_size together pick which slice of pages comes back; nothing here bounds
         * either value.
         */
        public int page_size;
        public String form_name;

        public Params(int user_id, int page, int page_size, String form_name) {
            this.user_id = user_id;
            this.page = page;
            this.page_size = page_size;
            this.form_name = form_name;
        }
    }

    public static class Data extends BaseData {
        public List<TemplateBean> form_info_list;
        public PageInfo page_info;
    }

    public static class PageInfo {
        public int count;
    }

    public static class TemplateBean {
        public String form_name;
        public String model_not_def;
        /**
         * These two counts split a page's cells into those with a model and those without.
         */
        public int model_not_null_count;
        public int model_is_null_count;
    }
}
