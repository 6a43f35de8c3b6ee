/*
 * Supplies pages for a ViewPager, one per MessageTable entry, and each page shows a local image
 * file whose path is the entry's uuid. instantiateItem inflates a page, starts an asynchronous
 * load through the shared ImageLoader and adds the page to the container; destroyItem removes that
 * same view again. The page view itself serves as the key object, which is why isViewFromObject
 * compares by identity. A spinner and a label are shown while the image loads and hidden once it
 * succeeds or fails.
 */
package com.drademex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.drademex.R;
import com.drademex.entity.MessageTable;
import com.drademex.view.waitdialog.AVLoadingIndicatorView;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

	Context mContext = null;
	/**
	 * The constructor replaces this empty list with the caller's list reference, so the adapter
	 * reads whatever that list holds at call time.
	 */
	private ArrayList<MessageTable> picList = new ArrayList<MessageTable>();

	public ViewPagerAdapter(Context context, ArrayList<MessageTable> arrayList) {
		mContext = context;
		this.picList = arrayList;
	}

	@Override
	public int getCount() {
		return picList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated page as its key, so a plain reference match
		// identifies it.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				// URI为空时的图片
				.showImageForEmptyUri(R.drawable.message_item_icon)
				// 加载失败时的图片
				.showImageOnFail(R.drawable.message_item_icon)
				// 在ImageView加载前将ImageView清空
				.resetViewBeforeLoading(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true)
				// 设置图片的缩放方式
				.imageScaleType(ImageScaleType.EXACTLY)
				// 设置图片的解码类型
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 考虑EXIF参数
				.considerExifParams(true)
				// 图片加载好后渐入的动画时间
				.displayer(new FadeInBitmapDisplayer(300))
				// 构建完成
				.build();
		// Because getCount equals the list size, position is already in range and index equals
		// position; for example, with 3 entries, position 2 gives index 2.
		int index = position % picList.size();
		String pic_url = "file://" + picList.get(index).getUuid();

		View view = LayoutInflater.from(mContext).inflate(R.layout.viewpager_item, null);
		view.setTag(index);
		final AVLoadingIndicatorView spinner = (AVLoadingIndicatorView) view.findViewById(R.id.loading);
		final ImageView imageView = (ImageView) view.findViewById(R.id.image_detail);
		final TextView tv = (TextView) view.findViewById(R.id.tv_item_loading);
		// The listener's three callbacks only toggle the spinner and label; the image itself is
		// set by ImageLoader using the options above.
		ImageLoader.getInstance().displayImage(pic_url, imageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setVisibility(View.VISIBLE);
				tv.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				spinner.setVisibility(View.GONE);
				tv.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				spinner.setVisibility(View.GONE);
				tv.setVisibility(View.GONE);
			}
		});
		// The page must be in the container before it is returned, or the pager would hold a key
		// with nothing on screen.
		container.addView(view);
		return view;
	}
}
