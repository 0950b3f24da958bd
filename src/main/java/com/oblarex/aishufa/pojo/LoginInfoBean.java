package com.oblarex.aishufa.pojo;

/**
 * code "200": signed in.
 */
public class LoginInfoBean {
    public String code;
    public String auth_token;
    public int user_id;
    public String auth_code;
}
