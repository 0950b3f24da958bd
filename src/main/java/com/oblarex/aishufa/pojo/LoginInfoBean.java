package com.oblarex.aishufa.pojo;

/**
 * code "200": signed in; otherwise msg says why not.
 */
public class LoginInfoBean {
    public String code;
    public String msg;
    public String auth_token;
    public int user_id;
    public String auth_code;
}
