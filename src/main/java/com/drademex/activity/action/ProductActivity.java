package com.drademex.activity.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drademex.activity.action.login.LoginPasswordActivity;
import com.drademex.activity.ui.MainActivity;

/**
 * Where the start screens hand the user on (no screen of its own): flag 1, logged in with a
 * robot, goes to the main screen; flag 0, not logged in, to login.
 */
public class ProductActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing flag counts as 0. Any value but 1 goes to login.
		int flag = getIntent().getIntExtra("flag", 0);
		startActivity(new Intent(this, flag == 1 ? MainActivity.class : LoginPasswordActivity.class));
		// Finished at once, so back never returns to this empty screen.
		finish();
	}
}
