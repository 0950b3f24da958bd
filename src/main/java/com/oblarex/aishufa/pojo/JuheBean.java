package com.oblarex.aishufa.pojo;

import java.util.List;

/**
 * The recorded courses; title_pic is a path under the image address, type and grade pick the
 * course list's tabs.
 */
public class JuheBean {
    public List<ListBean> list;

    public static class ListBean {
        public CourseBean course;

        public CourseBean getCourse() {
            return course;
        }
    }

    public static class CourseBean {
        public int id;
        public String name;
        public int views;
        public String title_pic;
        public String type;
        public String grade;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getViews() {
            return views;
        }

        public String getTitle_pic() {
            return title_pic;
        }
    }
}
