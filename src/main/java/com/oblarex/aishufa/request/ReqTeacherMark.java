/*
 * Params gathers two ids, a star count, a remark text and an audio File with its length in
 * seconds. The constructor passes them, a BaseData reply callback and a loading dialog to
 * BaseRequest.
 */
package com.oblarex.aishufa.request;

import android.app.Dialog;

import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;

import java.io.File;

/**
 * A teacher's stars, remark and recorded audio (seconds long) for a homework comment.
 */
public class ReqTeacherMark extends BaseRequest<ReqTeacherMark.Params, BaseData> {

    public ReqTeacherMark(Params params, BaseResponse<BaseData> response, Dialog loading) {
        super(params, response, loading);
    }

    public static class Params {
        public int user_id;
        public int comment_id;
        public int stars;
        public String remark;
        public File audio;
        public int seconds;

        /**
         * Each argument is stored as given and none is checked, so a null remark or audio File
         * passes straight through.
         */
        public Params(int user_id, int comment_id, int stars, String remark, File audio, int seconds) {
            this.user_id = user_id;
            this.comment_id = comment_id;
            this.stars = stars;
            this.remark = remark;
            this.audio = audio;
            this.seconds = seconds;
        }
    }
}
