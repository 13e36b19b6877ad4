/*
 * Plain holder for one course score entry, with every value kept as a String. It has an empty
 * constructor, a constructor that fills all fields, and a getter and setter for each field. The
 * fields have package access, so code in com.prilatia.db can also read and write them directly.
 */
package com.prilatia.db;

public class SchoolScoreItem {
	String master ;//": "主修",
	String maseteryear ;//": "主修年份",
	String courseName ;//": "课程名称",
	String credit ;//": "学分",
	String averagescore ;//": "平时成绩",
	String testscore ;//": "实验成绩",
	String endscore ;//": "期末成绩",
	String title;
	String period;
	
	public SchoolScoreItem(){
		
	}

	/**
	 * Takes the nine strings in field declaration order. Because they all share one type, swapping
	 * two arguments still compiles, so callers must keep this order.
	 */
	public SchoolScoreItem(String master, String maseteryear,
			String courseName, String credit, String averagescore,
			String testscore, String endscore,String title,String period) {
		this.master = master;
		this.maseteryear = maseteryear;
		this.courseName = courseName;
		this.credit = credit;
		this.averagescore = averagescore;
		this.testscore = testscore;
		this.endscore = endscore;
		this.title = title;
		this.period = period;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getMaster() {
		return master;
	}

	public void setMaster(String master) {
		this.master = master;
	}

	public String getMaseteryear() {
		return maseteryear;
	}

	public void setMaseteryear(String maseteryear) {
		this.maseteryear = maseteryear;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String getAveragescore() {
		return averagescore;
	}

	public void setAveragescore(String averagescore) {
		this.averagescore = averagescore;
	}

	public String getTestscore() {
		return testscore;
	}

	public void setTestscore(String testscore) {
		this.testscore = testscore;
	}

	public String getEndscore() {
		return endscore;
	}

	public void setEndscore(String endscore) {
		this.endscore = endscore;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
}
