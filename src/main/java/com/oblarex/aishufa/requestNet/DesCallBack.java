/*
 * Receives Destiny's results: success for each stream value, failed for its error.
 */
package com.oblarex.aishufa.requestNet;

public interface DesCallBack<T> {
    void success(T any);

    void failed(Throwable e);
}
