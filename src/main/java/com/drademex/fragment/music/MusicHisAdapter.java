/*
 * Binds `MusicDatabase` history records to rows showing the song name, the author and a small
 * cover image. Both texts are cut to 10 characters plus "......". Universal Image Loader fetches
 * each cover from `getSongpicsmall()` and caches it in memory and on disk. It shows
 * `message_item_icon` while loading and on failure. Recycled rows reuse their ViewHolder and have
 * the song name cleared before they are bound again.
 */
package com.drademex.fragment.music;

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
import com.drademex.entity.MusicDatabase;

import java.util.ArrayList;

public class MusicHisAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	public MusicHisAdapter(Context context, ArrayList<MusicDatabase> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
	}

	private Context context;
	View view = null;
	ViewHolder vh = null;
	ArrayList<MusicDatabase> arrayList;
	public View.OnClickListener listener;
	private DisplayImageOptions options;

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not a record key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving cover bitmap memory
		// at the cost of alpha.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.message_item_icon)
				.showImageOnFail(R.drawable.message_item_icon)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		if (convertView == null) {
			vh = new ViewHolder();
			inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.item_music_his, null);
			vh.tv_songname = (TextView) view.findViewById(R.id.tv_songname);
			vh.tv_author = (TextView) view.findViewById(R.id.tv_author);
			vh.iv_songpic = (ImageView) view.findViewById(R.id.iv_songpic);
			view.setTag(vh);
		} else {
			view = convertView;
			vh = (ViewHolder) view.getTag();
			// Only the song name is cleared here; the author text and the image are replaced
			// further down for every row.
			resetViewHolder(vh);
		}
		MusicDatabase md = arrayList.get(position);
		String auther = md.getAuthor();
		// Example: a 15-character author shows its first 10 characters and "......"; names of 10
		// or fewer characters show unchanged.
		if (auther.length() > 10) {
			auther = auther.substring(0, 10) + "......";
		}
		vh.tv_author.setText(auther);
		String tittle = md.getSongname();
		if (tittle.length() > 10) {
			tittle = tittle.substring(0, 10) + "......";
		}
		vh.tv_songname.setText(tittle);

		String url = md.getSongpicsmall();
		// The loading drawable shows in the recycled ImageView until this row's cover arrives, so
		// an old cover does not linger.
		ImageLoader.getInstance().displayImage(url, vh.iv_songpic, options);
		return view;
	}

	/**
	 * Clears the song name so stale text from the row's previous position is not left behind.
	 */
	private void resetViewHolder(ViewHolder holder) {
		holder.tv_songname.setText(null);
	}

	public void setOnCheckListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	class ViewHolder {
		public TextView tv_author;
		public TextView tv_songname;
		public ImageView iv_songpic;
	}
}
