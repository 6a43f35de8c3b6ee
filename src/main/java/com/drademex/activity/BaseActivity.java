/*
 * Base activity that every screen extending it uses to get shared singletons (the application
 * object, the image loader, a wait-dialog helper and the Qavsdk control) and to join
 * ActivityCollector when created. On each resume it records itself as the application's current
 * activity. It builds legacy managed dialogs by id: a login progress dialog and two error dialogs,
 * whose messages onPrepareDialog sets. showToastMessage needs onResume to have run first, because
 * that is where its handler is created.
 */
package com.drademex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.selradex.QavsdkControl;
import com.selradex.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.util.ActivityCollector;
import com.drademex.util.WaitDialogUtil;

public class BaseActivity extends Activity{
	/**
	 * These are the ids for showDialog. onCreateDialog builds dialogs for three of them, and any
	 * other id, DIALOG_LOGOUT included, falls to default and returns null.
	 */
	protected static final int DIALOG_LOGIN = 0;
	protected static final int DIALOG_LOGOUT = 1;
	protected static final int DIALOG_LOGIN_ERROR = 2;
	protected static final int DIALOG_NET_ERROR = 3;
	protected RmApplication app;
	
	public WaitDialogUtil waitDialogUtil;
	
	protected ProgressDialog mDialogLogin = null;
	protected ProgressDialog mDialogLogout = null;
	/**
	 * The handler is created in onResume on the main thread, so the runnables it posts run on that
	 * thread.
	 */
	private Handler mToastMessageHandler = null;
	protected QavsdkControl mQavsdkControl;
	protected ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = RmApplication.getInstance();
		if(imageLoader == null){
			imageLoader = ImageLoader.getInstance();
		}
		if(waitDialogUtil == null){
			waitDialogUtil = new WaitDialogUtil(this);
		}
		mQavsdkControl = app.getMulQavsdkControl();
		// Subclasses remove themselves from ActivityCollector in their own onDestroy, because this
		// class's onDestroy does not.
		ActivityCollector.addActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mToastMessageHandler == null){
			mToastMessageHandler = new Handler();
		}
		// This runs on every return to the foreground, so the application always points at the
		// visible screen.
		app.setCurrActivity(this);
	}
	
	protected void registerBroadCast(BroadcastReceiver mBroadcastReceiver,String action) {
		// A null or empty action leaves the receiver unregistered, and the filter matches only
		// that single action.
		if (!TextUtils.isEmpty(action)) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(action);
			registerReceiver(mBroadcastReceiver, intentFilter);
		}
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_LOGIN:
			
			// The progress dialog is also kept in mDialogLogin, which gives subclasses a handle to
			// it once showDialog has built it.
			dialog = mDialogLogin = Util.newProgressDialog(this,R.string.at_login);
			break;
		case DIALOG_NET_ERROR:
			dialog = Util.newErrorDialog(this, R.string.net_failed);
			break;
		case DIALOG_LOGIN_ERROR:
			dialog = Util.newErrorDialog(this, R.string.login_failed);
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_NET_ERROR:
			((AlertDialog) dialog).setMessage(getString(R.string.error_net));
			break;
		case DIALOG_LOGIN_ERROR:
			((AlertDialog) dialog).setMessage(getString(R.string.error_code_prefix));
			break;
		default:
			break;
		}
	}

	public void showToastMessage(final String strMsg) {
		// Posting through the handler shows the toast on the main thread even when the caller is a
		// background thread.
		mToastMessageHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
