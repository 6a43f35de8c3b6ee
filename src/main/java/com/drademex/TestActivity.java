/*
 * Activity that shows the activity_test layout and registers a click listener on btn1 whose
 * handler does nothing.
 */
package com.drademex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class TestActivity extends Activity{

	private TextView textView1; 
	Button btn1,btn2,btn3,btn4;


	RmApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);

		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

}
