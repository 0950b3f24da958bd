package com.oblarex.aishufa.pojo;

public class UserDataBean {
    public User user;

    public static class User {
        public int id;
        public String nick_name;
        public String real_name;
        public String mobile;
        public String logo;
    }
}
