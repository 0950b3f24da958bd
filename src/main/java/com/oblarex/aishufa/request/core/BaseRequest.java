/*
 * Subclasses supply only the P and D type arguments and a class name. One static Gson serves every
 * request, and each send builds a fresh Call, so one instance may be sent more than once.
 */
package com.oblarex.aishufa.request.core;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.oblarex.aishufa.requestNet.Api;
import com.oblarex.aishufa.requestNet.InternalOkHttpClient;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;

/**
 * One call to the writing service: the params go out as JSON (a File as its Base64 content) to
 * Api.SHUFA_DOMAIN + the request's class name, and the reply is read as D.
 * request() answers on the main thread through the BaseResponse (onResponseError when the call or
 * the reading fails) and shows the given dialog meanwhile; requestAsync() blocks and returns D, or
 * null on any failure.
 */
public abstract class BaseRequest<P, D> {

    private static final Gson GSON = new GsonBuilder().registerTypeHierarchyAdapter(File.class, new TypeAdapter<File>() {
        @Override
        public void write(JsonWriter out, File file) throws IOException {
            if (file == null) {
                out.nullValue();
                return;
            }
            // The whole file is read into memory and encoded while the body is built, on the
            // thread that starts the call. Base64 makes the text about four thirds of the file's
            // size.
            try (BufferedSource source = Okio.buffer(Okio.source(file))) {
                out.value(source.readByteString().base64());
            }
        }

        @Override
        public File read(JsonReader in) {
            // No D type may hold a File field, because reading one throws and the result ends as
            // null.
            throw new UnsupportedOperationException();
        }
    }).create();

    private final P params;
    private final BaseResponse<D> response;
    private final Dialog loading;

    public BaseRequest(P params) {
        this(params, null, null);
    }

    public BaseRequest(P params, BaseResponse<D> response, Dialog loading) {
        this.params = params;
        this.response = response;
        this.loading = loading;
    }

    private Call call() {
        // For example, ReqUserLogin posts to SHUFA_DOMAIN + "ReqUserLogin", so renaming a subclass
        // changes its URL.
        Request request = new Request.Builder().url(Api.SHUFA_DOMAIN + getClass().getSimpleName())
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GSON.toJson(params)))
                .build();
        return InternalOkHttpClient.getOkhttpClient().newCall(request);
    }

    private D read(Response reply) throws IOException {
        // Closing the response on every path frees its connection. A non-2xx status gives null
        // without reading the body.
        try (Response r = reply) {
            if (!r.isSuccessful()) return null;
            // D is the direct superclass's second type argument, so a request must extend
            // BaseRequest directly with concrete types. return_code is not checked here, and an
            // empty body parses to null.
            return GSON.fromJson(r.body().string(),
                    ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1]);
        }
    }

    public D requestAsync() {
        try {
            // Blocks the calling thread. Any exception, including Android's refusal of network
            // work on the main thread, ends as null.
            return read(call().execute());
        } catch (Exception e) {
            return null;
        }
    }

    public void request() {
        if (loading != null) loading.show();
        call().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(null);
            }

            @Override
            public void onResponse(Call call, Response reply) {
                // Parsing failures are swallowed so that answer() always runs and the dialog
                // always closes.
                D data = null;
                try {
                    data = read(reply);
                } catch (Exception ignored) {
                }
                answer(data);
            }
        });
    }

    private void answer(D data) {
        // OkHttp answers on its own threads. This posts the outcome to the main thread and closes
        // the dialog before the listener runs.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loading != null) loading.cancel();
            if (response == null) return;
            if (data == null) response.onResponseError(this);
            else response.onResponse(this, data);
        });
    }
}
