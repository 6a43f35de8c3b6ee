package com.selradex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drademex.R;

public class Util {

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** 1 on mobile data, 0 on any other network, -1 when there is none. */
	public static int getNetWork(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// Wifi, ethernet and every other non-mobile type count as 0.
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 0;
	}

	/** The network kind the AV layer is told: 0 none, 1 wifi, 2 mobile data or another. */
	public static int getNetWorkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/** The room number of a login name, which is a phone number. */
	public static int changeNum(String num) {
		// Throws NumberFormatException for an empty or non-digit name. The remainder keeps a
		// non-negative result below Integer.MAX_VALUE, e.g. 13900000001 % 2147483647 = 1015098119;
		// a negative number stays negative.
		return (int) (Long.parseLong(num) % Integer.MAX_VALUE);
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager gives null, which every caller treats as no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static ProgressDialog newProgressDialog(Context context, int msgId) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(msgId));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}

	public static AlertDialog newErrorDialog(Context context, int titleId) {
		return new AlertDialog.Builder(context).setTitle(titleId)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.app_ok, null).create();
	}
}
