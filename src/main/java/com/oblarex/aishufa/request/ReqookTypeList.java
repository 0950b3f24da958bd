/*
 * Posts a user_id and reads back a list of ShufaType. The address is the class name as spelled, so
 * renaming the class changes the URL, and list stays null when the reply has no list key.
 */
package com.oblarex.aishufa.request;

import android.app.Dialog;

import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;
import com.oblarex.aishufa.v2.bean.ShufaType;

import java.util.List;

/**
 * The book types practice records are kept under.
 */
public class ReqookTypeList extends BaseRequest<ReqookTypeList.Params, ReqookTypeList.Data> {

    public ReqookTypeList(Params params, BaseResponse<Data> response, Dialog loading) {
        super(params, response, loading);
    }

    public static class Params {
        public int user_id;

        public Params(int user_id) {
            this.user_id = user_id;
        }
    }

    public static class Data extends BaseData {
        public List<ShufaType> list;
    }
}
