/*
 * Shows a first-run walkthrough. Five drawable ids go to a GuiderAdapter inside a ViewPager, and a
 * row of dot ImageViews, one per page, marks the page in view. Each page change calls
 * onPageSelected, which recolors the dots through setImageBackground and shows the enter panel
 * only on the last page. Pressing the enter button stores the firstinstall flag, which
 * SplashActivity reads to skip this screen, then opens ProductActivity with flag 0 and finishes.
 * initView must run before addListener, because the listener is set on the button that initView
 * looks up.
 */
package com.drademex.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drademex.R;
import com.drademex.activity.BaseActivity;
import com.drademex.activity.action.ProductActivity;
import com.drademex.adapter.GuiderAdapter;
import com.drademex.util.ActivityCollector;
import com.drademex.view.RippleTextView;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	private ViewPager pager;
	/**
	 * Drawable resource ids of the guide pages, filled by createViews. Its size sets both the dot
	 * count and the modulus in onPageSelected.
	 */
	ArrayList<Integer> views = null;
	/**
	 * Dot indicators parallel to views: tips[i] marks page i.
	 */
	private ImageView[] tips;
	RippleTextView btn_guider_login;
	private RelativeLayout guider_rela;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initView();
		addListener();
	}

	private void addListener() {
		btn_guider_login.setOnChangeListener(new RippleTextView.OnChangeListener() {
			
			@Override
			public void onChange() {
				// Once firstinstall is true, SplashActivity skips the guide on later launches.
				app.setSettingBoolean("firstinstall", true);// 不再为第一次
				Intent intent = new Intent();
				intent.setClass(GuideActivity.this, ProductActivity.class);
				intent.putExtra("flag", 0);
				startActivity(intent);
				// Finishing removes the guide from the back stack, so Back from ProductActivity
				// does not return here.
				finish();

			}
		});
		
	}

	/**
	 * 加载pager中子view，设置tips中的image
	 */
	private void initView() {
		// createViews also assigns the views field itself, so the returned list is that same list.
		views = createViews();
		guider_rela =  (RelativeLayout) findViewById(R.id.guider_rela);
		btn_guider_login = (RippleTextView) findViewById(R.id.btn_guider_login);
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
		tips = new ImageView[views.size()];
		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(this);
			// Zero-size placeholder params; addView below gives the dot the margin params instead.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
			tips[i] = imageView;
			// Page 0 is shown first, so its dot starts red and the rest start white.
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.red_poi);
			} else {
				tips[i].setBackgroundResource(R.drawable.white_poi);
			}

			// 此处设置间距
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			// Margins are raw pixels, not dp, so the spacing changes with screen density.
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.bottomMargin = 30;
			viewGroup.addView(imageView, layoutParams);
		}

		pager = (ViewPager) findViewById(R.id.viewpager);

		// 适配器
		GuiderAdapter adapter = new GuiderAdapter(this, views);
		pager.setAdapter(adapter);
		// The activity receives page changes itself, and only onPageSelected does any work.
		pager.setOnPageChangeListener(this);
		pager.setCurrentItem(0);
		
	}

	/**
	 * 定义需要加载的引导图片
	 */
	private ArrayList<Integer> createViews() {

		views = new ArrayList<Integer>();
		views.add(R.drawable.guider_voice);
		views.add(R.drawable.guider_message);
		views.add(R.drawable.guider_share);
		views.add(R.drawable.guider_bind);
		views.add(R.drawable.guider_video);
		return views;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {

		int pos = position % views.size();
		// For example, position 2 gives pos 2 of 5; the modulo keeps the index inside tips. The
		// enter panel guider_rela shows only at position 4, the last of the five pages that
		// createViews adds.
		setImageBackground(pos);
		
		// 最后一页显示进入按钮
		if (position == 4) {
			guider_rela.setVisibility(View.VISIBLE);
		} else {
			guider_rela.setVisibility(View.GONE);
		}
		
	}

	/*
	 * 根据当前页面设置图片的背景从而达到选中与非选中的效果
	 */
	private void setImageBackground(int selectItems) {
		// Exactly one dot, the one at selectItems, turns red. All others are reset to white, so no
		// red is left over from the previous page.
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.red_poi);
			} else {
				tips[i].setBackgroundResource(R.drawable.white_poi);
			}
		}
	}

}
