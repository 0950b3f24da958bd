/*
 * Posts user_id and form_range_id as JSON to the writing service's ReqTemplateSet address. With no
 * listener or dialog, request() only fires the call, and requestAsync() returns the plain BaseData
 * reply or null.
 */
package com.oblarex.aishufa.request;

import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;

/**
 * Makes this user's strokes in the range its model.
 */
public class ReqTemplateSet extends BaseRequest<ReqTemplateSet.Params, BaseData> {

    public ReqTemplateSet(Params params) {
        super(params);
    }

    public static class Params {
        public int user_id;
        public int form_range_id;

        public Params(int user_id, int form_range_id) {
            this.user_id = user_id;
            this.form_range_id = form_range_id;
        }
    }
}
