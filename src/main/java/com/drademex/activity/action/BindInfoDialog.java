/*
 * A dialog-styled form that collects a family member's relation name and a child's name, sex and
 * age, then starts MipcaActivity with them as the extras childName, nickName, childSex and
 * childAge. The relation spinner is filled from the fixed nicknames array. Choosing the last entry
 * "其他" clears the chosen nickname and shows a free-text field, which is read only when OK is
 * pressed. Checks run in order and stop at the first failure with a toast. This activity stays
 * open after starting the next screen.
 */
package com.drademex.activity.action;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.drademex.R;
import com.drademex.activity.BaseActivity;
import com.drademex.adapter.NicknameAdapter;
import com.drademex.util.ActivityCollector;
import com.drademex.util.MyLog;
import com.drademex.util.MyToastView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ShowToast")
public class BindInfoDialog extends BaseActivity implements View.OnClickListener {

	private Spinner spinner_bind_nickname,spinner_bind_sex,spinner_bind_age;
	private EditText editText_bind_name,et_nicknameother;
	private Button btn_bind_cancel;
	private Button btn_bind_ok;
	/**
	 * The spinner listener sets this field, and an empty string means "其他" was chosen.
	 */
	String nickname;
	ArrayList<String> snickList = new ArrayList<>();
	/**
	 * Both are rebuilt on every OK press.
	 */
	private Pattern p;
	private Matcher m;
	private String[] nicknames = {"爸爸","妈妈","爷爷","奶奶","哥哥","弟弟","姐姐","妹妹","其他"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_info);
		// The form can be left only through its buttons or the system back key.
		setFinishOnTouchOutside(false);
		
		intiView();
		
		addListener();
	}

	private void addListener() {
		spinner_bind_nickname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The adapter was built on snickList in the same order, so position indexes it
				// directly: position 8 gives "其他".
				nickname = snickList.get(position).toString();
				MyLog.i("main", "====== 选择的nickname = "+nickname);
				if (nickname.equals("其他")) {
					// The empty string tells onClick to take the typed text from et_nicknameother.
					nickname = "";
					et_nicknameother.setVisibility(View.VISIBLE);
				}else{
					et_nicknameother.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void intiView() {
		spinner_bind_nickname = (Spinner) findViewById(R.id.spinner_bind_nickname);
		// Clearing first keeps the list at exactly the nine entries, even if this runs again.
		snickList.clear();
		for (int i = 0; i < nicknames.length; i++) {
			snickList.add(nicknames[i]);
		}
		NicknameAdapter nickAdapter = new NicknameAdapter(snickList ,this);
		spinner_bind_nickname.setAdapter(nickAdapter);
		
		et_nicknameother = (EditText) findViewById(R.id.et_nicknameother);
		
		spinner_bind_sex = (Spinner) findViewById(R.id.spinner_bind_sex);
		spinner_bind_age = (Spinner) findViewById(R.id.spinner_bind_age);
		
		editText_bind_name = (EditText) findViewById(R.id.editText_bind_name);
	
		btn_bind_cancel = (Button) findViewById(R.id.btn_bind_cancel);
		btn_bind_cancel.setOnClickListener(this);
		
		btn_bind_ok = (Button) findViewById(R.id.btn_bind_ok);
		btn_bind_ok.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bind_cancel:
			finish();
			break;

		case R.id.btn_bind_ok:
			// a local copy: the field keeps the spinner's choice, so "其他" rereads the text each time
			String nickname = this.nickname;
			//判断昵称是否输入
			if (TextUtils.isEmpty(nickname)) {
				// This path is taken only in "其他" mode, where the typed text becomes the nickname.
				nickname = et_nicknameother.getText().toString();
				MyLog.i("main", "==nickname ="+nickname);
			}
			MyLog.i("main", "==nickname ="+nickname);
			// Still empty here means "其他" was chosen but nothing was typed.
			if (TextUtils.isEmpty(nickname)) {
				MyToastView.getInstance().Toast(BindInfoDialog.this,"请输入昵称");
				break;
			}
			if (TextUtils.isEmpty(nickname)) {
				nickname = et_nicknameother.getText().toString();
			}
			
			//人成员昵称必须是中文
			p = Pattern.compile("[\u4e00-\u9fa5]");
			m = p.matcher(nickname); 
			if (!m.find()) {  
				MyToastView.getInstance().Toast(BindInfoDialog.this,"成员请输入中文");
				break;
			}
			
			//获取小孩昵称
			String child_name = editText_bind_name.getText().toString(); 
			// Only an empty name is rejected, so a name of spaces alone passes.
			if(TextUtils.isEmpty(child_name)){
				MyToastView.getInstance().Toast(BindInfoDialog.this, "请输入小孩昵称");
				break;
			}
			
			//获取小孩性别
			String childSex = spinner_bind_sex.getSelectedItem().toString();
			// Sex and age are checked as the text of the selected spinner item, and an item whose
			// text is empty is rejected.
			if(childSex.isEmpty()){
				MyToastView.getInstance().Toast(BindInfoDialog.this, "请输入小孩性别");
				break;
			}
			
			//获取小孩年龄
			String childAge = spinner_bind_age.getSelectedItem().toString();
			if(childAge.isEmpty()){
				MyToastView.getInstance().Toast(BindInfoDialog.this, "请输入小孩年龄");
				break;
			}
			// The extras carry all four values as strings under these keys.
			Intent intent = new Intent();
			intent.setClass(this,MipcaActivity.class);
			intent.putExtra("childName", child_name);
			intent.putExtra("nickName", nickname);
			intent.putExtra("childSex", childSex);
			intent.putExtra("childAge", childAge);
			
			MyLog.i("main", "=====选择的nickname = "+nickname +"  //"+child_name+"   ///"+childSex+"  //"+childAge);
			// This activity is not finished here, so it stays beneath MipcaActivity.
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This removes the entry that BaseActivity.onCreate added to ActivityCollector.
		ActivityCollector.removeActivity(this);
	}
	
	
	
}
