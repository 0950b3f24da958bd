package com.oblarex.aishufa.request.core;

/**
 * The writing service's reply: return_code "success", or a code with return_msg to show.
 */
public class BaseData {
    public String return_code;
    public String return_msg;
}
