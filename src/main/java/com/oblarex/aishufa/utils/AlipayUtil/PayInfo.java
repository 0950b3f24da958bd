/*
 * Serializable data holder with no logic: a payment type, two result/error strings and a nested
 * PayParams whose string fields carry order, nonce, timestamp and signature values.
 */
package com.oblarex.aishufa.utils.AlipayUtil;

import java.io.Serializable;

public class PayInfo implements Serializable {

    public String onError;
    public String onResult;
    public PayParams payParams;
    public String payType;

    public static class PayParams implements Serializable {

        public String appid;
        public String noncestr;
        public String orderInfo;
        public String packageValue;
        public String partnerid;
        public String prepayid;
        public String sign;
        public String timestamp;
    }
}
