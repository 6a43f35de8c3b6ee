/*
 * Sends requests to the app's backend over HTTP with xUtils and hands the results back through
 * PostListener.code(statusCode, data). Each method builds its own HttpUtils and parameters, sends
 * asynchronously and reports -1 on transport failure. Most also parse the JSON "statusCode" field
 * before forwarding the raw body. getUpdateInfo, doRequestRegister, englishInfo and updateInfo
 * share the static timer and isTimeout flag, so starting one of them cancels the pending timeout
 * of any earlier one. parseEnglish and parseData turn the evaluation JSON into grade objects with
 * their units attached.
 */
package com.drademex.http;

import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.drademex.RmApplication;
import com.drademex.entity.EnglishEvaluatingGrade;
import com.drademex.entity.EnglishEvaluatingUnit;
import com.drademex.util.MyLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class XUtil {
	public final static int QUERY_MAX_TIME = 10000;
	PostListener listener;
	/**
	 * One Timer shared by every timed request; each onStart cancels the current one before
	 * scheduling, so only the most recently started timed request keeps a live timeout.
	 */
	static Timer timer;
	/**
	 * Reset to false when a timed request starts and set to true once a response or failure has
	 * been delivered; the timer task reports a timeout only while it is still false.
	 */
	static boolean isTimeout = false;

	/**
	 * Fire-and-forget usage report whose outcome is only logged, so callers never learn whether it
	 * reached the server.
	 */
	public static void writeToWeb(String action) {

		// 上传使用软件的使用情况
		// 提交设备信息
		RmApplication application = RmApplication.getInstance();
		String username = application.getUserName();
		// Appending "" turns the numeric version code into the string the parameter needs.
		String vers= RmApplication.getInstance().getVersionCode()+"";
		String url = "http://user-service.example:88/englishteach/tbengOpt.php";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", action);
		// A null user name becomes the text "null" here, because Java string concatenation renders
		// null that way.
		params.addQueryStringParameter("devid", "0000_android_" + username);
		params.addQueryStringParameter("vers", vers);

		HttpUtils http = new HttpUtils();

		// Sets a 10 * 1000 = 10 000 ms cache expiry; every method creates a fresh HttpUtils, so
		// this setting applies only to this one request.
		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("http",
								"===========写入成功"
										+ responseInfo.result.toString());

					}

					@Override
					public void onFailure(HttpException error, String msg) {

						Log.i("http", "===========写入失败");
					}
				});

	}

	/**
	 * Action goes in the query string and the credentials go in the POST body. Some response
	 * fields are stored in RmApplication and only the status code goes to the listener.
	 */
	public static void doRequestLogin(String username, String password,
			final PostListener listener) {

		// 提交登录请求
		String url = "http://user-service.example:88/tlsuser.php";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "usLogin");
		params.addBodyParameter("username", username);
		params.addBodyParameter("password", password);

		HttpUtils http = new HttpUtils();

		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 响应中含有用户签名，不写入日志
						MyLog.i("SplashActivity",
								"===========联网请求成功");

						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result.toString());
							int statusCode = jsonObject
									.getInt("statusCode");
							// The listener runs before any RmApplication field is set, so code
							// reacting to statusCode 0 inside code() cannot yet read the new
							// signature, device id or nickname.
							listener.code(statusCode, null);
							MyLog.i("SplashActivity", "登录返回值 = "
									+ statusCode);
							// 请求是否成功
							if (statusCode == 0) {
								JSONArray mArray = jsonObject
										.getJSONArray("data");
								// Every entry in "data" is stored in turn, so if the array holds
								// several users the last entry's values win.
								for (int i = 0; i < mArray.length(); i++) {
									JSONObject mJsonObject = (JSONObject) mArray
											.opt(i);
									// All seven keys are read with getString, so a single missing
									// key throws and skips storing that entry and every entry
									// after it.
									String sig = mJsonObject
											.getString("sig");
									String admin = mJsonObject
											.getString("admin");
									String deviceid = mJsonObject
											.getString("deviceid");
									String userrole = mJsonObject
											.getString("userrole");
									String nickname = mJsonObject
											.getString("nickname");
									String usericon = mJsonObject
											.getString("usericon");

									String childName = mJsonObject
											.getString("child_nickname");

									// The minimum lengths below decide what gets stored: more than
									// 0 characters for the child name, nickname and icon, more
									// than 5 for the signature, and more than 2 for the device id
									// and role. A shorter value leaves the previously stored one
									// unchanged.
									if (childName.length() > 0) {
										RmApplication.getInstance()
												.setChildname(childName);
									}

									if (sig.length() > 5) {
										RmApplication.getInstance()
												.setUserSig(sig);
									}
									// admin is stored unconditionally, so an empty string from the
									// server replaces any earlier value.
									RmApplication.getInstance().setAdmin(
											admin);
									if (deviceid.length() > 2) {
										RmApplication
												.getInstance()
												.setDeviceId(deviceid);

									}
									if (userrole.length() > 2) {
										RmApplication
										.getInstance()
										.setUserrole(userrole);
									}
									if (nickname.length() > 0) {
										RmApplication
										.getInstance()
										.setNickname(nickname);
									}
									if (usericon.length() > 0) {
										RmApplication
										.getInstance()
										.setUsericon(usericon);
									}

								}
							}

						} catch (JSONException e) {
							// A body that isn't JSON or lacks statusCode lands here before the
							// listener is called, so the caller gets no callback at all.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MyLog.i("SplashActivity", "===========联网请求失败"
								+ msg);
						// Transport failure reports -1 with null data, not the error message.
						listener.code(-1, null);
					}
				});
	}

	public static void getUpdateInfo(final PostListener listener) {
		// Cleared before sending so that this request's timer can fire. This also cancels the
		// effect of a result already delivered for an earlier timed request.
		isTimeout = false;
		HttpUtils http = new HttpUtils();
		String url = "http://user-service.example:88/loadapp.php?action=getVersion";
		// Uses a 5000 ms cache expiry instead of the 10 000 ms used everywhere else.
		http.configCurrentHttpCacheExpiry(5000);
		http.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			// 已按超时返回后，迟到的结果不再返回
			boolean timedOut;

			@Override
			public void onStart() {
				// Cancelling the previous Timer discards its pending task, so an earlier timed
				// request that is still waiting will never get a timeout report.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						MyLog.i("http", "===========计时到了");
						// If 5000 ms pass with no result, isTimeout is still false, so the
						// listener receives (-1, ""). This call runs on the Timer's background
						// thread, so a listener that touches views must switch threads itself.
						if (!isTimeout) {
							MyLog.i("http", "===========计时到了，参数返回");
							timedOut = true;
							listener.code(-1, "");
						}
					}
				};// 设置任务
				timer.schedule(task, 5000);// 5秒后未收到结果则按超时返回
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A response arriving after the timeout already reported -1 is discarded, so the
				// listener is called only once.
				if (timedOut) {
					return;
				}
				// Marking the result delivered makes the still-scheduled timer task do nothing
				// when it fires.
				isTimeout = true;
				MyLog.i("http",
						"===========联网请求成功" + responseInfo.result.toString());
				// The raw body is passed with code 0 and is not checked as JSON; the caller parses
				// the version data.
				listener.code(0, responseInfo.result.toString());
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The failure is logged before the timeout check, so a late failure still shows in
				// the log even though it is not reported.
				MyLog.i("http", "==========联网请求失败");
				if (timedOut) {
					return;
				}
				isTimeout = true;
				listener.code(-1, msg);
			}
		});
	}

	/**
	 * Same parameter layout as login but with a caller-chosen action. Follows the same 5-second
	 * timeout scheme as getUpdateInfo.
	 */
	public static void doRequestRegister(String action, String username,
			String password, PostListener listener) {
		// 提交注册请求
		isTimeout = false;
		String url = "http://user-service.example:88/tlsuser.php";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", action);
		params.addBodyParameter("username", username);
		params.addBodyParameter("password", password);

		HttpUtils http = new HttpUtils();

		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			// 已按超时返回后，迟到的结果不再返回
			boolean timedOut;

			@Override
			public void onStart() {
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						Log.i("reward", "===========计时到了");
						if (!isTimeout) {
							Log.i("reward", "===========计时到了，参数返回");
							timedOut = true;
							listener.code(-1, "");
						}
					}
				};// 设置任务
				timer.schedule(task, 5000);// 5秒后未收到结果则按超时返回
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (timedOut) {
					return;
				}
				// Set before parsing, so a body that fails to parse silences the timer as well and
				// the listener is never called.
				isTimeout = true;
				try {
					JSONTokener jsonParser = new JSONTokener(
							responseInfo.result.toString());
					JSONObject json = (JSONObject) jsonParser.nextValue();
					int retCode = json.getInt("statusCode");
					// Forwards the server's statusCode together with the full body so the caller
					// can read the rest.
					listener.code(retCode, responseInfo.result.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.i("reward", "===========联网请求成功"
						+ responseInfo.result.toString());
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("reward", "===========联网请求失败");
				if (timedOut) {
					return;
				}
				isTimeout = true;
				listener.code(-1, msg);
			}
		});

	}

	/**
	 * Sends all parameters in the query string and has no timeout of its own. A response forwards
	 * its parsed statusCode with the body, and a failure forwards -1 with the message.
	 */
	public static void queryReward(String username, String deviceid,
			PostListener listener) {

		String url = "http://reward-service.example:88/recatLg.php";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "getInfByTimeDesc");
		params.addQueryStringParameter("username", username);
		params.addQueryStringParameter("deviceid", deviceid);

		HttpUtils http = new HttpUtils();

		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					JSONTokener jsonParser = new JSONTokener(
							responseInfo.result.toString());
					JSONObject json = (JSONObject) jsonParser.nextValue();
					// A body that isn't a JSON object or lacks statusCode throws here; the catch
					// swallows it and the listener is not called, though the success log below
					// still runs.
					int retCode = json.getInt("statusCode");
					listener.code(retCode, responseInfo.result.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.i("reward", "===========联网请求成功"
						+ responseInfo.result.toString());
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("reward", "===========联网请求失败");
				listener.code(-1, msg);
			}
		});

	}

	/**
	 * Uses the same action as queryDeviceInfo but keys it by user name; parsing and reporting
	 * match queryReward.
	 */
	public static void querybindInfo(String username, PostListener listener) {

		String url = "http://user-service.example:88/tlsuser.php";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "getUserDeviceList");
		params.addQueryStringParameter("username", username);
		Log.i("reward", "===username" + username);
		HttpUtils http = new HttpUtils();

		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					JSONTokener jsonParser = new JSONTokener(
							responseInfo.result.toString());
					JSONObject json = (JSONObject) jsonParser.nextValue();
					int retCode = json.getInt("statusCode");
					listener.code(retCode, responseInfo.result.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.i("reward", "===========联网请求成功"
						+ responseInfo.result.toString());
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("reward", "===========联网请求失败");
				listener.code(-1, msg);
			}
		});

	}

	/**
	 * Same device-list action keyed by deviceid instead of username; results are reported exactly
	 * as in queryReward.
	 */
	public static void queryDeviceInfo(String deviceid, PostListener listener) {

		String url = "http://user-service.example:88/tlsuser.php";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "getUserDeviceList");
		params.addQueryStringParameter("deviceid", deviceid);
		Log.i("reward", "===deviceid" + deviceid);
		HttpUtils http = new HttpUtils();

		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					JSONTokener jsonParser = new JSONTokener(
							responseInfo.result.toString());
					JSONObject json = (JSONObject) jsonParser.nextValue();
					int retCode = json.getInt("statusCode");
					listener.code(retCode, responseInfo.result.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.i("reward", "===========联网请求成功"
						+ responseInfo.result.toString());
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("reward", "===========联网请求失败");
				listener.code(-1, msg);
			}
		});

	}

	/**
	 * Downloads to saveFileName and only logs the result; no listener is taken, so callers cannot
	 * tell when the file is ready.
	 */
	public static void download(String url, String saveFileName) {
		HttpUtils http = new HttpUtils();

		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.download(url, saveFileName, new RequestCallBack<File>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("down", "downloadfailure = " + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<File> path) {
				Log.i("down", "downloadsuccess = " + path.result.toString());
			}

		});
	}

	/**
	 * GETs any URL and passes the raw body with code 0 without JSON parsing; the listener is
	 * called before the log line.
	 */
	public static void musicget(String url, final PostListener listener) {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				listener.code(0, responseInfo.result.toString());
				Log.i("reward",
						"===========联网请求成功" + responseInfo.result.toString());
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				listener.code(-1, msg);
				Log.i("reward", "===========联网请求失败" + msg);
			}
		});

	}

	/**
	 * GETs any URL and forwards the parsed statusCode as the other query methods do; failures
	 * report (-1, msg) without logging.
	 */
	public static void getInfofromweb(String url, final PostListener listener) {

		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					JSONTokener jsonParser = new JSONTokener(
							responseInfo.result.toString());
					JSONObject json = (JSONObject) jsonParser.nextValue();
					int retCode = json.getInt("statusCode");
					listener.code(retCode, responseInfo.result.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.i("reward", "===========联网请求成功"
						+ responseInfo.result.toString());

			}

			@Override
			public void onFailure(HttpException error, String msg) {

				listener.code(-1, msg);
			}

		});
	}

	/**
	 * 英语测评信息
	 * 
	 * @param deviceid
	 * @param listener
	 */
	public static void englishInfo(String deviceid, final PostListener listener) {
		// Starts the same 5-second timeout scheme as getUpdateInfo, sharing the static timer.
		isTimeout = false;
		HttpUtils http = new HttpUtils();
		// deviceid is appended to the URL as is, not encoded, so it must already be valid in a
		// query string.
		String url = "http://user-service.example:88/voiadv.php?action=getSoundRecDesc&userId="
				+ deviceid;
		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			// 已按超时返回后，迟到的结果不再返回
			boolean timedOut;

			@Override
			public void onStart() {

				if (timer != null) {
					timer.cancel();
				}

				timer = new Timer();
				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						MyLog.i("reward", "===========计时到了");
						if (!isTimeout) {
							MyLog.i("reward", "===========计时到了，参数返回");
							timedOut = true;
							listener.code(-1, "");
						}
					}
				};// 设置任务
				timer.schedule(task, 5000);// 5秒后未收到结果则按超时返回

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				if (timedOut) {
					return;
				}
				// Set before parsing; if parsing then fails, neither the timer nor this callback
				// reports anything.
				isTimeout = true;
				MyLog.i("reward",
						"===========联网请求成功" + responseInfo.result.toString());
				try {
					JSONTokener jsonParser = new JSONTokener(
							responseInfo.result.toString());
					JSONObject json = (JSONObject) jsonParser.nextValue();
					int retCode = json.getInt("statusCode");
					// The raw body is forwarded only after statusCode has been read from it
					// successfully.
					listener.code(retCode, responseInfo.result.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (timedOut) {
					return;
				}
				isTimeout = true;
				listener.code(-1, msg);
			}
		});

	}

	/**
	 * POSTs its parameters in the query string to a URL that already ends in "?" and uses the
	 * shared 5-second timeout.
	 */
	public static void updateInfo(String deviceid, final PostListener listener) {

		isTimeout = false;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "getActInf");
		params.addQueryStringParameter("deviceid", deviceid);
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10 * 1000);
		String url = "http://reward-service.example:88/recatLg.php?";
		http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			// 已按超时返回后，迟到的结果不再返回
			boolean timedOut;

			@Override
			public void onStart() {
				if (timer != null) {
					timer.cancel();
					// Clearing the field before reassigning it has no visible effect, because the
					// next line replaces it at once.
					timer = null;
				}
				timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						MyLog.i("reward", "===========计时到了");
						if (!isTimeout) {
							MyLog.i("reward", "===========计时到了，参数返回");
							timedOut = true;
							listener.code(-1, "");
						}
					}
				};// 设置任务
				timer.schedule(task, 5000);// 5秒后未收到结果则按超时返回
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (timedOut) {
					return;
				}
				// Marks the result delivered so a timer still scheduled for this request will not
				// report a timeout.
				isTimeout = true;

				try {
					JSONTokener jsonParser = new JSONTokener(
							responseInfo.result.toString());
					JSONObject json = (JSONObject) jsonParser.nextValue();
					int retCode = json.getInt("statusCode");
					listener.code(retCode, responseInfo.result.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				MyLog.i("reward",
						"===========联网请求成功" + responseInfo.result.toString());
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (timedOut) {
					return;
				}
				isTimeout = true;
				MyLog.i("reward", "===========联网请求失败");
				listener.code(-1, msg);

			}
		});
	}

	/**
	 * All seven values go in the query string; nothing is sent in the body.
	 */
	public static void addInfoPost(String action, String username,
			String rewardtype, String deal, String wordtext, String worktime,
			String deviceid, final PostListener listener) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", action);
		params.addQueryStringParameter("username", username);
		params.addQueryStringParameter("rewardtype", rewardtype);
		params.addQueryStringParameter("deal", deal);
		params.addQueryStringParameter("wordtext", wordtext);
		params.addQueryStringParameter("worktime", worktime);
		params.addQueryStringParameter("deviceid", deviceid);

		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10 * 1000);
		String url = "http://reward-service.example:88/recatLg.php?";
		http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONTokener jsonParser = new JSONTokener(
							responseInfo.result.toString());
					JSONObject json = (JSONObject) jsonParser.nextValue();
					int retCode = json.getInt("statusCode");
					listener.code(retCode, responseInfo.result.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				MyLog.i("reward",
						"===========联网请求成功" + responseInfo.result.toString());
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.i("reward", "===========联网请求失败");
				// Unlike most methods here, a failure reports null data rather than the error
				// message.
				listener.code(-1, null);

			}
		});
	}

	/**
	 * GETs the URL and ignores both success and failure, so the caller learns nothing about the
	 * outcome.
	 */
	public static void delInfo(String url) {
		HttpUtils http = new HttpUtils();

		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}

	/**
	 * 发送英语测评请求
	 * 
	 * @param response
	 *            请求结果的回调
	 */
	public static void getEnglishEvaluating(
			final RequestCallBack<String> response) {
		// The user id comes from getDeviceId_2 and timein is fixed at 30. The caller's callback
		// receives the raw xUtils response with no parsing.
		String reqUrl = "http://user-service.example:88/voiadv.php?"
				+ "action=getSttsNum&usid="
				+ RmApplication.getInstance().getDeviceId_2()
				+ "&timein=30";
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.send(HttpMethod.GET, reqUrl, response);

	}

	public static void getAllEnglishEvaluating(
			final RequestCallBack<String> response) {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10 * 1000);
		// Same pattern as getEnglishEvaluating, but keyed by userId; the caller's callback handles
		// the result.
		String url = "http://user-service.example:88/voiadv.php?action=getCensus&userId="
				+ RmApplication.getInstance().getDeviceId_2();
		http.send(HttpMethod.GET, url, response);
	}

	/**
	 * Returns null when statusCode isn't 0 or the outer JSON fails to parse. Otherwise it returns
	 * whatever parseData built, which may be partial.
	 */
	public static List<EnglishEvaluatingGrade> parseEnglish(String jsonStr) {

		List<EnglishEvaluatingGrade> gradeList = null;//封装了在年级中的单元的集合
		JSONTokener jsonParser = new JSONTokener(jsonStr);
		try {
			JSONObject jsonResult = (JSONObject) jsonParser.nextValue();
			int retCode = jsonResult.getInt("statusCode");// 对json中的statusCode进行判断
			if (retCode == 0) {
				JSONObject dataJson = jsonResult.getJSONObject("data");//拿到数据 再解析
				// TAG is a static field declared further down; that is allowed because it is read
				// only at run time, after class initialisation.
				Log.d(TAG, "json data:\n   " + dataJson.toString());
				gradeList = parseData(dataJson);

			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "json解析发生异常" + e.getMessage());
		}
		return gradeList;

	}

	private static final String TAG = XUtil.class.getSimpleName();

	/**
	 * Makes two passes over the data. The first builds one grade per "gradesStb" entry, and the
	 * second attaches "unitsStb" units to the matching grade. Accuracy ratios are multiplied by
	 * 100 and truncated, so a "stb" of 0.876 becomes 87.6 and is stored as 87.
	 */
	private static List<EnglishEvaluatingGrade> parseData(JSONObject dataJson) {

		List<EnglishEvaluatingGrade> gradeList = new ArrayList<EnglishEvaluatingGrade>();
		try {
			JSONArray jsonArrayGradeStb = dataJson.getJSONArray("gradesStb");// 标题 某年级的准确率
			int gradeStbSize = jsonArrayGradeStb.length();
			Log.d(TAG, "获得data 年级准确率长度" + gradeStbSize);
			for (int i = 0; i < gradeStbSize; i++) {
				JSONObject jsonObjectGradeSrbEle = jsonArrayGradeStb
						.getJSONObject(i);
				int gradeNum = jsonObjectGradeSrbEle.getInt("grade");// 拿到年级的编号
				double stb = jsonObjectGradeSrbEle.getDouble("stb") * 100; // 拿到准确率
				                                                           // 先乘* 100
				Log.d(TAG, "获取到年级信息   编号:" + gradeNum + "   准确率:" + stb);
				EnglishEvaluatingGrade gradeObj = new EnglishEvaluatingGrade(
						gradeNum, (int) stb);// 构造对象
				gradeList.add(gradeObj);// 添加到集合后续添加到单元

			}

			JSONArray jsonArrayUnitStb = dataJson.getJSONArray("unitsStb");
			int gradeCount = jsonArrayUnitStb.length();//当前年级 
			Log.d(TAG, "在单元准确率信息中,一共有 " + gradeCount + " 个信息");
			JSONObject jsonObjGradeBlock;
			for (int i = 0; i < gradeCount; i++) {
				jsonObjGradeBlock = jsonArrayUnitStb.getJSONObject(i);
				int gradeNum = jsonObjGradeBlock.getInt("grade");
				JSONArray unitArr = jsonObjGradeBlock.getJSONArray("grdunits");
				int unitCount = unitArr.length();//所有的单元
				Log.d(TAG, "第" + gradeNum + "年级,总共有" + unitCount + "单元");

				EnglishEvaluatingGrade grade = null;
				// Linear search with no break, so if gradesStb lists a grade number twice, units
				// attach to the last matching object.
				for (EnglishEvaluatingGrade g : gradeList) {//遍历集合 等到想要的年级
					if (g.getGradeNum() == gradeNum) {
						grade = g;
					}
				}

				for (int uint = 0; uint < unitCount; uint++) {//遍历 当前集合
					JSONObject jsonUnitEle = unitArr.getJSONObject(uint);
					int unitNum = jsonUnitEle.getInt("unit");//单元序号
					double stb = jsonUnitEle.getDouble("stb") * 100;//准确率
					// Units of a grade missing from gradesStb are logged but dropped from the
					// result.
					if (grade != null) {
						grade.add(new EnglishEvaluatingUnit(unitNum,//将计算的结果封装到对象中
								(int) stb));
					}
					Log.d(TAG, "年级" + gradeNum + "的第" + unitNum + "单元" + "的准确率为:"
							+ stb);
				}

			}
			Log.d(TAG, "解析完毕");
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "json解析异常    parseData()");
		}

		return gradeList;
	}

	/**
	 * In this class -1 means a transport failure or a timeout. Any other value is the server's
	 * statusCode, or 0 for methods that do no parsing.
	 */
	public interface PostListener {
		void code(int statusCode, String data);
	}
}
