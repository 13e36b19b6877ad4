/*
 * Describes one academic term of a user: its year and term code, its GPAs and the JwcGrade entries
 * earned in it. Credit and course counts are computed from jwcGrades when asked, so that list must
 * be set first. JwcInfo sums these per-term figures into its totals. The GPA setters round to two
 * decimal places.
 */
package com.prilatia.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class TermGrade implements Serializable {
    private String objectId;
    private String user_id;
    private String year;
    private String term;
    private float local_gpa;
    private float gpa;
    private List<JwcGrade> jwcGrades;

    /**
     * Sums each grade's actual credit, then rounds half up at two places, e.g. 2.5 + 3 + 1.5 gives
     * 7.0; a NaN or infinite sum makes BigDecimal throw and yields 0.
     */
    public float getTermCredit(){
        float temp = 0;
        for(JwcGrade jwcGrade : jwcGrades){
            temp += jwcGrade.getActual_credit();
        }

        try{
            BigDecimal b = new BigDecimal(temp);
            temp = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        }catch (Exception e){
            temp = 0;
        }

        return temp;
    }

    /**
     * Maps term code "1" to 上 and "2" to 下 and keeps any other code as it is, e.g. year "X" with
     * term "2" gives "X 下"; term must not be null.
     */
    public String getTermName(){
        String yearStr = year;
        String termStr = term;

        if(termStr.equals("1")){
            termStr = "上";
        }else if (termStr.equals("2")){
            termStr = "下";
        }

        return yearStr + " " + termStr;
    }

    public int getTermCourseCount(){
        return jwcGrades.size();
    }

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

    public float getGpa() {
        return gpa;
    }

    public void setGpa(float gpa) {
        try{
            BigDecimal b = new BigDecimal(gpa);
            this.gpa = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        }catch (Exception e){
            this.gpa = 0;
        }
    }

    public List<JwcGrade> getJwcGrades() {
        return jwcGrades;
    }

    public void setJwcGrades(List<JwcGrade> jwcGrades) {
        this.jwcGrades = jwcGrades;
    }
}
