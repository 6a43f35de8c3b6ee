/*
 * Mutable record of a child's name, age and sex, along with a video path, creation time, question
 * type, question text, start number and answer type. Every field is a String, including age and
 * start number, so callers must convert these themselves when they need numbers. The fields are
 * package-private, so code in the same package can read or change them without the setters. Unset
 * fields stay null, and toString prints them as "null".
 */
package com.drademex.entity;

/**
 * 模板格式 实体类
 * 
 */
public class UserInformation {

	String childName;

	String childAge;

	String childSex;

	String viceoPath;

	String createTime;

	String askType;
	
	String ackQuestion;
	
	String startNum;
	
	String answerType;
	public String getAnswerType() {
		return answerType;
	}

	public void setAnswerType(String answerType) {
		this.answerType = answerType;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public String getChildAge() {
		return childAge;
	}

	public void setChildAge(String childAge) {
		this.childAge = childAge;
	}

	public String getChildSex() {
		return childSex;
	}

	public void setChildSex(String childSex) {
		this.childSex = childSex;
	}

	public String getViceoPath() {
		return viceoPath;
	}

	public void setViceoPath(String viceoPath) {
		this.viceoPath = viceoPath;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getAskType() {
		return askType;
	}

	public void setAskType(String askType) {
		this.askType = askType;
	}

	
	public String getAckQuestion() {
		return ackQuestion;
	}

	public void setAckQuestion(String ackQuestion) {
		this.ackQuestion = ackQuestion;
	}

	public String getStartNum() {
		return startNum;
	}

	public void setStartNum(String startNum) {
		this.startNum = startNum;
	}

	/**
	 * Lists all nine fields in their declaration order.
	 */
	@Override
	public String toString() {
		return "UserInformation [childName=" + childName + ", childAge="
				+ childAge + ", childSex=" + childSex + ", viceoPath="
				+ viceoPath + ", createTime=" + createTime + ", askType="
				+ askType + ", ackQuestion=" + ackQuestion + ", startNum="
				+ startNum + ", answerType=" + answerType + "]";
	}

	
	
}
