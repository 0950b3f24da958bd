package com.oblarex.aishufa.pojo;

import java.util.List;

/**
 * A word's (or lesson's) videos and, for a word, its stroke-order data. qiniuVideo is null when
 * there is no video.
 */
public class VideoPlayBean {
    public ResourceBean resource;
    public BishunDataBean bishunData;

    public ResourceBean getResource() {
        return resource;
    }

    public static class ResourceBean {
        public List<QiniuVideoBean> qiniuVideo;

        public List<QiniuVideoBean> getQiniuVideo() {
            return qiniuVideo;
        }

        public static class QiniuVideoBean {
            public String src;

            public String getSrc() {
                return src;
            }
        }
    }

    public static class BishunDataBean {
        public Data data;

        public static class Data {
            public List<String> pinyin;
            public String structure;
            public int bihua;
        }
    }
}
