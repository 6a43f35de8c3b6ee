package com.drademex.entity;

import org.litepal.crud.DataSupport;

/**
 * A phrase for the robot to say. Rows typed DEL_TYPE are the ones the "clear" action removes.
 */
public class ContentHello extends DataSupport {
	/**
	 * id is the LitePal row id.
	 */
	private int id;
	private String content;
	/**
	 * type is text. Rows typed DEL_TYPE are the ones that get cleared.
	 */
	private String type;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setType(String type) {
		this.type = type;
	}
}
