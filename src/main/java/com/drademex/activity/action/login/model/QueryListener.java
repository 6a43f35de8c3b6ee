/*
 * Callbacks for the device query's outcomes: a device list, a failure, or an empty result.
 */
package com.drademex.activity.action.login.model;

import com.drademex.entity.DeviceInfo;

import java.util.ArrayList;

public interface QueryListener {
	
	 public void querySuccess(ArrayList<DeviceInfo> members);  
	
	 public void queryFail();  
	 
	 public void queryNull();  
}
