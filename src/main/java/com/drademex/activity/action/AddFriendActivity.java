/*
 * Shows the user's QR code. A worker thread joins the user name and the bound device id into the
 * code text. It writes an 800 by 800 image with the robot icon to a fixed file on external
 * storage, then decodes that file into the ImageView on the UI thread. With no bound device, a
 * toast is shown and no image is drawn. Pausing the screen finishes it with the return animation.
 */
package com.drademex.activity.action;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.util.ActivityCollector;
import com.drademex.util.MyToastView;
import com.drademex.util.QRCodeUtil;
import com.drademex.view.SwipeBackActivity;

import java.io.File;
import java.io.IOException;

public class AddFriendActivity extends SwipeBackActivity {

	private ImageView two_code;
	private TextView phone_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_code);
		two_code = (ImageView) findViewById(R.id.two_code);
		// The code text is "drademex_user:" plus the user name, then "/" plus the device id, e.g.
		// "drademex_user:abc/42".
		final String userCode = "drademex_user:" + RmApplication.getInstance().getUserName();

		// The parent folders and an empty file are made before QRCodeUtil writes to this path, and
		// a createNewFile failure is only printed.
		File f = new File("/sdcard/drademex/qr/icon.jpg");
		if (!f.exists()) {
			f.getParentFile().mkdirs();
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				//获取本地设备号，绑定的设备才显示本地设备号
				String deviceId = RmApplication.getInstance().getDeviceId_2();
				// A null device id means no device is bound, so no code is drawn.
				if(deviceId == null){
					MyToastView.getInstance().Toast(AddFriendActivity.this, "您没有绑定的设备呢!");
				}else{
					boolean created = QRCodeUtil.createQRImage(userCode.trim()+"/"+deviceId, 800, 800, 
							BitmapFactory.decodeResource(getResources(), R.drawable.robot_icon), "/sdcard/drademex/qr/icon.jpg");
					// The file is decoded only when the write reports success, and views are
					// touched only inside runOnUiThread.
					if (created) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								two_code.setImageBitmap(
										BitmapFactory.decodeFile("/sdcard/drademex/qr/icon.jpg"));
							}
						});
					}
				}
			}
		}).start();
	}

	public void goBack(View v) {
		finish();
		overridePendingTransition(R.anim.return_in, R.anim.return_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen in any way finishes it, so it is never kept in the back stack.
		finish();
		overridePendingTransition(R.anim.return_in, R.anim.return_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

}
