/*
 * Gives the running app's identity to speech code. A lazily created shared instance caches the app
 * label, package name and version fields in a map on the first lookup that misses. Static helpers
 * read the package name and find a content provider's authority by class name. App and user ids
 * are held in static fields, so every instance reads the same values.
 */
package com.iflytek.business.speech;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

public class PackageUtils {
	private static final String TAG = "PackageInfo";
	
	private static PackageUtils mInstance = null;
	private Context mContext = null;
	/**
	 * Caches caller fields under the KEY_CALLER_* constants. It fills on the first lookup that
	 * misses and is then reused.
	 */
	private HashMap<String,String> callerHashMap = new HashMap<String,String>();
	// callerHashMap
	public final static String KEY_CALLER_PKG_NAME = "caller.pkg";
	public final static String KEY_CALLER_NAME = "caller.name";
	public final static String KEY_CALLER_VER_NAME = "caller.ver.name";
	public final static String KEY_CALLER_VER_CODE = "caller.ver.code";
	public final static String KEY_CALLER_APPID = "caller.appid";
	public final static String KEY_CALLER_USRID = "usrid";
	
	private static String mAppId = "YOUR_APP_ID";
	private static String mUserid = "YOUR_USER_ID";
	
	/**
	 * The first call's context is kept. Later calls return the same instance and ignore their
	 * argument.
	 */
	public static PackageUtils getInstance(Context context){
		if(mInstance == null){
			mInstance = new PackageUtils(context);
		}
		
		return mInstance;
	}
	
	public static String getPackageName(Context context){
		String pkName = null;
		try{
			pkName = context.getPackageName();
		}catch(Exception e){
			Log.e(TAG, "getPackageName: " + e.toString());
			e.printStackTrace();
		}
		return pkName;
	}
	
	/**
	 * Returns null when providerClass is empty, when no provider matches, or when the package
	 * lookup throws.
	 */
	public static String getProviderAuthority(Context context, String providerClass){
		Log.d(TAG, "getProviderAuthority " + providerClass);
		String authority = null;
		if(!TextUtils.isEmpty(providerClass)){
			// 从PKMS中获取Provider
			List<ProviderInfo> providers;
			try{
				ApplicationInfo applicationInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(), 1);
				
				// Lists the providers that run in this app's process and uid, and compares each
				// one's class name with providerClass.
				providers = context.getPackageManager()
						.queryContentProviders(applicationInfo.processName, applicationInfo.uid,0);
				
				for(ProviderInfo pi: providers){
					String curProvider = pi.name;
					String curAuthority = pi.authority;
					if(providerClass.equals(curProvider)){
						Log.i(TAG, "provider found: authority is " + curAuthority);
						// The loop does not break, so if several providers share the class name,
						// the last one's authority wins.
						authority = curAuthority;
					}
				}
			}catch(Exception e){
				Log.e(TAG, "---- getProviderAuthority: "+e.toString());
				e.printStackTrace();
			}
		}

		return authority;
	}

	public PackageUtils(Context context){
		this.mContext = context;
	}
	
	public String getCallerInfo(String key ){
		// A cache hit returns without calling the PackageManager.
		if(callerHashMap.containsKey(key)){
			return callerHashMap.get(key);
		}else{
			try {
				String name=mContext.getPackageName();
				PackageInfo pkginfo = mContext.getPackageManager().getPackageInfo(name, 0);
				ApplicationInfo appinfo = mContext.getPackageManager().getApplicationInfo(name, 0);
				// Only these four keys are stored. A lookup for the app id or user id key misses
				// every time, re-reads package info and returns null.
				callerHashMap.put(KEY_CALLER_NAME, appinfo.loadLabel(mContext.getPackageManager()).toString());
				callerHashMap.put(KEY_CALLER_PKG_NAME, appinfo.packageName);
				callerHashMap.put(KEY_CALLER_VER_NAME, pkginfo.versionName);
				callerHashMap.put(KEY_CALLER_VER_CODE, String.valueOf(pkginfo.versionCode));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns null if an exception stopped the map from being filled.
			return callerHashMap.get(key);
		}
	}

	public void setAppid(String appid){
		// Writes a static field through the instance, so the change applies to all instances.
		this.mAppId = appid;
	}
	
	public String getAppid(){
		return mAppId;	
	}
	
	public void setUsrid(String usrid){
		this.mUserid = usrid;
	}
	
	public String getUsrid(){
		return mUserid;	
	}
}
