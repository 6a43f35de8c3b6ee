/*
 * Lists the user's bound devices from DeviceInfo entries, showing each one's permission, owner
 * child name and usage state. The device whose id equals RmApplication's getDeviceId_2() is drawn
 * as in use with the highlight colour, and only it gets the listener on its unbind button. Binding
 * that row also writes its child name back into RmApplication, so drawing the list updates shared
 * application state. Every row's robot image gets the listener from setOnCheckListener, and the
 * clicked view's tag carries the DeviceInfo so the listener can tell which device it is.
 */
package com.drademex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.entity.DeviceInfo;

import java.util.ArrayList;

public class DevAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<DeviceInfo> infos = null;
	/**
	 * Read at bind time, so it must be set through setOnCheckListener before rows are drawn; rows
	 * bound earlier keep a null listener.
	 */
	public View.OnClickListener listener;
	public DevAdapter(Context context, ArrayList<DeviceInfo> infos) {
		this.context = context;
		this.infos = infos;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return this.infos.size();
	}

	@Override
	public Object getItem(int position) {
		return this.infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_deviceid, null);
			holder.iv_robot_item = (ImageView) convertView
					.findViewById(R.id.iv_robot_item);
			holder.tv_comby = (TextView) convertView
					.findViewById(R.id.tv_comby);
			holder.tv_admin = (TextView) convertView
					.findViewById(R.id.tv_admin);
			holder.tv_use = (TextView) convertView
					.findViewById(R.id.tv_use);
			
			holder.btn_unbind = (Button) convertView
					.findViewById(R.id.btn_unbind);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DeviceInfo devInfo = this.infos.get(position);
		// Both checks match substrings. Any isAdmin value containing "admin" counts as
		// administrator, and a nickname containing "land" is cut before its first underscore, so
		// "mom_land" is shown as "mom".
		if (devInfo.getIsAdmin().contains("admin")) {
			String result = devInfo.getNickName();
			if (result.contains("land")) {
				result = result.split("_")[0];
			}
			holder.tv_admin.setText("权限 : " + result + "/管理员");
		} else {
			holder.tv_admin.setText("权限 : " + devInfo.getNickName());
			
			//TODO:无管理员权限是否可以取消绑定??
		}
		
		// Fetched again for every row; the equals call below needs each DeviceInfo's device id to
		// be non-null.
		String did_current = RmApplication.getInstance().getDeviceId_2();
		
		if(devInfo.getDeviceId().equals(did_current)) {
			holder.iv_robot_item.setBackgroundResource(R.drawable.iv_robot_use);
			holder.tv_use.setText("状态 : 使用中");
			holder.tv_use.setTextColor(0xff1fbaf3);
			holder.tv_comby.setText("归属 : " + devInfo.getChildName());
			holder.tv_comby.setTextColor(0xff1fbaf3);
			holder.tv_admin.setTextColor(0xff1fbaf3);
			
			holder.iv_robot_item.setOnClickListener(listener);
			holder.iv_robot_item.setTag(devInfo);
			
			holder.btn_unbind.setBackgroundColor(0xff1fbaf3);
			holder.btn_unbind.setOnClickListener(listener);
			holder.btn_unbind.setTag(devInfo);
			
			// Side effect of drawing: whenever the current device's row is bound, the
			// application's stored child name is overwritten with this device's child name.
			RmApplication.getInstance().setChildname(devInfo.getChildName());
		} else {
			holder.iv_robot_item.setBackgroundResource(R.drawable.iv_robot_nouse);
			holder.tv_use.setText("状态 : 未使用");
			holder.tv_use.setTextColor(0xff989898);
			holder.tv_comby.setText("归属 : " + devInfo.getChildName());
			holder.tv_comby.setTextColor(0xff989898);
			holder.tv_admin.setTextColor(0xff989898);
			
			holder.iv_robot_item.setOnClickListener(listener);
			holder.iv_robot_item.setTag(devInfo);
			
			// Rows for devices not in use get the grey colour and an unbind button that is made
			// not clickable; the robot image stays clickable on every row.
			holder.btn_unbind.setClickable(false);
			holder.btn_unbind.setBackgroundColor(0xff989898);
		}
		return convertView;
	}

	public void setOnCheckListener(View.OnClickListener listener) {
		this.listener = listener;

	}

	class ViewHolder {
		ImageView iv_robot_item;
		TextView tv_comby;
		TextView tv_admin;
		TextView tv_use;
		Button btn_unbind;
	}
}
