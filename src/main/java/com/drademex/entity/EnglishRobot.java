package com.drademex.entity;

import org.litepal.crud.DataSupport;

/**
 * A record of the Xiaoman robot kept on the phone: when (time), what happened (desc) and its
 * title (tittle).
 */
public class EnglishRobot extends DataSupport {
	private int id;
	private String time;
	private String desc;
	/**
	 * Spelled tittle in both the field and the getter. The stored column follows the field name.
	 */
	private String tittle;

	/**
	 * The only constructor takes all three texts. id is left for LitePal to fill.
	 */
	public EnglishRobot(String time, String desc, String tittle) {
		this.time = time;
		this.desc = desc;
		this.tittle = tittle;
	}

	public String getTime() {
		return time;
	}

	public String getDesc() {
		return desc;
	}

	public String getTittle() {
		return tittle;
	}
}
