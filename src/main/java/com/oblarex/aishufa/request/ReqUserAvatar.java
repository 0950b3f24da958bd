/*
 * Uploads an avatar. The photo is sent as the Base64 text of the whole file, read into memory on
 * the thread that starts the call, and the reply's photo_img is the only field Data adds to
 * BaseData.
 */
package com.oblarex.aishufa.request;

import android.app.Dialog;

import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;

import java.io.File;

public class ReqUserAvatar extends BaseRequest<ReqUserAvatar.Params, ReqUserAvatar.Data> {

    public ReqUserAvatar(Params params, BaseResponse<Data> response, Dialog loading) {
        super(params, response, loading);
    }

    public static class Params {
        public int user_id;
        public File photo;

        public Params(int user_id, File photo) {
            this.user_id = user_id;
            this.photo = photo;
        }
    }

    public static class Data extends BaseData {
        public String photo_img;
    }
}
