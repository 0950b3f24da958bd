package com.oblarex.aishufa.pojo;

import java.util.List;

/**
 * isUpdate 1: updateData describes a newer build; isAll "1" or isForce 1 force it.
 */
public class AppNewVersionBean {
    public int isUpdate;
    public AndroidBean updateData;

    public static class AndroidBean {
        public String isAll;
        public List<String> forceVersions;
        public int isForce;
        public String versionName;
        public String packageSize;
        public String packageUpdatedTime;
        public String message;
        public String downloadUrl;
    }
}
