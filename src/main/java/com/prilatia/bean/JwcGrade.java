/*
 * Carries a grade record as plain data: each field has one getter and one setter, and neither
 * checks, converts nor copies what it is given. Because the class is Serializable, writing an
 * object works only when the map in other and each value in it are serializable too; otherwise the
 * write throws NotSerializableException.
 */
package com.prilatia.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * One course grade of the academic office, a row of the Grade table; other holds the extra
 * fields the school gives, stored as a serialized blob.
 */
public class JwcGrade implements Serializable {
    private String objectId;
    private String user_id;
    private String year;
    private String term;
    private String name;
    /**
     * grade, makeup_grade and rebuild_grade are all kept as text, so nothing here parses, compares
     * or chooses between them.
     */
    private String grade;
    private String makeup_grade;
    private String rebuild_grade;
    /**
     * credit and actual_credit are 0 until set, and a caller cannot tell that default apart from a
     * zero that was set.
     */
    private float credit;
    private float actual_credit;
    private Map<String, Object> other;
    private long updatedAt;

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

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getMakeup_grade() {
        return makeup_grade;
    }

    public void setMakeup_grade(String makeup_grade) {
        this.makeup_grade = makeup_grade;
    }

    public String getRebuild_grade() {
        return rebuild_grade;
    }

    public void setRebuild_grade(String rebuild_grade) {
        this.rebuild_grade = rebuild_grade;
    }

    public float getCredit() {
        return credit;
    }

    public void setCredit(float credit) {
        this.credit = credit;
    }

    public float getActual_credit() {
        return actual_credit;
    }

    public void setActual_credit(float actual_credit) {
        this.actual_credit = actual_credit;
    }

    /**
     * Returns the stored map itself, so a caller that changes it also changes this grade.
     */
    public Map<String, Object> getOther() {
        return other;
    }

    /**
     * Keeps the caller's map, not a copy; a null map is kept as null.
     */
    public void setOther(Map<String, Object> other) {
        this.other = other;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
