/*
 * Checks GpaUtile's methods on hand-built grade data. computeGpa2 maps scores and words onto a
 * 4-point scale, computeGpa3 maps them onto finer bands, and computeGpa1 puts back the GPAs the
 * school supplied. The builders make terms of courses with a fixed 3-credit load and a given
 * earned credit, and the asserts show that earned credit is the weight. Each test first saves a
 * fresh user.
 */
package com.prilatia;

import com.avos.avoscloud.AVUser;
import com.prilatia.bean.JwcGrade;
import com.prilatia.bean.JwcInfo;
import com.prilatia.bean.TermGrade;
import com.prilatia.utils.GpaUtile;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** GpaUtile's three methods: score bands, letter and word grades, weighting by earned credit. */
public class GpaRulesTest extends AppTestCase {
	/**
	 * Static, so each test's user gets a new name: 13820000190, then 13820000191, and so on.
	 */
	private static int users;

	@Before
	public void signedIn() {
		// The methods store their result for the current user.
		AVUser user = new AVUser();
		user.setUsername("1382000019" + users++);
		user.setPassword("abc12345");
		user.saveInBackground();
	}

	/** One term per grade, each course worth one earned credit, so a term's GPA is the grade's points. */
	private JwcInfo oneCoursePerTerm(String... grades) {
		JwcInfo info = new JwcInfo();
		info.setTermGrades(new ArrayList<TermGrade>());
		for (String grade : grades) {
			info.getTermGrades().add(term(course(grade, 1)));
		}
		return info;
	}

	private TermGrade term(JwcGrade... courses) {
		TermGrade term = new TermGrade();
		term.setJwcGrades(new ArrayList<JwcGrade>());
		for (JwcGrade course : courses) {
			term.getJwcGrades().add(course);
		}
		return term;
	}

	private JwcGrade course(String grade, float earnedCredit) {
		JwcGrade course = new JwcGrade();
		course.setGrade(grade);
		course.setCredit(3);
		// The GPA is weighted by this earned credit, not by the fixed credit of 3 set above.
		course.setActual_credit(earnedCredit);
		return course;
	}

	private void assertTermGpas(JwcInfo info, float... expected) {
		List<TermGrade> terms = info.getTermGrades();
		for (int i = 0; i < expected.length; i++) {
			// Only each term's first course is checked. Its grade text is the failure message, and
			// the delta of 0.001 absorbs float rounding of values such as 3.7.
			assertEquals(terms.get(i).getJwcGrades().get(0).getGrade(), expected[i], terms.get(i).getGpa(), 0.001);
		}
	}

	@Test
	public void standardMethodMapsTenPointBandsAndWordsAndLetters() {
		JwcInfo info = oneCoursePerTerm("100", "90", "89.9", "80", "79", "70", "69", "60", "59.9", "0",
				"优秀", "A", "良好", "B", "中等", "C", "合格", "D", "及格", "不及格", "E", "");
		GpaUtile.computeGpa2(info);
		assertTermGpas(info, 4, 4, 3, 3, 2, 2, 1, 1, 0, 0, 4, 4, 3, 3, 2, 2, 1, 1, 1, 0, 0, 0);
		// Every course earns one credit, so the overall GPA is the mean of the 22 term values. The
		// scores give 20 points and the words give 21, so the result is 41 / 22 ≈ 1.86.
		assertEquals(41f / 22, info.getGpa(), 0.005);
	}

	@Test
	public void pekingMethodMapsItsFinerBands() {
		JwcInfo info = oneCoursePerTerm("90", "89.9", "85", "84", "82", "81", "78", "77", "75", "74", "72", "71", "68", "67",
				"64", "63", "60", "59", "良好");
		GpaUtile.computeGpa3(info);
		// Bands shown here: 90 gives 4, 85 to 89.9 gives 3.7, then 3.3, 3, 2.7, 2.3, 2, 1.5 and 1
		// in steps down to 60, and below 60 gives 0. A word such as 良好 still gives 3.
		assertTermGpas(info, 4, 3.7f, 3.7f, 3.3f, 3.3f, 3, 3, 2.7f, 2.7f, 2.3f, 2.3f, 2, 2, 1.5f, 1.5f, 1, 1, 0, 3);
	}

	@Test
	public void gpaWeighsByEarnedCreditAndTheFirstMethodRestoresTheSchoolsGpa() {
		JwcInfo info = new JwcInfo();
		info.setTermGrades(new ArrayList<TermGrade>());
		// 3 credits of 4 points and 2 of 3 points; the failed course earned no credit.
		info.getTermGrades().add(term(course("95", 3), course("85", 2), course("40", 0)));
		// A term where nothing earned credit has no GPA.
		info.getTermGrades().add(term(course("不及格", 0)));
		info.getTermGrades().add(term(course("75", 5)));
		info.getTermGrades().get(0).setLocal_gpa(3.1f);
		info.setLocal_gpa(2.5f);

		GpaUtile.computeGpa2(info);
		// The first term gives (3 × 4 + 2 × 3) / 5 = 3.6. The failed course adds neither points
		// nor weight.
		assertEquals(3.6f, info.getTermGrades().get(0).getGpa(), 0.001);
		assertEquals(0f, info.getTermGrades().get(1).getGpa(), 0.001);
		assertEquals(2f, info.getTermGrades().get(2).getGpa(), 0.001);
		// Over all terms the result is (12 + 6 + 5 × 2) / (3 + 2 + 5) = 28 / 10. The term with no
		// earned credit adds nothing.
		assertEquals(28f / 10, info.getGpa(), 0.001);

		// Replaces the computed GPAs with the stored local ones, for the term and for the whole
		// record.
		GpaUtile.computeGpa1(info);
		assertEquals(3.1f, info.getTermGrades().get(0).getGpa(), 0.001);
		assertEquals(2.5f, info.getGpa(), 0.001);
	}
}
