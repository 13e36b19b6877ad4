/*
 * Carries one row of the examlist table between the database and callers. ExamListDbManager.getAll
 * and getInfoByExamId build it field by field from cursor columns of the same names.
 * updateExamlist writes those columns straight from server JSON without passing through this
 * class. So a new field needs a column, a cursor read in both readers and a slot in the update
 * statement.
 */
package com.prilatia.bean;

import java.io.Serializable;

/**
 * 其他考试信息类
 */
public class ExamListInfo implements Serializable{

    /**
     * Identifies the exam: updateExamlist refuses a record whose objectId is empty, and delete and
     * getInfoByExamId match rows by it.
     */
    private String objectId;

    /**
     * 简拼
     */
    private String abbreviation;

    /**
     * 名称
     */
    private String name;

    /**
     * 考试时间
     */
    private String exam_time;

    /**
     * 成绩提供时间
     */
    private String state;

    /**
     * LOGO图片地址
     */
    private String logo_url;

    /**
     * 排序
     */
    private int sort;

    /**
     * 预存标志
     */
    private int prestore_flag;

    /**
     * 规则
     */
    private String config;

    /**
     * 上次考试搜索时间
     */
    private long search_time;

    /**
     * 考试状态
     */
    private int status;

    /**
     * 是否需要验证码验证
     */
    private int is_verifycode;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExam_time() {
        return exam_time;
    }

    public void setExam_time(String exam_time) {
        this.exam_time = exam_time;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    /**
     * getAll returns rows in descending order of this value, so the largest sort comes first.
     */
    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getPrestore_flag() {
        return prestore_flag;
    }

    public void setPrestore_flag(int prestore_flag) {
        this.prestore_flag = prestore_flag;
    }

    /**
     * Holds the text of a JSON array, since updateExamlist stores config.toString(); callers get a
     * string back, not parsed rules.
     */
    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    /**
     * Read from the search_time integer column with getLong.
     */
    public long getSearch_time() {
        return search_time;
    }

    /**
     * updateExamlist fills this column from the JSON search_time through JsonUtile.getLongValue.
     */
    public void setSearch_time(long search_time) {
        this.search_time = search_time;
    }

    /**
     * getAll leaves out any row whose status is 0.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * getAll and getInfoByExamId both copy this column in.
     */
    public int getIs_verifycode() {
        return is_verifycode;
    }

    public void setIs_verifycode(int is_verifycode) {
        this.is_verifycode = is_verifycode;
    }
}
