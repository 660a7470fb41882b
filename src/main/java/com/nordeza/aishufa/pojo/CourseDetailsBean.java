/*
 * Holds one course with its lessons and, inside each lesson, its sections. Every nested class is
 * Serializable too, so the whole tree can travel in an Intent.
 */
package com.nordeza.aishufa.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * A video course and its lessons, each with its sections (child). Serializable, since it is passed
 * to the player screen as an extra.
 */
public class CourseDetailsBean implements Serializable {

    /**
     * Carries only the course id and its title picture.
     */
    private CourseBean course;
    private List<LessonBean> lesson;

    public CourseBean getCourse() {
        return course;
    }

    public List<LessonBean> getLesson() {
        return lesson;
    }

    /**
     * Any field added to these classes must itself be serializable, or writing the extra fails.
     */
    public static class CourseBean implements Serializable {

        private int id;
        private String title_pic;

        public int getId() {
            return id;
        }

        public String getTitle_pic() {
            return title_pic;
        }
    }

    public static class LessonBean implements Serializable {

        /**
         * The lesson id is an int here but a String in LessonListBean.
         */
        private int id;
        private String name;
        private List<ChildBean> child;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<ChildBean> getChild() {
            return child;
        }
    }

    /**
     * One section. Its fields match LessonListBean's section fields by name, and all of them are
     * text, so flags such as free or has_question must be compared as strings.
     */
    public static class ChildBean implements Serializable {

        private String section_id;
        private String section_name;
        private String resourceType;
        private String has_question;
        private String unitTestAddress;
        private String free;
        private String studyProgress;
        private String commentSubjectKey;

        public String getSection_id() {
            return section_id;
        }

        public String getSection_name() {
            return section_name;
        }

        public String getResourceType() {
            return resourceType;
        }

        public String getHas_question() {
            return has_question;
        }

        public String getUnitTestAddress() {
            return unitTestAddress;
        }

        public String getFree() {
            return free;
        }

        public String getStudyProgress() {
            return studyProgress;
        }

        public String getCommentSubjectKey() {
            return commentSubjectKey;
        }
    }
}
