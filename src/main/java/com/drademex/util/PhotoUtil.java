/*
 * Wraps the system Vibrator taken from the given context. vibrator(time) vibrates for that many
 * milliseconds.
 */
package com.drademex.util;

import android.content.Context;
import android.os.Vibrator;

public class PhotoUtil {
	Vibrator vibrator;//震动
	Context context;
	public PhotoUtil(Context context){
		this.context=context;
		vibrator=(Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	//震动
	public void vibrator(int time){
		vibrator.vibrate(time);
	}
}
