/*
 * Shows one contact's id, nickname, avatar and role from the launching Intent's extras, and lets
 * the user switch that role between "friend" and "family". onCreate reads the extras, then
 * initView fills the views and wires the button. A click calls modifyUserrole, which sends the
 * update over HTTP on a background thread. It then returns to the UI thread to show a toast,
 * notify the IM service on success, dismiss the wait dialog and close the screen.
 */
package com.drademex.activity.action;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.http.HttpProcessor;
import com.drademex.service.IMService;
import com.drademex.util.ActivityCollector;
import com.drademex.util.MyToastView;
import com.drademex.view.SwipeBackActivity;

public class FriendListInfoActivity extends SwipeBackActivity {

	private String fLName;
	private String fLNumber;
	private String nickName;
	private String head_url;
	
	private TextView uername;
	private TextView nicname;
	private TextView friendListName;
	private ImageView iv_head_url;
	private Button alterInfo;
	
	DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendlist_info);
		
		// The "type" extra holds the contact's role, which the button below switches; all four
		// extras must be read before initView displays them.
		fLName=getIntent().getExtras().getString("type");
		fLNumber=getIntent().getExtras().getString("userid");
		nickName=getIntent().getExtras().getString("nick");
		head_url=getIntent().getExtras().getString("usericon");
		
		initView();
	}
	
private void initView() {
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.message_item_icon)// 设置图片下载期间显示的图片
		.showImageOnFail(R.drawable.message_item_icon)// 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片以RGB_565的格式来显示
		.build();// 创建配置过得DisplayImageOption对象
		iv_head_url=(ImageView) findViewById(R.id.iv_head_url);
		// Loading is asynchronous; the placeholder icon shows while the avatar loads and stays if
		// loading fails.
		ImageLoader.getInstance().displayImage(head_url, iv_head_url, options);
		
		uername=(TextView) findViewById(R.id.info_uername);
		nicname=(TextView) findViewById(R.id.info_nicname);
		friendListName=(TextView) findViewById(R.id.info_friendListName);
		alterInfo=(Button) findViewById(R.id.info_alterList);
		
		uername.setText(fLNumber);
		nicname.setText(nickName);
		friendListName.setText(fLName);
		
		alterInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String devicedd=RmApplication.getInstance().getDeviceId_2();
				// "friend" becomes "family" and "family" becomes "friend"; any other role makes
				// the click do nothing.
				if(fLName.equals("friend")){
					modifyUserrole(fLNumber, devicedd, "family");
				}else if(fLName.equals("family")){
					modifyUserrole(fLNumber, devicedd, "friend");
				}
			}
		});
		
	}
	
	public void modifyUserrole(final String username, final String deviceid,
			final String userrole) {
		// The dialog stays up until the UI-thread callback dismisses it, in both the success and
		// failure branches.
		waitDialogUtil.show("修改中...");
		// The child profile values are read here and sent along with the new role.
		String child_nickname = RmApplication.getInstance().getChildname();
		String child_sex = RmApplication.getInstance().getChildSex();
		String child_yearold = RmApplication.getInstance().getChildAge();

		
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The network call runs off the main thread; its result is captured in a final
				// local so the UI runnable can read it.
				final int iRet = HttpProcessor.modifyUserInfo(username,
						deviceid, nickName, userrole, child_nickname, child_sex,
						child_yearold);
				FriendListInfoActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Only 0 counts as success; any other code is shown in the failure toast,
						// and either way the screen closes.
						if (iRet == 0) {
							MyToastView.getInstance().Toast(
									FriendListInfoActivity.this, "修改成功:" + iRet);
							// Two notifications are sent, the first with the contact's id and the
							// second without.
							IMService.getInstance().sendMessage("mobile_modify_userrole",
									fLNumber);
							IMService.getInstance().sendMessage("mobile_modify_userrole");
							FriendListInfoActivity.this.finish();
							waitDialogUtil.dismiss();
						} else {
							MyToastView.getInstance().Toast(
									FriendListInfoActivity.this, "修改失败:" + iRet);
							waitDialogUtil.dismiss();
							FriendListInfoActivity.this.finish();
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Takes a View so it can serve as a click handler; it only closes the screen.
	 */
	public void goBack(View v){
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters this activity from the shared collector once it is destroyed.
		ActivityCollector.removeActivity(this);
	}
}
