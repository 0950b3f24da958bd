package com.oblarex.aishufa.pojo;

import java.util.List;

public class HomeBean {
    public List<HomeClassBean> list;
}
