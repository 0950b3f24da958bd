package com.oblarex.aishufa.request;

import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;

import java.util.List;

/**
 * Uploads strokes, each under its hwrScoreID (userId_formDefId_formRangeId[_wordId]_millis) as
 * "x,y,force" dots.
 */
public class ReqStrokeUpload extends BaseRequest<ReqStrokeUpload.Params, BaseData> {

    public ReqStrokeUpload(Params params) {
        super(params);
    }

    public static class Params {
        public int user_id;
        public List<HwrlistBean> hwrlist;

        public Params(int user_id, List<HwrlistBean> hwrlist) {
            this.user_id = user_id;
            this.hwrlist = hwrlist;
        }
    }

    public static class HwrlistBean {
        public String hwrScoreID;
        public List<String> dots;

        public HwrlistBean(String hwrScoreID, List<String> dots) {
            this.hwrScoreID = hwrScoreID;
            this.dots = dots;
        }
    }
}
