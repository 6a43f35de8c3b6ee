package com.drademex.view;

import android.view.View;

import com.drademex.R;

/**
 * Swaps a parent's background to show which of its buttons is pressed.
 */
public class TvControlView {
	
	/**
	 * When pressed is true, the pressed image for the button's id is set. When false, both
	 * volume buttons share one normal image and the four direction buttons share another. Ids not
	 * listed leave the background unchanged.
	 */
	public static void ChangeStyle(View parentView,View view,boolean pressed){
		if(pressed){
			switch (view.getId()) {
			case R.id.btn_voice_requ:
				parentView
						.setBackgroundResource(R.drawable.voice_dec__down_bg);
				break;
			case R.id.btn_voice_add:
				parentView
						.setBackgroundResource(R.drawable.voice_inc_down_bg);
				break;
			case R.id.btn_tv_up:
				parentView.setBackgroundResource(R.drawable.director_up);
				break;
			case R.id.btn_tv_left:
				parentView.setBackgroundResource(R.drawable.director_left);
				break;
			case R.id.btn_tv_right:
				parentView.setBackgroundResource(R.drawable.director_right);
				break;
			case R.id.btn_tv_down:
				parentView.setBackgroundResource(R.drawable.director_down);
				break;
			default:
				break;
			}
		}else{
			switch (view.getId()) {
			case R.id.btn_voice_requ:
				parentView.setBackgroundResource(R.drawable.voice_normal_bg);
				break;
			case R.id.btn_voice_add:
				parentView.setBackgroundResource(R.drawable.voice_normal_bg);
				break;
			case R.id.btn_tv_up:
				parentView.setBackgroundResource(R.drawable.director_normal);
				break;
			case R.id.btn_tv_left:
				parentView.setBackgroundResource(R.drawable.director_normal);
				break;
			case R.id.btn_tv_right:
				parentView.setBackgroundResource(R.drawable.director_normal);
				break;
			case R.id.btn_tv_down:
				parentView.setBackgroundResource(R.drawable.director_normal);
				break;
			default:
				break;
			}
		}
		
	}

}
