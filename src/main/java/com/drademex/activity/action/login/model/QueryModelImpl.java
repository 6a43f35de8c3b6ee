/*
 * Fetches a username's device list from a remote HTTP endpoint and reports the outcome only
 * through QueryListener callbacks. queryInfo posts the request with xUtils and returns at once.
 * The response handler checks statusCode and either passes the body to parseJson or reports
 * queryNull. A transport failure reports queryFail. parseJson refills the shared members list and
 * passes that same list object to querySuccess.
 */
package com.drademex.activity.action.login.model;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.drademex.entity.DeviceInfo;
import com.drademex.util.MyLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QueryModelImpl implements QueryModel{
	
	public static final String TAG="login";
	/**
	 * Reused on every call: parseJson clears it first, so a list handed to querySuccess earlier is
	 * emptied and refilled by the next query.
	 */
	ArrayList<DeviceInfo> members;  
	
	public QueryModelImpl() {     
		members = new ArrayList<DeviceInfo>();     
	 }     
	 //查询方法  
	 public ArrayList<DeviceInfo> queryInfo(String username,final QueryListener  listener) {
		 final String URL = "http://api.test.example:88/tlsuser.php";   
		 RequestParams params = new RequestParams(); 
		 // Both values travel on the query string, even though the request method is POST.
		 params.addQueryStringParameter("action", "getUserDeviceList");
		 params.addQueryStringParameter("username", username);
		 HttpUtils http=new HttpUtils();
		 // The expiry is in milliseconds, so 10 * 1000L gives 10 seconds for this HttpUtils
		 // instance.
		 http.configCurrentHttpCacheExpiry(10 * 1000L); 
		 http.send(HttpRequest.HttpMethod.POST,URL, params, new RequestCallBack<String>() {
			 @Override
			 public void onStart() {
				 
			 }
			 @Override
			 public void onLoading(long total, long current, boolean isUploading) {
				 
			 }

			 @Override
			 public void onSuccess(ResponseInfo<String> responseInfo) {
				 MyLog.i(TAG, "===========联网请求成功"+responseInfo.result.toString());
				 try {
					 JSONTokener jsonParser = new JSONTokener(responseInfo.result.toString());   
					 JSONObject reply = (JSONObject) jsonParser.nextValue();   
					 // getInt throws if statusCode is missing or not numeric, and a reply that is
					 // not a JSON object fails the cast above; in both cases the catch below only
					 // prints the trace and no listener method is called.
					 int RetCode = reply.getInt("statusCode");
					 // Zero means success; any other code is reported as an empty result through
					 // queryNull, not as a failure.
					 if(RetCode==0){
						 parseJson(responseInfo.result.toString(),listener);//联网请求成功
					 }else{
						 listener.queryNull();
					 } 


				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			 }

			 @Override
			 public void onFailure(HttpException e, String s) {

				 MyLog.i(TAG, "===========联网请求失败");
				 // Network and HTTP errors all end here as queryFail.
				 listener.queryFail();
			 }
		 });
	        // The method returns before the response arrives, so this value is always null;
	        // callers get the device list only through the listener.
	        return null;     
	 }  


	 /**
	  * Parses the full reply text and ends with querySuccess, or with queryFail when a
	  * JSONException is thrown.
	  */
	 public void parseJson(String result,QueryListener listener) {
		 members.clear();
		 // A null or very short body of five characters or fewer, such as "{}", skips parsing and
		 // falls through to querySuccess with the empty list.
		 if(result!=null&&result.length()>5){
			 JSONObject jsonObjectFind;
			 try {
				 jsonObjectFind = new JSONObject(result);
				 // getJSONArray throws if data is missing or is not an array, which leads to
				 // queryFail.
				 JSONArray jsonArray = jsonObjectFind.getJSONArray("data");
				 for(int i = 0;i<jsonArray.length();i++){
					 
					 JSONObject jsonObjectSon = (JSONObject)jsonArray.opt(i);
					 // getString throws if any of these keys is missing, which stops the loop and
					 // reports the query as failed.
					 String nickname = jsonObjectSon.getString("nickname");//昵称
					 String userrole = jsonObjectSon.getString("userrole");//角色
					 String usericon = jsonObjectSon.getString("usericon");//头像
					 String admin = jsonObjectSon.getString("admin");//管理员
					 String deviceid = jsonObjectSon.getString("deviceid");//设备id号码
					 String childName = jsonObjectSon.getString("child_nickname");//设备绑定小孩姓名
					 String childSex = jsonObjectSon.getString("child_sex");//小孩性别
					 String childAge = jsonObjectSon.getString("child_yearold");//小孩年龄
					 
					 MyLog.i(TAG, " ====deviceId="+deviceid);
					 // Ids of five characters or fewer are dropped without notice: "12345" is
					 // skipped and "123456" is kept.
					 if(deviceid.length()>5){//代表这个设备id是好的				 
						 DeviceInfo deviceInfoitem = new DeviceInfo();
						 // Every stored field except the device id is trimmed.
						 deviceInfoitem.setChildName(childName.trim());
						 deviceInfoitem.setDeviceId(deviceid);
						 deviceInfoitem.setNickName(nickname.trim());
						 deviceInfoitem.setIsAdmin(admin.trim());
						 deviceInfoitem.setChildAge(childAge.trim());
						 deviceInfoitem.setChildSex(childSex.trim());
						 deviceInfoitem.setUsericon(usericon.trim());
						 deviceInfoitem.setUserrole(userrole.trim());
						
						 members.add(deviceInfoitem);
					 }
				 }
			 } catch (JSONException e) {
				 e.printStackTrace();
				 // The return stops querySuccess from also firing, although members may already
				 // hold rows parsed before the bad entry.
				 listener.queryFail();
				 return;
			 }  
		 }
		 listener.querySuccess(members);
	 }


}
