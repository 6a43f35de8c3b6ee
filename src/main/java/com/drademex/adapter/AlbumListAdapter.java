/*
 * Backs a list or grid of albums: each row shows an AlbumInfo's title and artist name, and loads
 * its picture link into the image view through the Universal Image Loader singleton. Rows are
 * inflated once and then recycled through a ViewHolder kept as the view's tag. The click listener
 * is attached only when a row is first inflated, so setOnClickListener must be called before the
 * rows are built. Each picture view's tag carries its current row position, which tells that
 * listener which album was tapped.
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
import com.drademex.entity.AlbumInfo;

import java.util.ArrayList;

public class AlbumListAdapter extends BaseAdapter {

	private ArrayList<AlbumInfo> list = new ArrayList<AlbumInfo>();
	
	private LayoutInflater inflater;
    /**
     * Reassigned on every getView call, so it only ever refers to the holder of the row being
     * bound at that moment.
     */
    private ViewHolder vh = null;
    private Context context;
    private View.OnClickListener onClickListener;

	public AlbumListAdapter(Context mcontext, ArrayList<AlbumInfo> lists) {
        context = mcontext;
        list = lists;
	}	
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}
			
	public long getItemId(int position) {
		return position;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view;
		DisplayImageOptions options;

		// Built anew on each call: the item icon shows while loading and on failure, results are
		// cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.message_item_icon)
				.showImageOnFail(R.drawable.message_item_icon).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		if(convertView==null){
			inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.story_grid_item, null);
			vh = new ViewHolder();
			vh.tv_album_title = (TextView) view
					.findViewById(R.id.tv_album_title);
			vh.tv_artist_name = (TextView) view
					.findViewById(R.id.tv_artist_name);
			vh.iv_album_pic = (ImageView) view
					.findViewById(R.id.iv_album_pic);
			// Recycled rows keep the listener that was attached here, so a listener set after the
			// first rows were inflated never reaches them.
			vh.iv_album_pic.setOnClickListener(onClickListener);
			view.setTag(vh);
		} else {
			view = convertView;
			vh = (ViewHolder) view.getTag();
		}
		
		AlbumInfo story = list.get(position);

		// Rewritten on every bind, recycled views included, so the tag always matches the row
		// shown; a view reused for row 7 reports 7, not its old row.
		vh.iv_album_pic.setTag(position);
		
		vh.tv_album_title.setText(story.getAlbunList_title());
		vh.tv_artist_name.setText(story.getArtist_name());
		
        ImageLoader.getInstance().displayImage(story.getPi_link(),vh.iv_album_pic, options);
		
		return view;
	}

	class ViewHolder {
		public TextView tv_album_title,tv_artist_name;	
		public ImageView iv_album_pic;
	}
	
}
