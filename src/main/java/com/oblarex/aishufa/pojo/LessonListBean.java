package com.oblarex.aishufa.pojo;

/**
 * One row of a course's lesson list: level "1" a lesson, "2" one of its sections.
 */
public class LessonListBean {
    public String id;
    public String name;
    public String level;
    public String num;
    public String section_name;
    public String section_id;
    public int resourceType;
    public int has_question;
    public String unitTestAddress;
    public int free;
    public int studyProgress;
    public String commentSubjectKey;
}
