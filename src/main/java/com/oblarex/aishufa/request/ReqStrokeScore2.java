package com.oblarex.aishufa.request;

import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;

import java.util.List;

/**
 * Scores again, at a new level, every written range of the unit that holds the given range.
 */
public class ReqStrokeScore2 extends BaseRequest<ReqStrokeScore2.Params, ReqStrokeScore2.Data> {

    public ReqStrokeScore2(Params params) {
        super(params);
    }

    public static class Params {
        public int level;
        public int user_id;
        public int form_range_id;

        public Params(int level, int user_id, int form_range_id) {
            this.level = level;
            this.user_id = user_id;
            this.form_range_id = form_range_id;
        }
    }

    public static class Data extends BaseData {
        public List<RangeInfo> form_range_info_list;
    }

    public static class RangeInfo {
        public int form_range_id;
        public int level;
        public int star;
        public int count_fraction;
        public int min_fraction;
        public int min_fraction_number;
    }
}
