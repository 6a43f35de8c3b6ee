/*
 * Starts a device query for a username and reports the result through the given listener.
 */
package com.drademex.activity.action.login.model;

import com.drademex.entity.DeviceInfo;

import java.util.ArrayList;

public interface QueryModel {
	 public ArrayList<DeviceInfo> queryInfo(String username,QueryListener listener); 
}
