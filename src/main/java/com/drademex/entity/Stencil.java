/*
 * Pairs an integer app identifier with an app usage duration; the no-argument constructor leaves
 * both at 0 for the setters to fill in.
 */
package com.drademex.entity;

/**
 * 模板格式
 * 
 */
public class Stencil {
	/**
	 * 标识应用名称
	 */
	public int app_name;
	/**
	 * APP使用时长
	 */
	public int app_use_time;

	public Stencil(int app_name, int app_use_time) {
		super();
		this.app_name = app_name;
		this.app_use_time = app_use_time;
	}

	public int getApp_name() {
		return app_name;
	}

	public void setApp_name(int app_name) {
		this.app_name = app_name;
	}

	public Stencil() {
		super();
	}

	public int getApp_use_time() {
		return app_use_time;
	}

	public void setApp_use_time(int app_use_time) {
		this.app_use_time = app_use_time;
	}

}
