/*
 * Listener of BaseRequest.request(), called on the main thread with the request that finished, so
 * one listener can serve several requests.
 */
package com.oblarex.aishufa.request.core;

public interface BaseResponse<D> {
    void onResponse(BaseRequest<?, ?> request, D data);

    void onResponseError(BaseRequest<?, ?> request);
}
