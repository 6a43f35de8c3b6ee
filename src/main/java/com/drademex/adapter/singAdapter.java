/*
 * Binds RecMsgBean entries to list rows, each row showing a file name, a thumbnail and an unread
 * marker. getView reuses rows through a ViewHolder kept in the view's tag, and a recycled row is
 * first cleared by resetViewHolder so nothing from its previous item carries over. Type 1 loads a
 * local image through ImageLoader, type 2 shows the bean's stored bitmap under a play icon, and
 * any other type leaves the thumbnail empty. view and vh are fields reassigned on every getView
 * call rather than locals.
 */
package com.drademex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drademex.R;
import com.drademex.entity.RecMsgBean;

import java.util.ArrayList;

public class singAdapter extends BaseAdapter {

	ArrayList<RecMsgBean> arrayList = new ArrayList<RecMsgBean>();
	private Context context;
	View view = null;
	ViewHolder vh = null;
	private int type;
	private int isRead;
	private LayoutInflater inflater;

	public singAdapter(Context context, ArrayList<RecMsgBean> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int pos) {
		return arrayList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the row id.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.message_item_icon)
				.showImageOnFail(R.drawable.message_item_icon)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// A row is inflated and its children looked up only when the list offers no recycled view.
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.sing_list_item, null);
			vh = new ViewHolder();
			vh.sing_time_show = (TextView) view
					.findViewById(R.id.sing_time_show);
			vh.sing_message_show = (ImageView) view
					.findViewById(R.id.sing_message_show);
			vh.iv_adapter_type = (ImageView) view
					.findViewById(R.id.iv_adapter_type);
			vh.sing_message_video_play = (ImageView) view
					.findViewById(R.id.sing_message_video_play);
			view.setTag(vh);
		} else {
			view = convertView;
			vh = (ViewHolder) view.getTag();
			// Clearing is needed because each branch below only sets what it uses; for example, a
			// video row reused for an image row would otherwise keep its play icon.
			resetViewHolder(vh);
		}
		RecMsgBean recMsg = arrayList.get(pos);
		vh.sing_time_show.setText(recMsg.getFileName());
		type = recMsg.getFileType();
		isRead = recMsg.getIsRead();
		switch (type) {
		case 1:
			String imageUri = "file://" + recMsg.getFilePath();
			System.out.println(imageUri);
			ImageLoader.getInstance().displayImage(imageUri,
					vh.sing_message_show, options);
			break;
		case 2:
			vh.sing_message_video_play.setVisibility(View.VISIBLE);
			vh.sing_message_show.setImageBitmap(recMsg.getVidep_image());
			break;
		default:
			break;
		}
		isRead = recMsg.getIsRead();
		// 0 marks the item unread and shows the marker; any other value uses INVISIBLE, which
		// keeps the marker's space in the layout.
		if (isRead == 0) {
			vh.iv_adapter_type.setVisibility(View.VISIBLE);
		} else {
			vh.iv_adapter_type.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	private void resetViewHolder(ViewHolder holder) {
		holder.sing_time_show.setText(null);

		holder.sing_message_show.setImageBitmap(null);
		holder.iv_adapter_type.setVisibility(View.GONE);
		vh.sing_message_video_play.setVisibility(View.GONE);
	}

	/**
	 * Caches the four child views so findViewById runs once per inflated row instead of on every
	 * bind.
	 */
	class ViewHolder {
		public TextView sing_time_show;

		ImageView sing_message_show;
		ImageView iv_adapter_type;
		ImageView sing_message_video_play;
	}
}
