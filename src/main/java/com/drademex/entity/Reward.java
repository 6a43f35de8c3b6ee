/*
 * Mutable record with a type, text, deal state, id, time and a count, all set through plain
 * getters and setters. Type and deal are held as strings, and the string constants below are
 * defined alongside them.
 */
package com.drademex.entity;

public class Reward {

	private String rewardtype;

	private String wordtext;

	private String deal;

	private long id;

	private String worktime;

	/**
	 * Both constant pairs use the same codes, so each TYPE_ constant equals the matching DEAL_
	 * constant by value.
	 */
	public static final String TYPE_UNCOMPLE = "0";

	public static final String TYPE_COMPLE = "1";

	public static final String DEAL_UNCOMPLE = "0";

	public static final String DEAL_COMPLE = "1";

	private long numm;
	
	public long getNumm() {
		return numm;
	}

	public void setNumm(long numm) {
		this.numm = numm;
	}

	public String getWorktime() {
		return worktime;
	}

	public void setWorktime(String worktime) {
		this.worktime = worktime;
	}

	public String getDeal() {
		return deal;
	}

	public void setDeal(String deal) {
		this.deal = deal;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getRewardtype() {
		return rewardtype;
	}

	public void setRewardtype(String rewardtype) {
		this.rewardtype = rewardtype;
	}

	public String getWordtext() {
		return wordtext;
	}

	public void setWordtext(String wordtext) {
		this.wordtext = wordtext;
	}

	@Override
	public String toString() {
		// The output labels worktime as "wordtime" and leaves out numm.
		return "Reward [id=" + id + ", rewardtype=" + rewardtype
				+ ", wordtext=" + wordtext + ", deal=" + deal + ", wordtime="
				+ worktime + "]";
	}

}
