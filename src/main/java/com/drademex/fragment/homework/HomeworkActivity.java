/*
 * Lets the user pick a homework subject from four buttons. A click stores a key prefix in the
 * public static `type` and a display title in `title`, then starts `HomeworkAddActivity`. That
 * screen reads both statics for its dialog title, the prefix of the uploaded text and the
 * notification it sends. So the statics must be set before the add screen opens, and they keep
 * their last values across screens.
 */
package com.drademex.fragment.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.drademex.R;

public class HomeworkActivity extends Activity implements View.OnClickListener {
	Button btn_Yunwen;
	Button btn_Shuxue;
	Button btn_Yingyu;
	Button btn_qita;
	
	//作业分类标记（1：语文作业 2：数学作业  3：英语作业  4：其它作业）
	public final static int HOMEWORK_YUWEN_FLAG=1;
	public final static int HOMEWORK_SHUXUE_FLAG=2;
	public final static int HOMEWORK_YINGYU_FLAG=3;
	public final static int HOMEWORK_QITA_FLAG=4;
	/**
	 * Null until the first subject click; otherwise one of "chinese_", "math_", "english_" or
	 * "others_", followed by an underscore so it can be joined directly to content.
	 */
	public static String type;
	public static String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework);
		initView();
	}

	private void initView() {
		btn_Yunwen = (Button) findViewById(R.id.btn_homework_yuwen);
		btn_Shuxue = (Button) findViewById(R.id.btn_homework_shuxue);
		btn_Yingyu = (Button) findViewById(R.id.btn_homework_yingyu);
		btn_qita = (Button) findViewById(R.id.btn_homework_qita);

		btn_Yunwen.setOnClickListener(this);
		btn_Shuxue.setOnClickListener(this);
		btn_Yingyu.setOnClickListener(this);
		btn_qita.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both statics are written before the add screen is started, because that screen reads
		// them in its own onCreate.
		switch (v.getId()) {
		case R.id.btn_homework_yuwen:
			type="chinese_";
			title="语文作业";
			break;
		case R.id.btn_homework_shuxue:			
			type="math_";
			title="数学作业";
			break;
		case R.id.btn_homework_yingyu:
			type="english_";
			title="英语作业";
			break;
		case R.id.btn_homework_qita:
			type="others_";
			title="其它作业";
			break;		
		// An unknown id leaves `type` and `title` as an earlier click set them, and the add screen
		// still opens below.
		default:
			break;
		}
		Intent intent = new Intent();
		intent.setClass(HomeworkActivity.this, HomeworkAddActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * The return animation is set right after finish() because Android applies
	 * overridePendingTransition to the transition that was just requested.
	 */
	public void back(View v) {
		finish();
		overridePendingTransition(R.anim.return_in, R.anim.return_out);
	}

}
