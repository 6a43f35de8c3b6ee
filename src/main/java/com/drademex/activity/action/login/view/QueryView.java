/*
 * Supplies the username for the device query and shows its outcome: a toast, one device, several,
 * or none.
 */
package com.drademex.activity.action.login.view;

import com.drademex.entity.DeviceInfo;

import java.util.ArrayList;

public interface QueryView {
	
	 public void showToast(String s);  
     
	 public String getUsername();    
	 
	 public void queryOne(ArrayList<DeviceInfo> members);
	
	 public void queryMore();
	 
	 public void queryNull();

}
