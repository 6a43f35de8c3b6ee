/*
 * Downloads a URL into a fixed music_download folder on external storage, through one static
 * xUtils HttpUtils limited to three request threads. Success and failure are only logged.
 */
package com.drademex.util;

import android.os.Environment;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yixia.camera.util.Log;

import java.io.File;

public class DownloadMusic  {
	private static DownloadMusic instance;
	private static HttpUtils http;
	public  static final String MUSICPATH= Environment.getExternalStorageDirectory()
			.getPath() + "/drademex/music_download/";

	public DownloadMusic(){
		// http is static but assigned here, so download works only after getInstance or a
		// constructor has run. Each new instance replaces the shared client.
		http =new HttpUtils();
		http.configRequestThreadPoolSize(3);
	}

	public static DownloadMusic getInstance(){
		 if(instance==null){
			 synchronized (DownloadMusic.class) {
				if(instance==null){
					instance=new DownloadMusic();
				}

			}
		 }
		return instance;
	}

	public static void download(String paramURL,String fileName){
		 // The target is MUSICPATH plus fileName, so "a.mp3" is saved as
		 // ".../drademex/music_download/a.mp3".
		 http.download(paramURL, MUSICPATH+fileName, new RequestCallBack<File>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.d("comehere", "downloadfailure");
			}
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				Log.d("comehere", "downloadsuccess");
			}
		});
	}


}
