package com.oblarex.aishufa.pojo;

public class BindingErrBean {
}
