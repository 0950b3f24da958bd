package com.oblarex.aishufa.pojo;

/**
 * The passport/content service's envelope: status 200 carries data; 503 means the session ended.
 */
public class BaseJson<T> {
    public int status;
    public int code;
    public String msg;
    public T data;
}
