/*
 * Shows a pressed or released background for the volume and direction buttons. `ChangeStyle` picks
 * the drawable by the id of `iv` but sets it on `v`, so the view that changes can differ from the
 * view that was touched. When pressed, each id gets its own drawable. When released, the two
 * volume ids share one normal drawable and the four direction ids share another. Any other id
 * leaves `v` as it was.
 */
package com.drademex.fragment.fun;

import android.view.View;

import com.drademex.R;

public class TvControlView {

	/**
	 * `isDown` picks between the per-button pressed drawable and the shared released drawable;
	 * `iv` only supplies the id to match.
	 */
	public static void ChangeStyle(View v, View iv, boolean isDown) {
		if (isDown) {
			switch (iv.getId()) {
			case R.id.btn_voice_requ:
				v.setBackgroundResource(R.drawable.voice_dec__down_bg);
				break;
			case R.id.btn_voice_add:
				v.setBackgroundResource(R.drawable.voice_inc_down_bg);
				break;
			case R.id.btn_tv_up:
				v.setBackgroundResource(R.drawable.director_up);
				break;
			case R.id.btn_tv_left:
				v.setBackgroundResource(R.drawable.director_left);
				break;
			case R.id.btn_tv_right:
				v.setBackgroundResource(R.drawable.director_right);
				break;
			case R.id.btn_tv_down:
				v.setBackgroundResource(R.drawable.director_down);
				break;

			default:
				break;
			}
		} else {

			// On release, only two drawables are used: `voice_normal_bg` for both volume ids and
			// `director_normal` for all four direction ids.
			switch (iv.getId()) {
			case R.id.btn_voice_requ:
				v.setBackgroundResource(R.drawable.voice_normal_bg);
				break;
			case R.id.btn_voice_add:
				v.setBackgroundResource(R.drawable.voice_normal_bg);
				break;
			case R.id.btn_tv_up:
				v.setBackgroundResource(R.drawable.director_normal);
				break;
			case R.id.btn_tv_left:
				v.setBackgroundResource(R.drawable.director_normal);
				break;
			case R.id.btn_tv_right:
				v.setBackgroundResource(R.drawable.director_normal);
				break;
			case R.id.btn_tv_down:
				v.setBackgroundResource(R.drawable.director_normal);
				break;

			default:
				break;
			}
		}

	}

}
