/*
 * Groups unit results under one grade number together with an accuracy value. Units are appended
 * with add and put into ascending unit order by sort, and the static comparator orders whole
 * grades by grade number.
 */
package com.drademex.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EnglishEvaluatingGrade {
	private final int gradeNum;

	private final int accuracy;

	/**
	 * getUnitInfoList hands out this same list, so changes a caller makes to it change the grade.
	 */
	private List<EnglishEvaluatingUnit> unitInfoList = new ArrayList<EnglishEvaluatingUnit>();

	public EnglishEvaluatingGrade(int gradeNum, int accuracy) {
		super();
		this.gradeNum = gradeNum;
		this.accuracy = accuracy;
	}

	public List<EnglishEvaluatingUnit> getUnitInfoList() {
		return unitInfoList;
	}

	public boolean add(EnglishEvaluatingUnit object) {
		return unitInfoList.add(object);
	}

	public void sort() {
		Collections.sort(unitInfoList, new Comparator<EnglishEvaluatingUnit>() {

			@Override
			public int compare(EnglishEvaluatingUnit lhs,
					EnglishEvaluatingUnit rhs) {
				// Subtraction gives a negative result when lhs has the smaller unit number; for
				// example, units 2 and 5 give -3, so unit 2 sorts first.
				return lhs.getUnitNum() - rhs.getUnitNum();
			}
		});
	}

	public EnglishEvaluatingUnit get(int location) {
		return unitInfoList.get(location);
	}

	public int size() {
		return unitInfoList.size();
	}

	public int getGradeNum() {
		return gradeNum;
	}

	public int getAccuracy() {
		return accuracy;
	}

	public static Comparator<EnglishEvaluatingGrade> getEnglishEvaGradeComparator() {
		return new Comparator<EnglishEvaluatingGrade>() {

			@Override
			public int compare(EnglishEvaluatingGrade lhs,
					EnglishEvaluatingGrade rhs) {
				// Same ascending rule as the unit sort; for example, grades 3 and 1 give 2, so
				// grade 1 comes first.
				return lhs.getGradeNum() - rhs.getGradeNum();
			}
		};
	}
}
