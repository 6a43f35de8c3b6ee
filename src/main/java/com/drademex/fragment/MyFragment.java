/*
 * Shows the account page. On creation it inflates the settings layout, fills the name, account and
 * robot-name labels from the RmApplication singleton, wires taps to other screens and sets the
 * role label. Each resume schedules a user-icon load two seconds later. View fields are assigned
 * in initView and read by addListener, judgeIdentity and loadImage, so initView must run first, as
 * onCreateView does. username is captured once in initView and later reused as the photoNum extra.
 */
package com.drademex.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.activity.action.AddFriendActivity;
import com.drademex.activity.action.HeadsetActivity;
import com.drademex.activity.ui.SettingActivity;
import com.drademex.data.SharedPreferencesHelper;
import com.drademex.util.MyToastView;
import com.drademex.view.RippleTextView;

public class MyFragment extends Fragment implements View.OnClickListener {

	private ImageView iv_user;
	private TextView phone_number;

	private RippleTextView iv_cheakcode, set_setting, lay_tucao, set_connection;
	private TextView tv_username, tv_robotname, identity_text;
	private ImageView iv_set_back, click_button;
	RelativeLayout rela_set_img;
	/**
	 * Built in onCreateView before any load can run, then shared by every loadImage call.
	 */
	private DisplayImageOptions options;

	String username;
	private RelativeLayout rela_checkcode;
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment, so the
	 * delayed icon load runs on that thread.
	 */
	Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_layout, container, false);
		// The same default avatar shows while loading and on failure. RGB_565 stores 2 bytes per
		// pixel instead of ARGB_8888's 4 and drops alpha. Memory and disk caching let a revisit
		// reuse the image.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.person_moren).showImageOnFail(R.drawable.person_moren).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// Order matters: initView assigns every field that addListener and judgeIdentity
		// dereference.
		initView(view);
		addListener();
		judgeIdentity();
		return view;
	}

	/**
	 * An admin value longer than 2 characters marks the owner, which shows the extra button, the
	 * check-code row and a red label. Otherwise the role string is matched by substring, and
	 * "friend" is tested before "family". A role containing neither leaves the layout's text
	 * unchanged.
	 */
	private void judgeIdentity() {
		if (RmApplication.getInstance().getAdmin() != null && RmApplication.getInstance().getAdmin().length() > 2) {
			click_button.setVisibility(View.VISIBLE);
			identity_text.setText("主人");
			identity_text.setTextColor(Color.RED);
			rela_checkcode.setVisibility(View.VISIBLE);
		} else {
			String rolename = RmApplication.getInstance().getUserrole();
			if (rolename.contains("friend")) {
				identity_text.setText("朋友");
			} else if (rolename.contains("family")) {
				identity_text.setText("家人");
			}
		}
	}

	private void initView(View view) {

		iv_set_back = (ImageView) view.findViewById(R.id.iv_set_back);
		iv_set_back.setOnClickListener(this);
		tv_robotname = (TextView) view.findViewById(R.id.tv_robotname);
		String childName = RmApplication.getInstance().getChildname();
		// Keeps only the second underscore-separated piece: "home_bot" becomes "bot" and "a_b_c"
		// becomes "b". "bot_" stays whole because split drops the trailing empty piece and leaves
		// one element.
		if (childName.contains("_")) {
			String[] strs = childName.split("_");
			if (strs.length > 1) {
				childName = childName.split("_")[1];
			}
		}
		tv_robotname.setText(childName);

		username = RmApplication.getInstance().getUserName();

		phone_number = (TextView) view.findViewById(R.id.phone_number);
		phone_number.setText("账号：" + username);

		iv_user = (ImageView) view.findViewById(R.id.iv_userpic);
		rela_set_img = (RelativeLayout) view.findViewById(R.id.rela_set_img);

		tv_username = (TextView) view.findViewById(R.id.tv_username);
		iv_cheakcode = (RippleTextView) view.findViewById(R.id.iv_cheakcode);
		set_setting = (RippleTextView) view.findViewById(R.id.set_setting);
		lay_tucao = (RippleTextView) view.findViewById(R.id.set_tocao);
		set_connection = (RippleTextView) view.findViewById(R.id.set_connection);

		rela_checkcode = (RelativeLayout) view.findViewById(R.id.rela_checkcode);
		click_button = (ImageView) view.findViewById(R.id.imageView6);
		identity_text = (TextView) view.findViewById(R.id.identity_text);

		// Initialised with the host activity each time this view is built.
		SharedPreferencesHelper.init(getActivity());
		String nickName = RmApplication.getInstance().getNickname();

		// A nickname containing "land" is cut to the text before its first underscore and written
		// back to RmApplication, so later reads get the short form. "tom_land" becomes "tom",
		// while "island" has no underscore and is kept whole.
		if (nickName.contains("land")) {
			nickName = nickName.split("_")[0];
			RmApplication.getInstance().setNickname(nickName);
		}
		tv_username.setText(nickName);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume queues one more loadImage call 2000 ms later on handler; earlier posts are
		// not removed.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadImage();
			}
		}, 2000);

	}

	/**
	 * Reads the user name fresh from RmApplication rather than using the username field. Only an
	 * 11-character name is turned into a remote icon path (the name plus .jpg). Any other length,
	 * such as 10 or 12 characters, shows the bundled default avatar and makes no request.
	 */
	public void loadImage() {

		String name = RmApplication.getInstance().getUserName();
		if (name.length() == 11) {
			String url_pic = "http://server.example:88/upload/usericon/" + name + ".jpg";
			// options supplies the placeholder and caching. The listener acts only on failure,
			// where it sets the same drawable that showImageOnFail names.
			ImageLoader.getInstance().displayImage(url_pic, iv_user, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					iv_user.setImageResource(R.drawable.person_moren);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		} else {
			iv_user.setImageResource(R.drawable.person_moren);
		}
	}

	/**
	 * RippleTextView rows report taps through OnChangeListener, while the avatar and the info row
	 * use plain click listeners. Every screen opened here except TucaoActivity uses the
	 * back_in/back_out transition.
	 */
	private void addListener() {

		set_connection.setOnChangeListener(new RippleTextView.OnChangeListener() {

			@Override
			public void onChange() {
				// Shows the device id from RmApplication in a toast instead of opening a screen.
				MyToastView.getInstance().Toast(getActivity(), "当前机器人ID =" + RmApplication.getInstance().getDeviceId_2());
			}
		});
		lay_tucao.setOnChangeListener(new RippleTextView.OnChangeListener() {

			@Override
			public void onChange() {
				Intent tucao = new Intent();
				tucao.setClass(getActivity(), TucaoActivity.class);
				startActivity(tucao);
			}
		});
		set_setting.setOnChangeListener(new RippleTextView.OnChangeListener() {
			@Override
			public void onChange() {
				Intent setting = new Intent();
				setting.setClass(getActivity(), SettingActivity.class);
				startActivity(setting);
				getActivity().overridePendingTransition(R.anim.back_in, R.anim.back_out);
			}
		});
		iv_user.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(getActivity(), HeadsetActivity.class);
				// Passes the user name captured in initView, not a fresh read from RmApplication.
				i.putExtra("photoNum", username);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.back_in, R.anim.back_out);
			}
		});
		iv_cheakcode.setOnChangeListener(new RippleTextView.OnChangeListener() {
			@Override
			public void onChange() {
				// Unlike judgeIdentity, any non-empty admin value is enough here; with none, the
				// tap does nothing.
				if (RmApplication.getInstance().getAdmin() != null && RmApplication.getInstance().getAdmin().length() > 0) {
					startActivity(new Intent(getActivity(), AddFriendActivity.class));
					getActivity().overridePendingTransition(R.anim.back_in, R.anim.back_out);
				}
			}
		});
		rela_set_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent info = new Intent();
				info.setClass(getActivity(), InformationActivity.class);
				startActivity(info);
				getActivity().overridePendingTransition(R.anim.back_in, R.anim.back_out);
			}
		});
	}

	public static final int TOUXIANG_SET = 1;
	public static final int ZHUXIAO = 2;
	public static final int EXIT = 3;

	/**
	 * Only the back image is registered with this listener, so any click reaching here closes the
	 * host activity.
	 */
	@Override
	public void onClick(View v) {
		getActivity().finish();
	}

}
