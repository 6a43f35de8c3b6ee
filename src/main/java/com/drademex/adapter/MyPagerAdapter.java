/*
 * Serves a fixed list of prebuilt views to a ViewPager. A page's view is added to the container
 * when the page is instantiated and removed when it is destroyed. The view itself serves as the
 * page key, so isViewFromObject is an identity check. Each callback logs under the tag "info".
 */
package com.drademex.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MyPagerAdapter extends PagerAdapter {
	    /**
	     * The caller's list is used directly, so changes to it take effect only after
	     * notifyDataSetChanged, as PagerAdapter requires.
	     */
	    private ArrayList<View> views = new ArrayList<View>();
	    
	    public MyPagerAdapter(ArrayList<View> views) {
	        this.views = views;
	    }
		
	    @Override
	    public void finishUpdate(ViewGroup container) {
	        Log.i("info", "finishUpdate");
	    }
	    
	    @Override
	    public void startUpdate(ViewGroup container) {
	        Log.i("info", "startUpdate");
	    }
		
	    @Override
		public int getCount() {
	        Log.i("info", "getCount--"+views.size());
			return views.size();
		}
	    
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			
	        // Finds the view by position instead of using the key object; the two agree as long as
	        // the list has not been reordered since the page was added.
	        View v = views.get(position);
	        container.removeView(v);
	        Log.i("info", "destroyItem,position="+position);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			// 获取到当前的view
	        View v = views.get(position);
	        // 加载到容器
	        container.addView(v);
	        Log.i("info", "instantiateItem,position="+position);
	        // The returned key is the view itself, which is what the identity test in
	        // isViewFromObject expects.
	        return v;
		}
		
		@Override
		public boolean isViewFromObject(View v, Object o) {
	        Log.i("info", "isViewFromObject");
			return v == o;
		}
}
