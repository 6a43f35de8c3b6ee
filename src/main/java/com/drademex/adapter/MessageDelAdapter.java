/*
 * Backs the message deletion list. Each row shows a MessageTable's text, a checkbox mirroring its
 * stored check flag, an unread marker, and an image loaded from the local file whose path is the
 * uuid. The display options are built once in the constructor and shared by all rows. Rows are
 * recycled through ViewHolder tags and reset before rebinding. Because the checkbox is set from
 * the data on every bind, a toggle must be written back to the MessageTable to survive scrolling.
 */
package com.drademex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drademex.R;
import com.drademex.entity.MessageTable;

import java.util.ArrayList;

public class MessageDelAdapter extends BaseAdapter {
	    private Context context;

	    /**
	     * 渲染器
	     */
	    private LayoutInflater inflater;
		private int type,isRead;
		
		ArrayList<MessageTable> arrayList = new ArrayList<MessageTable>();

		View view = null;
		ViewHolder vh = null;
		/**
		 * Shared by all rows: the item icon shows while loading and on failure, images are cached
		 * in memory and on disk, and RGB_565 halves the bitmap memory.
		 */
		DisplayImageOptions options ;  

	    public MessageDelAdapter(Context context, ArrayList<MessageTable> message) {
	        this.context = context;
	        arrayList = message;
			
	        options = new DisplayImageOptions.Builder()  
	        .showImageOnLoading(R.drawable.message_item_icon)  
	        .showImageOnFail(R.drawable.message_item_icon)  
	        .cacheInMemory(true)  
	        .cacheOnDisk(true)  
	        .bitmapConfig(Bitmap.Config.RGB_565)  
	        .build();  
	        
		}
	    
	    // 获取数据实体的个数
		@Override
		public int getCount() {
			return arrayList.size();
		}
		
		// 数据实体
		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		// 数据实体的id
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				
				// 获取渲染器对象
				inflater = LayoutInflater.from(context);
				
				// 通过渲染器对象，渲染messge_delete_list_item布局
				view = inflater.inflate(R.layout.messge_delete_list_item, null);
				
				vh = new ViewHolder();
				
				vh.tv_message_item = (TextView) view.findViewById(R.id.tv_message_item);
				vh.iv_message_item = (ImageView) view.findViewById(R.id.iv_message_item);
				vh.iv_adapter_type = (ImageView) view.findViewById(R.id.iv_adapter_type);
				vh.message_del_ck = (CheckBox) view.findViewById(R.id.message_del_ck);
				
				// 将ViewHolder存放到view视图中，方便观察其能否被重用
				view.setTag(vh);
			} else {
				
				view = convertView;
				vh = (ViewHolder) view.getTag();
				// Clears the text and the image so a recycled row shows no previous message while
				// the new image loads; the checkbox and marker are always set again below.
				resetViewHolder(vh);
			}

			// 获取数据实体
			final MessageTable  msgTab = arrayList.get(position);
			
			vh.tv_message_item.setText(msgTab.getData()); // 消息显示.
			
			//读取消息选中状态
			int check = msgTab.getIscheck();
			
			// A flag of 0 unchecks the box; any other value, for example 1, checks it.
			if(check == 0){
				vh.message_del_ck.setChecked(false);
				
			}else {
				vh.message_del_ck.setChecked(true);	
			}		

			isRead = msgTab.getIsread();
			
			String imageUri = "file://"+msgTab.getUuid();
			
			System.out.println(imageUri);
			
	        ImageLoader.getInstance().displayImage(imageUri, vh.iv_message_item, options);
			
			// A value of 0 means unread and shows the marker; any other value hides it with
			// INVISIBLE, which keeps its space, unlike the GONE set by the reset.
			if(isRead == 0 ){
				vh.iv_adapter_type.setVisibility(ImageView.VISIBLE);
			}else {
				vh.iv_adapter_type.setVisibility(ImageView.INVISIBLE);
			} 
			
			return view;
		}
			
		class ViewHolder {
			
			public TextView tv_message_item;
			ImageView iv_message_item,iv_adapter_type;
			CheckBox message_del_ck;
		}
				
		 private void resetViewHolder(ViewHolder mHolder){
			 mHolder.tv_message_item.setText(null);
			 mHolder.iv_message_item.setImageBitmap(null);
			 mHolder.iv_adapter_type.setVisibility(ImageView.GONE);
		}
}
