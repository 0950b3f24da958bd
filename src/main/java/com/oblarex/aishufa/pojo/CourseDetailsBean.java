package com.oblarex.aishufa.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * A recorded course: its lessons and their sections.
 */
public class CourseDetailsBean implements Serializable {
    public Course course;
    public List<Lesson> lesson;

    public static class Course implements Serializable {
        public int id;
        public String title_pic;
    }

    public static class Lesson implements Serializable {
        public int id;
        public String name;
        public List<Child> child;
    }

    public static class Child implements Serializable {
        public String section_id;
        public String section_name;
        public int resourceType;
        public int has_question;
        public String unitTestAddress;
        public int free;
        public int studyProgress;
        public String commentSubjectKey;
    }
}
