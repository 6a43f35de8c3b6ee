/*
 * Shows saved messages from the MessageTable database table as a list, sorted in descending text
 * order of the data column. Each row shows a rounded image loaded from the local path kept in
 * uuid, the data text, and a dot while the message is unread. The list is reloaded off the UI
 * thread in onResume and whenever a "com.jc.msg" broadcast arrives. A tap marks the row read in
 * the database and opens ImagePagerActivity on the whole list. A long press opens a popup to
 * delete that message, share its image, or open MessageDeletActivity, storing the row's uuid and
 * data in fields the popup's click listener reads afterwards.
 */
package com.drademex.activity.action.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.drademex.R;
import com.drademex.activity.action.MessageDeletActivity;
import com.drademex.entity.MessageTable;
import com.drademex.util.ActivityCollector;
import com.drademex.util.Biantai;
import com.drademex.util.MyToastView;
import com.drademex.view.CustomPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class ImageListActivity extends AbsListViewBaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,AbsListView.OnScrollListener{

	/**
	 * Built once in onCreate and used for every row. The message icon stands in while loading, for
	 * an empty uri and on failure. Images are cached in memory and on disk, and corners are
	 * rounded with radius 20.
	 */
	DisplayImageOptions options;
	/**
	 * First visible row, saved when scrolling stops and restored after each reload so a refresh
	 * does not jump back to the top; it starts at 0.
	 */
	private int mCurPosition=0;
	public final int NUM_NULL=2;
	private ImageView message_list_null;
	private CustomPopupWindow mPopupWindow;
	/**
	 * Set by onItemLongClick from the pressed row and read later by mListener. share_media is the
	 * image file path and share_data is the row's data text; together they pick the rows to
	 * delete.
	 */
	private String share_media;
	private String share_data;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_list);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.message_item_icon)
				.showImageForEmptyUri(R.drawable.message_item_icon)
				.showImageOnFail(R.drawable.message_item_icon)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.build();
		
		// Registered here and unregistered in onDestroy; the two must stay paired, because
		// unregistering a receiver that was never registered throws.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jc.msg");
		registerReceiver(mBroadcastReceiver, filter);

        intiView();

	}

	private  BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
           
        	// Each matching broadcast triggers a full reload, wait dialog included.
        	if (intent.getAction().equals("com.jc.msg")) {
        		updateListView();
            }
        }
    };
	/**
	 * The activity itself handles item taps, long presses and scroll state for the list.
	 */
	private void intiView(){
		message_list_null=(ImageView)findViewById(R.id.message_list_null);
		listView = (ListView) findViewById(android.R.id.list);
		adapter = new ItemAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setOnScrollListener(this);

	}
	
	/**
	 * Reloading on every resume picks up changes made while another screen was in front, such as
	 * the read flag written by onItemClick.
	 */
	@Override
	public void onResume(){
		super.onResume();
		updateListView();
	}
	ItemAdapter adapter;
	private ArrayList<MessageTable> arrayList = new ArrayList<>();
	/**
	 * The query runs on a worker thread; arrayList is refilled on the UI thread right before
	 * notifyDataSetChanged, so the adapter never sees it change unannounced.
	 */
	public void updateListView(){
		// Each call starts its own thread. If a resume and a broadcast overlap, both results are
		// applied in turn and the one that finishes last stays on screen.
		waitDialogUtil.show("数据查询中...");
		new Thread(){
			public void run() {
				super.run();
				final ArrayList<MessageTable> rows = new ArrayList<>();
				// Reads the table with raw SQL rather than through LitePal models. data is read as
				// text, so the order is descending string order of that column.
				Cursor c = Connector.getDatabase().rawQuery("select * from MessageTable order by data desc", null);
		        // An empty table leaves rows empty, which shows the empty-list image and a toast
		        // below.
		        if (c != null && c.getCount()>0) {
		        	while (c.moveToNext()) {
		        		MessageTable msgTable =new MessageTable();
						String time = c.getString(c.getColumnIndex("data"));
						String path = c.getString(c.getColumnIndex("uuid"));
						int is_read = c.getInt(c.getColumnIndex("isread"));
						msgTable.setData(time);
						msgTable.setUuid(path);
						msgTable.setIsread(is_read);
						rows.add(msgTable);
					}
		        }
		        if (c != null) {
		        	c.close();
		        }
		        runOnUiThread(new Runnable() {
					public void run() {
						waitDialogUtil.dismiss();
						arrayList.clear();
						arrayList.addAll(rows);
						adapter.notifyDataSetChanged();
						if(arrayList.size()==0){
							message_list_null.setVisibility(View.VISIBLE);
							MyToastView.getInstance().Toast(ImageListActivity.this, "没有消息哦");
						}else{
							message_list_null.setVisibility(View.GONE);
							// Restores the saved scroll position only when there are rows to show.
							listView.setSelection(mCurPosition);
						}
					}
				});
				
			};
		}.start();
	}
	 @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	        if (scrollState == SCROLL_STATE_IDLE) {
	            // Only idle states are recorded, so a position in the middle of a fling is never
	            // saved.
	            mCurPosition = listView.getFirstVisiblePosition();
	        }
	    }

	    @Override
	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	    }

	    @Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	    	share_media = arrayList.get(position).getUuid();
	    	
	    	share_data = arrayList.get(position).getData();
	    	
	        // A new popup is built for each long press. xoff centres it horizontally: with a 1080
	        // px screen and a 600 px popup, (1080 - 600) / 2 gives 240.
	        mPopupWindow = new CustomPopupWindow(this, R.layout.pop);
			int width = mPopupWindow.getWidth();
			
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			int xoff = (screenWidth - width) / 2;
			int yoff = 0;
			mPopupWindow.showAsDropDown(view, xoff, -yoff);
			View mView = mPopupWindow.getView();
			LinearLayout mDelete = (LinearLayout)mView.findViewById(R.id.btn_message_delete_one);
			LinearLayout mShare = (LinearLayout)mView.findViewById(R.id.btn_message_share);
			LinearLayout mDelete_more = (LinearLayout)mView.findViewById(R.id.btn_message_delete_more);
			mDelete.setOnClickListener(mListener);
			mShare.setOnClickListener(mListener);
			mDelete_more.setOnClickListener(mListener);
			
			
			// Returning true consumes the long press, so onItemClick does not also fire for it.
			return true;
		}
	    private View.OnClickListener mListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.btn_message_delete_one://删除当前
						mPopupWindow.dismiss();
						// Deletes every row matching both data and uuid, so duplicate messages go
						// together; the file and the list go only if at least one row was removed.
						int deleted = DataSupport.deleteAll(MessageTable.class, "data=? and uuid=?",share_data,share_media);
						if(deleted!= 0){
							new File(share_media).delete();
							updateListView();
							MyToastView.getInstance().Toast(ImageListActivity.this, "删除数据成功");
						}
						break;
					case R.id.btn_message_share://分享
						share(share_media);
						break;
					case R.id.btn_message_delete_more://删除多个
						mPopupWindow.dismiss();
						Intent deleteIntent = new Intent(ImageListActivity.this,MessageDeletActivity.class);
						startActivity(deleteIntent);
						overridePendingTransition(R.anim.back_in, R.anim.back_out);
						break;
				}

				// Runs after every button, so each branch, including share, ends with the popup
				// closed.
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
			}
		};
	    @Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Ignores a tap that comes too soon after the previous one, so a double tap opens only
			// one pager.
			if (Biantai.isFastDoubleClick()) {
				return;
			}
			String message_url = arrayList.get(position).getUuid();
			String data = arrayList.get(position).getData();
			
			int isRead = arrayList.get(position).getIsread();
			// Only the database row is updated here. arrayList keeps isread 0 until the next
			// reload, so the pager receives the old value and the dot goes away on resume.
			if(isRead==0){//隐藏小圆点
				updateDb(message_url, data);//将数据库对应条目的isread改为1 即为已经阅读
			}
			
			startImagePagerActivity(position);
		}
	    
	    private void startImagePagerActivity(int position) {
			Intent intent = new Intent(this, ImagePagerActivity.class);
			// The whole list goes as a Serializable extra, so every MessageTable in it must be
			// serializable.
			intent.putExtra("images", arrayList);
			intent.putExtra("position", position);
			startActivity(intent);
		}
	    /**
	     * Writes isread = 1 to every row that matches both data and uuid. The new MessageTable
	     * only carries the value to set and is not saved as a row itself. The number of changed
	     * rows is logged.
	     */
	    public void updateDb(String uuid_id,String data){
			//更新消息条目
			MessageTable msgTable = new MessageTable();
			msgTable.setIsread(1);
			int updateAll = msgTable.updateAll("data=? and uuid=?", data,uuid_id);
			Log.i("message", "点击刷新数据库==="+updateAll);
		}
	    /**
	     * Offers the image file at the row's path to other apps through the system chooser, with
	     * the type set to any image.
	     */
	    public void share(String share_url){
	    	Uri imageUri = Uri.fromFile(new File(share_url));
	    	Intent shareIntent = new Intent();
	    	shareIntent.setAction(Intent.ACTION_SEND);
	    	shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
	    	shareIntent.setType("image/*");
	    	startActivity(Intent.createChooser(shareIntent, "分享到"));
	    }
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Undoes the registration made in onCreate and removes this activity from
			// ActivityCollector.
			unregisterReceiver(mBroadcastReceiver);
			ActivityCollector.removeActivity(this);
		}
		public void fini(View v){
	    	finish();
	    	overridePendingTransition(R.anim.return_in, R.anim.return_out);
	    }
		public void onBackPressed() {
			// Emptying the shared list makes images fade in again the next time they are shown.
			AnimateFirstDisplayListener.displayedImages.clear();
			super.onBackPressed();
		}
		class ItemAdapter extends BaseAdapter {
			
			private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

			@Override
			public int getCount() {
				return arrayList.size();
			}

			@Override
			public Object getItem(int position) {
				// Returns the position, not the message; callers read rows from arrayList by
				// index.
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				final ViewHolder holder;
				// A row view is inflated only when none is recycled. Its child views are cached in
				// a ViewHolder tag, so recycled rows skip findViewById.
				if (convertView == null) {
					view = getLayoutInflater().inflate(R.layout.item_list_image, parent, false);
					holder = new ViewHolder();
					holder.image = (ImageView) view.findViewById(R.id.image);
					holder.iv_adapter_type=(ImageView) view.findViewById(R.id.iv_adapter_type);
					holder.tv_message_item=(TextView)view.findViewById(R.id.tv_message_item);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}
				MessageTable mTable = arrayList.get(position);
				String urll = "file://"+mTable.getUuid();
				imageLoader.displayImage(urll, holder.image, options, animateFirstListener);
				holder.tv_message_item.setText(mTable.getData());
				int isRead = mTable.getIsread();
				   // INVISIBLE rather than GONE keeps the dot's space, so the row layout does not
				   // shift between read and unread.
				   if(isRead==0){
			           	holder.iv_adapter_type.setVisibility(View.VISIBLE);
			       }else{
			       	holder.iv_adapter_type.setVisibility(View.INVISIBLE);
			       }
				return view;
			}

			private class ViewHolder {
				ImageView image;
				ImageView iv_adapter_type;
				public TextView tv_message_item;
			}
		}

		/**
		 * Fades an image in over 500 ms only the first time its uri finishes loading; later loads
		 * of the same uri show at once.
		 */
		private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

			/**
			 * Static and synchronized, so it is shared by every adapter instance and every loader
			 * callback, and kept until onBackPressed clears it.
			 */
			static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}

	}
}
