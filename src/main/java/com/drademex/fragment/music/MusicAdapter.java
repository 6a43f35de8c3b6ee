/*
 * Binds a list of `MusicEntity` to rows that show the singer and the song name, each cut to 10
 * characters. Each row's check image carries its entity as the view tag and the adapter's shared
 * click listener. A handler can therefore read the tapped song from the clicked view's tag. The
 * listener is applied in getView, so rows bound before `setOnCheckListener` is called keep the
 * earlier listener.
 */
package com.drademex.fragment.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drademex.R;
import com.drademex.entity.MusicEntity;

import java.util.ArrayList;

public class MusicAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	public MusicAdapter(Context context, ArrayList<MusicEntity> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
	}

	private Context context;
	/**
	 * `view` and `vh` are scratch fields reused on every getView call, not state kept for each
	 * row.
	 */
	View view = null;
	ViewHolder vh = null;
	ArrayList<MusicEntity> arrayList;
	public View.OnClickListener listener;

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
		// The row id is just the position, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when there is no recycled view; otherwise the holder stored
		// in the tag avoids repeated findViewById calls.
		if (convertView == null) {
			vh = new ViewHolder();
			inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.item_music, null);
			vh.tv_item_title = (TextView) view.findViewById(R.id.tv_item_name);
			vh.tv_item_album = (TextView) view.findViewById(R.id.tv_item_albun);
			vh.ck_music = (ImageView) view.findViewById(R.id.iv_music_check);
			view.setTag(vh);
		} else {
			view = convertView;
			vh = (ViewHolder) view.getTag();
		}
		MusicEntity md = arrayList.get(position);
		String auther = md.getAuther();
		// Truncation example: a 12-character name keeps its first 10 characters followed by
		// "......".
		if (auther.length() > 10) {
			auther = auther.substring(0, 10) + "......";
		}
		vh.tv_item_album.setText("歌手:" + auther);
		String tittle = md.getTitle();
		if (tittle.length() > 10) {
			tittle = tittle.substring(0, 10) + "......";
		}
		vh.tv_item_title.setText("歌名:" + tittle);
		// The listener and the tag are reset on each bind, so a recycled image always points to
		// the entity at the current position.
		vh.ck_music.setOnClickListener(listener);
		vh.ck_music.setTag(md);
		return view;
	}

	public void setOnCheckListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	class ViewHolder {
		public TextView tv_item_album;
		public TextView tv_item_title;
		ImageView ck_music;
	}
}
