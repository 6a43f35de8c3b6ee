/*
 * Presenter that reads the username from the view, starts the model query with itself as listener,
 * and turns each model outcome into a single view call. It creates its model itself rather than
 * receiving one.
 */
package com.drademex.activity.action.login.parsenter;

import com.drademex.activity.action.login.model.QueryListener;
import com.drademex.activity.action.login.model.QueryModel;
import com.drademex.activity.action.login.model.QueryModelImpl;
import com.drademex.activity.action.login.view.QueryView;
import com.drademex.entity.DeviceInfo;

import java.util.ArrayList;

public class QueryParsenter implements QueryListener {  
	 QueryView queryView;  
	 QueryModel queryModel;  
	 public QueryParsenter(QueryView queryView) {  
	        this.queryView = queryView;  
	        queryModel = new QueryModelImpl();  
	 }  
	        
	 public void queryMembers() {  
	        String username = this.queryView.getUsername();  
	        queryModel.queryInfo(username, this);  
	 }  
	        

	 @Override  
	 public void querySuccess(ArrayList<DeviceInfo> members) {  
		 // One device goes to queryOne together with the list. Several go to queryMore without it.
		 // An empty list becomes queryNull, the same result as a nonzero server status.
		 if (members.size() == 1) {  
			 queryView.queryOne(members);
			 
		 } else if(members.size() > 1){
			 queryView.queryMore();
			
		 } else {  
	            
			 queryView.queryNull();
	      }  
	 }  
	        

	 @Override  
	 public void queryFail() {  
	        queryView.showToast("网络请求失败,请重新登录");  
	 } 
	 
	 @Override  
	 public void queryNull() {  
		 queryView.queryNull();
	      
	 } 
	        
	 
}
