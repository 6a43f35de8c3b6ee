/*
 * checkUpdate asks XUtil for the release info, keeps its download address in mApkUrl and compares
 * its version with the installed one. When the release is newer, a notice dialog leads to a
 * progress dialog whose worker thread streams the file to disk. That thread reports through
 * mHandler on the main looper, which moves the bar, installs on finish or toasts on failure.
 * Cancelling only sets a volatile flag that the download loop checks before each read.
 */
package com.drademex.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.data.AppConfig;
import com.drademex.http.XUtil;
import com.drademex.util.MyLog;
import com.drademex.util.MyToastView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks loadapp.php for a newer release of the app and offers to download and install it. The
 * screen that started the check hears the outcome by broadcast: "com.drademex.showupdatedialog"
 * when the update dialog shows, "com.action.no_update" when this is the released version, and
 * "com.action.new_version" when this install is newer than the release.
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	/**
	 * Message codes sent from the download thread to mHandler.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAILED = 3;

	private final Context mContext;
	private String mApkUrl;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/**
	 * Volatile because the cancel button writes it on the main thread while the download thread
	 * reads it in each loop pass.
	 */
	private volatile boolean cancelUpdate;

	/**
	 * Bound to the main looper, so the bar and dialogs change on the UI thread whichever thread
	 * sends the message.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// arg1 carries the percent computed in downloadApk.
				mProgress.setProgress(msg.arg1);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAILED:
				mDownloadDialog.dismiss();
				MyToastView.getInstance().Toast(mContext, "下载失败");
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void checkUpdate() {
		XUtil.getUpdateInfo(new XUtil.PostListener() {
			@Override
			public void code(int code, String desc) {
				// A non-zero code ends the check with no dialog and no broadcast.
				if (code != 0) {
					return;
				}
				String version;
				try {
					JSONObject json = new JSONObject(desc);
					version = json.getString("version");
					mApkUrl = json.getString("file");
				} catch (JSONException e) {
					MyLog.i(TAG, "版本信息无法解析: " + desc);
					return;
				}
				// Example: release "1.2.10" against installed "1.2.9" gives 10 - 9 = 1, so the
				// notice dialog shows.
				int newer = compareVersion(version, RmApplication.getInstance().getVersionName());
				if (newer > 0) {
					showNoticeDialog();
					mContext.sendBroadcast(new Intent("com.drademex.showupdatedialog"));
				} else {
					mContext.sendBroadcast(new Intent(newer == 0 ? "com.action.no_update" : "com.action.new_version"));
				}
			}
		});
	}

	/**
	 * Compares dotted versions part by part as numbers: "1.10" is newer than "1.9", and a missing
	 * part counts as 0, so "1.0" equals "1". Returns a positive number when a is newer than b.
	 */
	public static int compareVersion(String a, String b) {
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// Example: "1.10" against "1.9" gives 1 - 1 = 0 for the first part, then 10 - 9 = 1,
			// which is returned at once.
			int diff = part(x, i) - part(y, i);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		// Non-digits are stripped before parsing, so "2b" counts as 2 and an all-letter part as 0.
		// A digit run beyond int range makes parseInt throw.
		String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	private void showNoticeDialog() {
		final Dialog dialog = new Dialog(mContext, R.style.MyDialog);
		View v = View.inflate(mContext, R.layout.update_dialog, null);
		dialog.setContentView(v);
		v.findViewById(R.id.btn_dialog_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		v.findViewById(R.id.btn_dialog_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showDownloadDialog() {
		View v = View.inflate(mContext, R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		// Cancel only raises the flag. The dialog closes as the button is pressed, and the thread
		// stops at its next loop check without reporting finish.
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle(R.string.soft_updating).setView(v)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelUpdate = true;
					}
				}).create();
		mDownloadDialog.show();
		downloadApk();
	}

	/** Downloads the release to AppConfig.APK_DOWN_FILE, reporting progress in percent. */
	private void downloadApk() {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(mApkUrl).openConnection();
					// This is -1 when the server sends no length, and the reported progress then
					// stays at 0.
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					new File(AppConfig.APK_DOWN_FILEDIR).mkdirs();
					FileOutputStream out = new FileOutputStream(AppConfig.APK_DOWN_FILE);
					byte[] buf = new byte[4096];
					int count = 0;
					for (int n; !cancelUpdate && (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
						count += n;
						// Example: 512000 of 1024000 bytes gives 512000 * 100 / 1024000 = 50
						// percent.
						mHandler.obtainMessage(DOWNLOAD, length > 0 ? count * 100 / length : 0, 0).sendToTarget();
					}
					out.close();
					in.close();
					// A cancelled download leaves the partial file behind and sends nothing, so no
					// install starts.
					if (!cancelUpdate) {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					}
				} catch (Exception e) {
					MyLog.i(TAG, "下载失败: " + e);
					// Any exception while connecting, reading or writing ends here: the dialog is
					// dismissed and a toast shows.
					mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
				}
			}
		}.start();
	}

	private void installApk() {
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(new File(AppConfig.APK_DOWN_FILE)),
				"application/vnd.android.package-archive");
		// Required when mContext is not an activity.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(install);
	}
}
