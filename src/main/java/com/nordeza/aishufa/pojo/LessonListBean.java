/*
 * Flattens lessons and their sections into one list of rows. Each row is a mutable bean, and its
 * level tells which fields are in use. Unlike the other beans it has setters, so rows can be built
 * in code as well as read.
 */
package com.nordeza.aishufa.pojo;

/**
 * One row of the course's two-level list: level "1" is a lesson (id, name), level "2" one of its
 * sections (num and the section fields).
 */
public class LessonListBean {

    /**
     * Every field is a String, including id, while CourseDetailsBean holds the lesson id as an
     * int; copying it over needs String.valueOf.
     */
    private String id;
    private String name;
    private String level;
    /**
     * Unset fields stay null, so a level "1" row built with only id and name returns null from num
     * and every section getter.
     */
    private String num;
    /**
     * The fields from here down match CourseDetailsBean.ChildBean one for one, so a section can be
     * copied over field by field.
     */
    private String section_id;
    private String section_name;
    private String resourceType;
    private String has_question;
    private String unitTestAddress;
    private String free;
    private String studyProgress;
    private String commentSubjectKey;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getSection_name() {
        return section_name;
    }

    public void setSection_name(String section_name) {
        this.section_name = section_name;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getHas_question() {
        return has_question;
    }

    public void setHas_question(String has_question) {
        this.has_question = has_question;
    }

    public String getUnitTestAddress() {
        return unitTestAddress;
    }

    public void setUnitTestAddress(String unitTestAddress) {
        this.unitTestAddress = unitTestAddress;
    }

    public String getFree() {
        return free;
    }

    public void setFree(String free) {
        this.free = free;
    }

    public String getStudyProgress() {
        return studyProgress;
    }

    public void setStudyProgress(String studyProgress) {
        this.studyProgress = studyProgress;
    }

    public String getCommentSubjectKey() {
        return commentSubjectKey;
    }

    public void setCommentSubjectKey(String commentSubjectKey) {
        this.commentSubjectKey = commentSubjectKey;
    }
}
