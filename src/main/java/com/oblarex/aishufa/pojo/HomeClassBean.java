package com.oblarex.aishufa.pojo;

public class HomeClassBean {
    public String name;
    public String tips;
    public int sum;
    public String img;
}
