package com.oblarex.aishufa.pojo;

/**
 * code "200": resource holds the section's videos; otherwise msg says why not.
 */
public class CourseVideoBean {
    public String code;
    public String msg;
    public VideoPlayBean.ResourceBean resource;
}
