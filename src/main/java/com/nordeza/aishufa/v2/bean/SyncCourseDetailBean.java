package com.nordeza.aishufa.v2.bean;

import java.util.List;

/**
 * The lessons of one textbook, each with its words (section). word_img_type tells how the word
 * images are shown; empty for the plain style.
 */
public class SyncCourseDetailBean {

    private List<LessonsBean> lessons;
    private String word_img_type;

    public List<LessonsBean> getLessons() {
        return lessons;
    }

    public String getWord_img_type() {
        return word_img_type;
    }

    public static class LessonsBean {

        private String id;
        private String name;
        private String course_id;
        private List<SectionBean> section;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCourse_id() {
            return course_id;
        }

        public List<SectionBean> getSection() {
            return section;
        }

        /**
         * isUsed "1" marks a word already practised.
         */
        public static class SectionBean {

            private String id;
            private String name;
            private String word_img;
            private String isUsed;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getWord_img() {
                return word_img;
            }

            public String getIsUsed() {
                return isUsed;
            }
        }
    }
}
