/*
 * Computes term and overall grade-point averages for a JwcInfo in one of three ways, writes the
 * results into the beans, and saves them through JwcDbManager on a new thread. computeGpa1 copies
 * values that were already computed locally. computeGpa2 and computeGpa3 each sum credit times
 * points per course, then divide by the term credit for each term and by the total credit for the
 * whole record. The two differ only in how a numeric score maps to points; text grades in both go
 * through computeGpaWhenNotNum.
 */
package com.prilatia.utils;

import android.text.TextUtils;

import com.prilatia.bean.JwcGrade;
import com.prilatia.bean.JwcInfo;
import com.prilatia.bean.TermGrade;
import com.prilatia.db.JwcDbManager;

import java.util.List;

public class GpaUtile {
	
	/**
	 * 我们的算法*/
	public static void computeGpa1(JwcInfo jwcInfo) {
		// 学分绩点
		float newTotalGpa = jwcInfo.getLocal_gpa();
		// Nothing is recomputed here: each term's local_gpa becomes its gpa.
		List<TermGrade> termGrades = jwcInfo.getTermGrades();
		for (TermGrade termGrade : termGrades) {
			float newTermGpa = termGrade.getLocal_gpa();
			termGrade.setGpa(newTermGpa);
		}
		// 更新bean中的学分绩点
		jwcInfo.setGpa(newTotalGpa);

		updateJwcDB(jwcInfo);
		return;
	}



	/**
	 * 算法1，分数除10
	 */
	public static void computeGpa2(JwcInfo jwcInfo) {
		List<TermGrade> termGrades = jwcInfo.getTermGrades();
		float totalCreditAndGpa = 0;
		float newTotalGpa = 0;
		// 学分绩点 = sum之和（每科平均分数*每科学分）/总学分
		for (TermGrade termGrade : termGrades) {
			float termCreditAndGpa = 0;
			List<JwcGrade> jwcGrades = termGrade.getJwcGrades();
			for (JwcGrade jwcGrade : jwcGrades) {
				float credit = jwcGrade.getActual_credit();
				float gpa = 0;
				String grade = jwcGrade.getGrade();
				if (StringUtil.isNumeric(grade)) {
					// The score is parsed as a float and then truncated, so "89.9" becomes 89.
					int intGrade = (int) Float.parseFloat(grade);
					// Integer division gives the tens digit: 95 gives 9 and 4 points, 100 gives 10
					// and 4 points. Scores below 50 or from 110 up reach the default branch and
					// keep 0.
					int n = intGrade / 10;
					switch (n) {
					case 10:
					case 9:
						gpa = 4;
						break;
					case 8:
						gpa = 3;
						break;
					case 7:
						gpa = 2;
						break;
					case 6:
						gpa = 1;
						break;
					case 5:
						gpa = 0;
						break;
					default:
						break;
					}
				} else {
					gpa = computeGpaWhenNotNum(grade);
				}
				// For example, 3 credits at a score of 85 add 3 * 3 = 9.
				termCreditAndGpa += (credit * gpa);
			}
			// The divisor is the term's stored credit, not the sum of the credits seen in the
			// loop; a value of 0 gives Infinity or NaN, since float division does not throw.
			float newTermGpa = termCreditAndGpa / termGrade.getTermCredit();
			termGrade.setGpa(newTermGpa);
			totalCreditAndGpa += termCreditAndGpa;
		}

		newTotalGpa = totalCreditAndGpa / jwcInfo.getTotalCredit();
		// 更新bean中的学分绩点
		jwcInfo.setGpa(newTotalGpa);
		updateJwcDB(jwcInfo);
		return;
	}

	/**
	 * 算法2，复杂型与标准化的算法
	 */
	public static void computeGpa3(JwcInfo jwcInfo) {
		List<TermGrade> termGrades = jwcInfo.getTermGrades();
		float totalCreditAndGpa = 0;
		float newTotalGpa = 0;
		// 学分绩点 = sum之和（每科平均分数*每科学分）/总学分
		for (TermGrade termGrade : termGrades) {
			float termCreditAndGpa = 0;
			List<JwcGrade> jwcGrades = termGrade.getJwcGrades();
			for (JwcGrade jwcGrade : jwcGrades) {
				float credit = jwcGrade.getActual_credit();
				float gpa = 0;
				String grade = jwcGrade.getGrade();
				if (StringUtil.isNumeric(grade)) {
					int intGrade = (int) Float.parseFloat(grade);
					// Band examples: 86 gives 3.7, 80 gives 3.0, and anything under 60 stays 0.
					if (intGrade >= 90) {
						gpa = 4;
					} else if (intGrade >= 85) {
						gpa = 3.7f;
					} else if (intGrade >= 82) {
						gpa = 3.3f;
					} else if (intGrade >= 78) {
						gpa = 3f;
					} else if (intGrade >= 75) {
						gpa = 2.7f;
					} else if (intGrade >= 72) {
						gpa = 2.3f;
					} else if (intGrade >= 68) {
						gpa = 2;
					} else if (intGrade >= 64) {
						gpa = 1.5f;
					} else if (intGrade >= 60) {
						gpa = 1;
					}
				} else {
					gpa = computeGpaWhenNotNum(grade);
				}
				termCreditAndGpa += (credit * gpa);
			}
			float newTermGpa = termCreditAndGpa / termGrade.getTermCredit();
			termGrade.setGpa(newTermGpa);

			totalCreditAndGpa += termCreditAndGpa;
		}
		newTotalGpa = totalCreditAndGpa / jwcInfo.getTotalCredit();

		// 更新bean中的学分绩点
		jwcInfo.setGpa(newTotalGpa);
		updateJwcDB(jwcInfo);
		return;
	}

	private static float computeGpaWhenNotNum(String grade) {
		float gpa = 0;
		// Null or empty text gives 0, and any text not matched below also gives 0.
		if (TextUtils.isEmpty(grade)) {
			return gpa;
		}

		// Chinese grade words and the letters A to D map to 4, 3, 2 and 1.
		if (grade.equals("优秀") || grade.equals("A")) {
			gpa = 4;
		} else if (grade.equals("良好") || grade.equals("B")) {
			gpa = 3;
		} else if (grade.equals("中等") || grade.equals("C")) {
			gpa = 2;
		} else if (grade.equals("合格") || grade.equals("D") || grade.equals("及格")) {
			gpa = 1;
		}
		return gpa;
	}

	private static void updateJwcDB(final JwcInfo jwcInfo) {
		// The beans are already updated when this runs; the method returns before the database
		// write finishes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JwcDbManager.getInstance().updateGpa(jwcInfo);
			}
		}).start();
	}

	/**
	 * 判断GPA的值是否等于0；
	 */
	public static boolean equalsZero(float f) {
		// Values within 0.001 of zero count as zero, so 0.0005 is true and 0.002 is false.
		final double EPS = 0.001;
		if (Math.abs(f - 0f) < EPS) {
			return true;
		} else {
			return false;
		}
	}

}
