/*
 * Carries an exam record as plain data, with one getter and one setter per field and no checks or
 * conversions. grade_detail and prestore_info are held by reference. The object can be serialized
 * only when both maps and everything in them are serializable; otherwise writing it throws
 * NotSerializableException.
 */
package com.prilatia.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * One queried or pre-stored exam result, a row of the otherexam table. grade_detail holds the
 * result's fields, prestore_info the form values kept for a later query; both are stored as
 * serialized blobs.
 */
public class OtherExamInfo implements Serializable {
    private String objectId;
    private String user_id;
    private String exam_id;
    private String exam_name;
    private String name;
    private String id_number;
    /**
     * grade is kept as text beside grade_detail, and nothing here keeps the two in step.
     */
    private String grade;
    private Map<String, Object> grade_detail;
    private Map<String, Object> prestore_info;
    /**
     * status is a bare int with no constants or range checks here, so any value is accepted; it is
     * 0 until set.
     */
    private int status;
    /**
     * createAt is a bare long stored as given and is 0 until set; nothing here converts it.
     */
    private long createAt;
    private String abbreviation;
    private String logo_url;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getExam_id() {
        return exam_id;
    }

    public void setExam_id(String exam_id) {
        this.exam_id = exam_id;
    }

    public String getExam_name() {
        return exam_name;
    }

    public void setExam_name(String exam_name) {
        this.exam_name = exam_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId_number() {
        return id_number;
    }

    public void setId_number(String id_number) {
        this.id_number = id_number;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    /**
     * Returns the stored map itself, so a caller's edits reach this record; getPrestore_info works
     * the same way.
     */
    public Map<String, Object> getGrade_detail() {
        return grade_detail;
    }

    /**
     * Keeps the given map, not a copy, so later changes the caller makes to it show up here.
     */
    public void setGrade_detail(Map<String, Object> grade_detail) {
        this.grade_detail = grade_detail;
    }

    public Map<String, Object> getPrestore_info() {
        return prestore_info;
    }

    public void setPrestore_info(Map<String, Object> prestore_info) {
        this.prestore_info = prestore_info;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }
}
