package com.oblarex.aishufa.pojo;

public class QiniuBean {
    public String uptoken;
}
