/*
 * Groups VersionBean, which holds one client version string.
 */
package com.oblarex.aishufa.request;

public class ReqSysVersion {

    public static class VersionBean {
        public String client_version;
    }
}
