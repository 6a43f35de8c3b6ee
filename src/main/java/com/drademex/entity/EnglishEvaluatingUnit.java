/*
 * Immutable pair of a unit number and its accuracy; EnglishEvaluatingGrade.sort uses the unit
 * number as its sort key.
 */
package com.drademex.entity;

public class EnglishEvaluatingUnit {
	private final int unitNum;
	
	private final int accuracy;

	public EnglishEvaluatingUnit(int unitNum, int accuracy) {
		super();
		this.unitNum = unitNum;
		this.accuracy = accuracy;
	}

	public int getUnitNum() {
		return unitNum;
	}

	public int getAccuracy() {
		return accuracy;
	}
	
	
}
