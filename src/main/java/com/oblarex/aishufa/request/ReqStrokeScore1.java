package com.oblarex.aishufa.request;

import android.app.Dialog;

import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Scores the strokes uploaded under an hwrScoreID against the word's model at a level (1-3).
 */
public class ReqStrokeScore1 extends BaseRequest<ReqStrokeScore1.Params, ReqStrokeScore1.Data> {

    public ReqStrokeScore1(Params params) {
        super(params);
    }

    public ReqStrokeScore1(Params params, BaseResponse<Data> response, Dialog loading) {
        super(params, response, loading);
    }

    public static class Params {
        public int level;
        public int user_id;
        public String hwrScoreID;

        public Params(int level, int user_id, String hwrScoreID) {
            this.level = level;
            this.user_id = user_id;
            this.hwrScoreID = hwrScoreID;
        }
    }

    public static class Data extends BaseData {
        public int level;
        public int count_fraction;
        public int star;
        public int min_fraction;
        public int min_fraction_number;
        public String coordinate;
        public List<List<String>> coordinate_list = new ArrayList<>();
        public List<List<String>> model_coordinate_list = new ArrayList<>();
        public Msg zm_msg;
        public Msg bs_msg;
        public Msg bh_msg;
        public Msg zx_msg;
        public String tts;
    }

    public static class Msg {
        public String message;

        public String getMessage() {
            return message;
        }
    }
}
