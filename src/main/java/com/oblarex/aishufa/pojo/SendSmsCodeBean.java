package com.oblarex.aishufa.pojo;

public class SendSmsCodeBean {
    public Result result;

    public static class Result {
        public String msg;
    }
}
