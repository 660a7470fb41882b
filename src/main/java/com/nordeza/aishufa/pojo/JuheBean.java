/*
 * Groups three parts, read through getters: special for the heading, list for the course entries,
 * and scopeList for groups of choice strings.
 */
package com.nordeza.aishufa.pojo;

import java.util.List;

/**
 * A course series: its description, its courses and the grade choices to filter them by.
 */
public class JuheBean {

    private SpecialBean special;
    private List<ListBean> list;
    private List<ScopeListBean> scopeList;

    public SpecialBean getSpecial() {
        return special;
    }

    public List<ListBean> getList() {
        return list;
    }

    public List<ScopeListBean> getScopeList() {
        return scopeList;
    }

    public static class SpecialBean {

        private String title;
        private String img_show;
        private String description;

        public String getTitle() {
            return title;
        }

        public String getImg_show() {
            return img_show;
        }

        public String getDescription() {
            return description;
        }
    }

    public static class ScopeListBean {

        /**
         * One group of choice strings; scopeList holds several such groups.
         */
        private List<String> list;

        public List<String> getList() {
            return list;
        }
    }

    public static class ListBean {

        /**
         * Each entry wraps its course one level down, so a course name is
         * getList().get(i).getCourse().getName().
         */
        private CourseBean course;

        public CourseBean getCourse() {
            return course;
        }

        public static class CourseBean {

            private int id;
            private String name;
            /**
             * The view count is text, not a number, so parse it before doing any arithmetic with
             * it.
             */
            private String views;
            private String title_pic;
            /**
             * The grade comes as an object that holds only its int id.
             */
            private GradeBean grade;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getViews() {
                return views;
            }

            public String getTitle_pic() {
                return title_pic;
            }

            public GradeBean getGrade() {
                return grade;
            }

            public static class GradeBean {

                private int id;

                public int getId() {
                    return id;
                }
            }
        }
    }
}
