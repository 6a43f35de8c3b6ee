/*
 * Lists received RecMsgBean messages. Each row shows the file name and, while the message is
 * unread, a marker; for file type 4 it also shows a play badge and the bean's video thumbnail
 * bitmap. Rows are recycled through a ViewHolder tag, and a recycled row is cleared by
 * resetViewHolder before it is rebound, so an image, text or badge from an earlier item does not
 * carry over.
 */
package com.drademex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drademex.R;
import com.drademex.entity.RecMsgBean;

import java.util.ArrayList;

public class DanceAdapter extends BaseAdapter {
	    private Context context;

	    /**
	     * 渲染器
	     */
	    private LayoutInflater inflater;
		/**
		 * Scratch values, overwritten on each getView call; they only hold the most recently bound
		 * row's data.
		 */
		private int type,isRead;
		
		ArrayList<RecMsgBean> arrayList = new ArrayList<RecMsgBean>();
		/**
		 * Shared across calls like type and isRead; each getView reassigns both before using them.
		 */
		View view = null;
		ViewHolder vh = null;

	    public DanceAdapter(Context context, ArrayList<RecMsgBean> message) {
	        this.context = context;
	        arrayList = message;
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
				
				// 通过渲染器对象，渲染dance_list_item布局
				view = inflater.inflate(R.layout.dance_list_item, null);
				
				vh = new ViewHolder();
				
				vh.dance_time_show =  (TextView) view.findViewById(R.id.dance_time_show);
				vh.dance_message_show = (ImageView) view.findViewById(R.id.dance_message_show);
				vh.iv_adapter_type = (ImageView) view.findViewById(R.id.iv_adapter_type);
				vh.dance_message_video_play = (ImageView) view.findViewById(R.id.dance_message_video_play);

				// 将ViewHolder存放到view视图中，方便观察其能否被重用
				view.setTag(vh);
			} else {
				view = convertView;
				vh = (ViewHolder) view.getTag();
				// Needed because only type 4 sets the image and the play badge; every other type
				// depends on the cleared state (null bitmap, badge GONE).
				resetViewHolder(vh);
			}

			// 获取数据实体
			final RecMsgBean recMsg = arrayList.get(position);
			
			vh.dance_time_show.setText(recMsg.getFileName()); // 消息显示.
			type = recMsg.getFileType();
			isRead = recMsg.getIsRead();
			
			System.out.println(type+"-------->");
			// Only type 4 changes the row; any other type keeps the freshly inflated or reset
			// appearance.
			switch (type) {
			case 4:		
				vh.dance_message_video_play.setVisibility(ImageView.VISIBLE);
				
				System.out.println("--------> "+(recMsg.getVidep_image()==null));
				vh.dance_message_show.setImageBitmap(recMsg.getVidep_image());
			
				break;	
			default:
				break;
			}
			
			isRead = recMsg.getIsRead();
			
			// A value of 0 means unread and shows the marker. Any other value hides it with
			// INVISIBLE, which still reserves its space, unlike the GONE set by the reset.
			if(isRead == 0 ){
				vh.iv_adapter_type.setVisibility(ImageView.VISIBLE);
			}else {
				vh.iv_adapter_type.setVisibility(ImageView.INVISIBLE);
			} 
			
			return view;
		}
		
		class ViewHolder {
			public TextView dance_time_show;
			ImageView dance_message_show,iv_adapter_type,dance_message_video_play;
		}
				
		 /**
		  * Clears the text and the image, and sets the unread marker and the play badge to GONE,
		  * so every branch in getView starts from the same blank row.
		  */
		 private void resetViewHolder(ViewHolder mHolder){
			 mHolder.dance_time_show.setText(null);
			 mHolder.dance_message_show.setImageBitmap(null);
			 mHolder.iv_adapter_type.setVisibility(ImageView.GONE);
			 vh.dance_message_video_play.setVisibility(ImageView.GONE);
		}
}
