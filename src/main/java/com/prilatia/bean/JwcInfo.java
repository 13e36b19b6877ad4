/*
 * Groups one account's school record: its GPAs and the list of TermGrade objects. The totals are
 * derived from that list on each call rather than stored. getTotalCredit, getTermCount and
 * getCourseCount all walk termGrades, so that list must be set before any of them is called. Both
 * GPA setters round to two decimal places on the way in.
 */
package com.prilatia.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class JwcInfo implements Serializable {
    private String school_name;
    private int school_id;
    private String user_id;
    private String account;
    private float gpa;
    private float local_gpa;
    private List<TermGrade> termGrades;

    /**
     * Adds each term's credit, which TermGrade has already rounded to two places; the total itself
     * is not rounded again.
     */
    public float getTotalCredit(){
        float credit = 0;
        for(TermGrade termGrade : termGrades){
            credit += termGrade.getTermCredit();
        }
        return credit;
    }

    public int getTermCount(){
        return termGrades.size();
    }

    /**
     * Counts grades across all terms, e.g. terms holding 5 and 6 grades give 11.
     */
    public int getCourseCount(){
        int count = 0;
        for(TermGrade termGrade : termGrades){
            count += termGrade.getJwcGrades().size();
        }
        return count;
    }



    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public int getSchool_id() {
        return school_id;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public float getGpa() {
        return gpa;
    }

    /**
     * Rounds half up at two places, e.g. 3.456f becomes 3.46; new BigDecimal throws on NaN or
     * infinity, and in that case 0 is stored.
     */
    public void setGpa(float gpa) {
        try{
            BigDecimal b = new BigDecimal(gpa);
            this.gpa = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        }catch (Exception e){
            this.gpa = 0;
        }
    }

    public float getLocal_gpa() {
        return local_gpa;
    }

    public void setLocal_gpa(float local_gpa) {
        try{
            BigDecimal b = new BigDecimal(local_gpa);
            this.local_gpa = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        }catch (Exception e){
            this.local_gpa = 0;
        }
    }

    public List<TermGrade> getTermGrades() {
        return termGrades;
    }

    public void setTermGrades(List<TermGrade> termGrades) {
        this.termGrades = termGrades;
    }
}
