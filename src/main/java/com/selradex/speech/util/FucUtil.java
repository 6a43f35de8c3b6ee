/*
 * Speech SDK helpers: reading asset text with a given charset, checking whether the local
 * dictation resource is installed, and loading a recorded audio file as bytes.
 */
package com.selradex.speech.util;

import android.content.Context;
import android.os.Environment;

import com.iflytek.cloud.SpeechUtility;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工具类
 */
public class FucUtil {
	
	/**
	 * 读取asset目录下文件。
	 * @return content
	 */
	public static String readFile(Context mContext, String file, String code)
	{
		// Stays empty when the asset cannot be opened, read or decoded with charset code;
		// exceptions are printed and swallowed.
		String result = "";
		try(InputStream in = mContext.getAssets().open(file)){
			// Buffer is sized from available() and filled by a single read call.
			int len = in.available();
			//创建byte数组
			byte[] buffer = new byte[len];
			//将数据读入到数组缓存中
			in.read(buffer, 0, len);
			result = new String(buffer, code);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 检测结果状态的合法性
	 */
	public static String checkLocalResource() {
		// Asks the speech utility for the "asr" engine status as JSON; any parse or lookup failure
		// goes to the catch, which opens the engine settings.
		String resourceStr = SpeechUtility.getUtility().getParameter("asr");
		try {
			JSONObject resultJson = new JSONObject(resourceStr);
			int ret = resultJson.getInt("ret");
			// ret 0 searches the asr array for an entry whose domain is "iat"; if none is found or
			// the array is missing, settings open and a message returns. 20004 also opens
			// settings, 20018 only returns a message, and any other code returns "".
			switch(ret){
			case 0:	
				JSONArray asrArray = resultJson.getJSONObject("result").optJSONArray("asr");
				if (null != asrArray) {
					int index = 0;
					for (; index < asrArray.length(); index++) {
						// 结果的获取去asr中寻找domain对应的值为iat的项
						JSONObject object = asrArray.getJSONObject(index);
						if (null != object) {
							if ("iat".equals(object.get("domain")))
								break;
						}
					}
					// 没请求到iat的结果表示没有听写资源
					if (index >= asrArray.length()){
						SpeechUtility.getUtility().openEngineSettings("asr");
						return "没有听写资源，跳转至资源下载页面";
					}
				}else{
					SpeechUtility.getUtility().openEngineSettings("asr");
					return "没有听写资源，跳转至资源下载页面";
				}
				break;
			case 20004:	
				SpeechUtility.getUtility().openEngineSettings("asr");
				return "获取结果出错，跳转至资源下载页面";
			case 20018: 
				return "语记版本过低，请更新后使用本地功能";
			}
		} catch (Exception e) {
			SpeechUtility.getUtility().openEngineSettings("asr");
			return "获取结果出错，跳转至资源下载页面";
		}
		// Empty string means the dictation resource was found or ret matched no handled code.
		return "";
	}

	//读取音频文件成为流
	public static byte[] readAudioFile(Context context, String filename) {
		byte[] datas = null;
		try {//音频文件路径
			// Reads drademex/recognize_file.dat under external storage in one read sized by
			// available().
			FileInputStream fin =     new FileInputStream(Environment.getExternalStorageDirectory()+"/drademex/recognize_file.dat");
			datas = new byte[fin.available()];
			fin.read(datas);
			System.out.println("啊啊---大小："+datas.length);
			fin.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// null if the file cannot be opened.
		return  datas;
	}

}
