/*
 * Static helpers that send form-encoded POST requests for register, login, password change, device
 * binding, friend lists and version checks, and turn the JSON replies into results. Each public
 * call builds a name-value list whose first pair is the action, hands it to doHttpRequest, which
 * returns the body of a 200 reply or an empty string on any other outcome, and then parses that
 * body inline or through commonJsonParse or commParse. Most calls return an int that is the
 * server's statusCode, or -1 when the body is empty or not the expected JSON. Extra data goes back
 * through caller-supplied StringBuilders or lists, or, for login, through setters on the
 * RmApplication singleton. Two calls return the raw body. Every request blocks the calling thread
 * until a reply arrives or the request fails.
 */
package com.drademex.http;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.drademex.RmApplication;
import com.drademex.entity.FriendBean;
import com.drademex.util.LogApp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpProcessor {
    private static final int CONNECT_MISTAKE = 0;
    public static final String TAG = "hello";
    /**
     * Holds the body of the most recent 200 reply. Being static, it is shared by every request and
     * overwritten by each successful one.
     */
    public static String retSrc;
    public static Handler handler;

    /**
     * 去除json头中的隐藏字符
     */
    public static final String removeBOM(String str) {
        if (!TextUtils.isEmpty(str) && str.startsWith("\ufeff")) {
            return str.substring(1);
        }
        return str;
    }

    /**
     * 注册 HTTP接口
     */
    public static int doRequestRegister(String aN, String us, String ps,
                                        StringBuilder retData) {
        // Posts usRegist with the username and password. commonJsonParse returns the server's
        // statusCode and puts statusMsg into retData on a nonzero code, or returns -1 for an empty
        // or unparsable body.
        BasicNameValuePair strAction = new BasicNameValuePair("action",
                "usRegist");
        BasicNameValuePair strUser = new BasicNameValuePair("username", us);
        BasicNameValuePair strPaword = new BasicNameValuePair("password", ps);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(strAction);
        params.add(strUser);
        params.add(strPaword);
        String url = "http://api.example:88/tlsuser.php";
        String result = doHttpRequest(url, params);
        return commonJsonParse(result, retData);
    }

    /**
     * 修改密码 HTTP接口
     */
    public static int ModifyPassword(String actionv, String us, String ps,
                                     StringBuilder retData) {
        Log.i("http", "接受的要修改还的actionv = " + actionv + "//" + us);
        // Unlike registration, the action value comes from the caller, so this one method serves
        // any action that takes a username and password. The reply is handled the same way as in
        // doRequestRegister.
        BasicNameValuePair strAction = new BasicNameValuePair("action",
                actionv);
        BasicNameValuePair strUser = new BasicNameValuePair("username", us);
        BasicNameValuePair strPaword = new BasicNameValuePair("password", ps);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(strAction);
        params.add(strUser);
        params.add(strPaword);
        String url = "http://api.example:88/tlsuser.php";
        String result = doHttpRequest(url, params);

        return commonJsonParse(result, retData);
    }

    /**
     * 发送http post请求
     */
    public static String doHttpRequest(String URL, List<NameValuePair> params) {
        try {
            // The pairs are URL-encoded as UTF-8 in list order, for example
            // action=usLogin&username=...&password=..., so callers control the field order by the
            // order they add pairs.
            HttpEntity requestHttpEntity = new UrlEncodedFormEntity(params,
                    "utf-8");
            HttpPost httpPost = new HttpPost(URL);

            // 3.进行post数据
            httpPost.setEntity(requestHttpEntity);

            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is
            // established.
            int timeoutConnection = 7000;
            // Only the connection timeout of 7000 ms is set on these parameters.
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    timeoutConnection);
            // A new client is built for every call, so no connection or cookie state carries over
            // from one request to the next.
            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpResponse response = httpClient.execute(httpPost);

            if (response == null) {
                return "";
            } else {
                // Any status other than 200 falls through to the final empty-string return. An
                // HTTP error, a null response and a thrown exception therefore all reach callers
                // as "".
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity httpEntity = response.getEntity();
                    // 读取内容
                    retSrc = EntityUtils.toString(httpEntity, "utf-8");
                    Log.i("http", "==============200" + retSrc);
                    return retSrc;
                }

            }
        } catch (Exception e) {
            // Every exception from encoding, connecting or reading is logged and swallowed here
            // rather than passed on to the caller.
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 软件升级 HTTP接口
     */
    public static int doRequestUpdate(StringBuilder mStrVersionCode,
                                      StringBuilder mStrVersionUrl, StringBuilder strStatusMsg) {
        BasicNameValuePair strAction = new BasicNameValuePair("action",
                "getVersion");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(strAction);
        String url = "http://api.example:88/loadapp.php";
        String result = doHttpRequest(url, params);
        try {
            // The reply is read directly as an object with version and file keys, and no
            // statusCode is checked. An empty body from doHttpRequest makes this constructor
            // throw, which gives -1.
            JSONObject jsonResult = new JSONObject(result);
            String statusVersion = jsonResult.getString("version");
            String fileVersion = jsonResult.getString("file");
            // Both builders are cleared and refilled only after both keys have parsed, so on -1
            // they keep the caller's earlier contents.
            mStrVersionUrl.delete(0, mStrVersionUrl.length());
            mStrVersionUrl.append(fileVersion);
            mStrVersionCode.delete(0, mStrVersionCode.length());
            mStrVersionCode.append(statusVersion);
            Log.d("version", statusVersion);
            Log.d("file", fileVersion);

        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * 主人人 解绑所有用户
     */
    public static int unBindAll(String deviceid, StringBuilder retMsg) {
        Log.i("bind", "==主人人要解绑的信息 = " + deviceid);
        // ret stays -1 when the body is empty or not JSON. If statusCode parses but statusMsg is
        // missing, ret keeps the parsed code and retMsg is left as it was.
        int ret = -1;
        BasicNameValuePair action = new BasicNameValuePair("action",
                "equpUnBind");
        // Only the device id is sent, with no username. That is the one difference from unBind,
        // which posts the same action.
        BasicNameValuePair devid = new BasicNameValuePair("deviceid", deviceid);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(action);
        params.add(devid);
        String url = "http://api.example:88/tlsuser.php";
        String result = doHttpRequest(url, params);
        Log.i("bind", "解绑返回的数据 = " + result);
        try {
            JSONObject jsonresult = new JSONObject(result);
            ret = jsonresult.getInt("statusCode");
            String statusMsg = jsonresult.getString("statusMsg");
            // retMsg is replaced only on a nonzero code. On 0 it keeps whatever the caller put in
            // it.
            if (ret != 0) {
                retMsg.delete(0, retMsg.length());
                retMsg.append(statusMsg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 解绑
     */
    public static int unBind(String username, String deviceid, StringBuilder retMsg) {
        Log.i("bind", "==客人要解绑的信息 = " + username + "//" + deviceid);
        int ret = -1;
        BasicNameValuePair action = new BasicNameValuePair("action",
                "equpUnBind");
        BasicNameValuePair user = new BasicNameValuePair("username", username);
        // Same reply handling as unBindAll, but the username is also posted with the device id.
        BasicNameValuePair devid = new BasicNameValuePair("deviceid", deviceid);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(action);
        params.add(user);
        params.add(devid);
        String url = "http://api.example:88/tlsuser.php";
        String result = doHttpRequest(url, params);
        Log.i("bind", "解绑返回的数据 = " + result);
        try {
            JSONObject jsonresult = new JSONObject(result);
            ret = jsonresult.getInt("statusCode");
            String statusMsg = jsonresult.getString("statusMsg");
            if (ret != 0) {
                retMsg.delete(0, retMsg.length());
                retMsg.append(statusMsg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取好友列表(已经存在的好友关系)，不含当前用户自己
     */
    public static int getFriendInfo(String deviceid, ArrayList<FriendBean> retArr) {
        int ret = -1;
        BasicNameValuePair action = new BasicNameValuePair("action",
                "getUserDeviceList");
        BasicNameValuePair dev = new BasicNameValuePair("deviceid", deviceid);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(action);
        params.add(dev);
        String url = "http://api.example:88/tlsuser.php";
        String result = doHttpRequest(url, params);
        Log.i("bind", "查询好友列表:" + result);
        try {
            // An empty body passes this test and makes the JSONObject constructor throw, which
            // ends in -1.
            if (result != null) {
                JSONObject jsonResult = new JSONObject(result);
                ret = jsonResult.getInt("statusCode");
                Log.i("bind", "查询  ret = :" + ret);
                if (ret == 0) {
                    JSONArray jsonArray = jsonResult.getJSONArray("data");
                    // The current user name is read once before the loop. Entries whose username
                    // equals it are skipped, so the list holds only other users.
                    String myName = RmApplication.getInstance().getUserName();
                    // Beans are appended without clearing retArr, so calling again with the same
                    // list adds duplicates. A JSONException partway through keeps the beans added
                    // so far and still returns 0, because ret was already set.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject member = (JSONObject) jsonArray.opt(i);
                        FriendBean bean = new FriendBean();
                        String username = member.getString("username");
                        String nickname = member.getString("nickname");
                        String userrole = member.getString("userrole");
                        String usericon = member.getString("usericon");
                        bean.setUsername(username);
                        bean.setNickname(nickname);
                        bean.setUserrole(userrole);
                        bean.setHeadurl(usericon);
                        Log.i("bind", "要添加的用户 ====" + bean.toString());
                        if (!myName.equals(username)) {
                            retArr.add(bean);
                        }

                    }
                    return ret;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;

    }

    /**
     * 获取好友列表(已经存在的好友关系)
     */
    public static int doRequestFriendInfo(String deviceid, ArrayList<FriendBean> retArr) {
        // Same request and parsing as getFriendInfo, but every entry is kept, including the
        // current user. A partial list can likewise be left behind with a 0 return.
        int ret = -1;
        BasicNameValuePair action = new BasicNameValuePair("action",
                "getUserDeviceList");
        BasicNameValuePair dev = new BasicNameValuePair("deviceid", deviceid);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(action);
        params.add(dev);
        String url = "http://api.example:88/tlsuser.php";
        String result = doHttpRequest(url, params);
        Log.i("bind", "查询好友列表:" + result);
        try {
            if (result != null) {
                JSONObject jsonResult = new JSONObject(result);
                ret = jsonResult.getInt("statusCode");
                Log.i("bind", "查询  ret = :" + ret);
                if (ret == 0) {
                    JSONArray jsonArray = jsonResult.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject member = (JSONObject) jsonArray.opt(i);
                        FriendBean bean = new FriendBean();
                        String username = member.getString("username");
                        String nickname = member.getString("nickname");
                        String userrole = member.getString("userrole");
                        String urlPhoto = member.getString("usericon");
                        bean.setUsername(username);
                        bean.setNickname(nickname);
                        bean.setUserrole(userrole);
                        bean.setHeadurl(urlPhoto);
                        Log.i("bind", "==查询好友列表数据添加 = " + bean.toString());
                        retArr.add(bean);
                    }
                    return ret;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;

    }

    /**
     * 主人绑定设备 HTTP接口
     */
    public static int bindAdmin(String username, String did, String admin,
                                String userrole, String nickname, String child_nickname,
                                String child_sex, String child_yearold) {
        int ret = -1;
        BasicNameValuePair action = new BasicNameValuePair("action",
                "equpBind");
        BasicNameValuePair username1 = new BasicNameValuePair("username",
                username);
        BasicNameValuePair admin1 = new BasicNameValuePair("admin",
                admin);
        BasicNameValuePair userrole1 = new BasicNameValuePair("userrole",
                userrole);
        BasicNameValuePair nickname1 = new BasicNameValuePair("nickname",
                nickname);
        BasicNameValuePair child_nickname1 = new BasicNameValuePair(
                "child_nickname", child_nickname);
        BasicNameValuePair child_sex1 = new BasicNameValuePair("child_sex",
                child_sex);
        BasicNameValuePair child_yearold1 = new BasicNameValuePair(
                "child_yearold", child_yearold);
        BasicNameValuePair deviceid1 = new BasicNameValuePair("deviceid", did);
        // The caller's did is posted under the key deviceid, after the user and child fields.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(action);
        params.add(username1);
        params.add(admin1);
        params.add(userrole1);
        params.add(nickname1);
        params.add(child_nickname1);
        params.add(child_sex1);
        params.add(child_yearold1);
        params.add(deviceid1);
        String url = "http://api.example:88/tlsuser.php";
        String result = doHttpRequest(url, params);
        Log.i("bind", "主人绑定返回的数据 ====" + result);
        try {
            // An empty body covers every failure that doHttpRequest reports, so it returns -1
            // without parsing.
            if (result.length() == 0) {
                return -1;
            } else {
                JSONTokener jsonParser = new JSONTokener(removeBOM(result));
                JSONObject jsonresult = (JSONObject) jsonParser.nextValue();
                // The server's statusCode is returned as is. Unlike commonJsonParse, no statusMsg
                // is passed back to the caller.
                ret = jsonresult.getInt("statusCode");
                LogApp.logI("bind", "===================得到的返回值 = " + ret);

                return ret;
            }
        } catch (JSONException e) {
            return -1;
        }
    }


    /**
     * 绑定 按 username 查询
     */

    public static String queryByUsername(String username) {
        // Returns the raw body unparsed, or "" on failure, so the caller does all JSON handling.
        BasicNameValuePair action = new BasicNameValuePair("action",
                "getUserDeviceList");
        BasicNameValuePair username1 = new BasicNameValuePair("username",
                username);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(action);
        params.add(username1);
        String url = "http://api.example:88/tlsuser.php";
        String result = doHttpRequest(url, params);
        Log.i("query", "====result -------" + result);
        return result;
    }

    /**
     * 绑定 查询 username 、deviceid
     */
    public static String queryDeviceId(String username, String did) {
        // Same as queryByUsername, with the device id added to narrow the lookup.
        BasicNameValuePair action = new BasicNameValuePair("action",
                "getUserDeviceList");
        BasicNameValuePair username1 = new BasicNameValuePair("username",
                username);
        BasicNameValuePair deviceid1 = new BasicNameValuePair("deviceid", did);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(action);
        params.add(username1);
        params.add(deviceid1);
        String url = "http://api.example:88/tlsuser.php";
        String result = doHttpRequest(url, params);
        Log.i("query", "====result -------" + result);
        return result;
    }

    /**
     * 解析通用返回json，statusCode 非0时把 statusMsg 写入 retMsg
     */
    private static int commonJsonParse(String str, StringBuilder retMsg) {
        int statusCode = -1;
        try {
            // str must not be null. doHttpRequest only ever returns a body or "".
            if (str.length() == 0) {
                return -1;
            } else {
                JSONTokener jsonParser = new JSONTokener(removeBOM(str));
                JSONObject jsonResult = (JSONObject) jsonParser.nextValue();
                statusCode = jsonResult.getInt("statusCode");
                // For {"statusCode":3,"statusMsg":"busy"}, retMsg becomes "busy" and 3 is
                // returned. For {"statusCode":0}, 0 is returned without reading statusMsg. A
                // nonzero code with no statusMsg throws here and yields -1, even though the code
                // was read.
                if (statusCode != 0) {
                    retMsg.delete(0, retMsg.length());
                    retMsg.append(jsonResult.getString("statusMsg"));
                }
                return statusCode;
            }
        } catch (JSONException e) {
            return -1;
        }


    }

    //私有的解析json，返回statusCode，出错时返回-1
    private static int commParse(String str) {


        // Same parsing as commonJsonParse, but only the statusCode is returned and no message is
        // extracted.
        try {
            if (str.length() == 0) {
                return -1;
            } else {
                JSONTokener jsonParser = new JSONTokener(removeBOM(str));
                JSONObject jsonResult = (JSONObject) jsonParser.nextValue();
                int statusCode = jsonResult.getInt("statusCode");
                LogApp.logI("bind", "===================得到的返回值 = " + statusCode);
                return statusCode;

            }
        } catch (JSONException e) {
            return -1;
        }
    }

    /**
     * 登陆 HTTP接口
     */
    public static int doLoginTest(String account, String pwd) {
        Log.i("login", "===登录账号密码 = " + account);
        int ret = -1;
        BasicNameValuePair strAction = new BasicNameValuePair("action",
                "usLogin");
        BasicNameValuePair strUser = new BasicNameValuePair("username", account);
        BasicNameValuePair strPaword = new BasicNameValuePair("password", pwd);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(strAction);
        params.add(strUser);
        params.add(strPaword);
        String url = "http://api.example:88/tlsuser.php";
        String str = doHttpRequest(url, params);
        Log.i("login", "登录返回值 = " + str);
        try {
            // An empty body makes this constructor throw, which leaves ret at -1.
            JSONObject jsonResult = new JSONObject(str);
            ret = jsonResult.getInt("statusCode");
            if (ret == 0) {
                JSONArray ret_data = jsonResult.getJSONArray("data");
                // Every entry writes the same RmApplication fields, so with several entries the
                // last one's values remain. An exception partway through returns 0 with only the
                // earlier entries applied.
                for (int i = 0; i < ret_data.length(); i++) {
                    JSONObject friend = (JSONObject) ret_data.opt(i);
                    String sig = friend.getString("sig");
                    String admin = friend.getString("admin");
                    String deviceId = friend.getString("deviceid");
                    String userrole = friend.getString("userrole");
                    String nickname = friend.getString("nickname");
                    // contains matches "land" anywhere in the name. For example, "mom_land"
                    // becomes "mom", while "roland" has no underscore and stays whole after the
                    // split.
                    if (nickname.contains("land")) {
                        // 带 land 后缀的 nickname 只取第一个下划线之前的部分
                        nickname = nickname.split("_")[0];
                    }
                    String usericon = friend.getString("usericon");
                    if (sig != null) {
                        RmApplication.getInstance().setUserSig(sig);
                    }
                    RmApplication.getInstance().setAdmin(admin);

                    if (deviceId != null) {
                        RmApplication.getInstance().setDeviceId(deviceId);
                    }
                    if (userrole != null) {
                        RmApplication.getInstance().setUserrole(userrole);
                    }
                    if (nickname != null) {
                        RmApplication.getInstance().setNickname(nickname);
                    }
                    if (usericon != null) {
                        RmApplication.getInstance().setUsericon(usericon);
                    }
                    Log.i("login", "====保留的数据 = admin = "
                            + admin + "\n//userrole = " + userrole
                            + "\n//nickname = " + nickname + "\n//usericon = " + usericon
							+ "\ndeviceId = " + deviceId);

                }
                // A 0 code with an empty data array returns 0 without changing anything in
                // RmApplication.
                return ret;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;

    }

    /**
     * 绑定成功后更改数据 HTTP接口
     */
    public static int modifyUserInfo(String username, String deviceid,
                                     String nickname, String userrole, String child_nickname,
                                     String child_sex, String child_yearld) {
        int ret = -1;
        BasicNameValuePair strAction = new BasicNameValuePair("action",
                "equpUpdate");
        BasicNameValuePair strUser = new BasicNameValuePair("username",
                username);
        BasicNameValuePair strDevId = new BasicNameValuePair("deviceid",
                deviceid);
        BasicNameValuePair strNick = new BasicNameValuePair("nickname", nickname);
        BasicNameValuePair usrrRole = new BasicNameValuePair("userrole",
                userrole);
        BasicNameValuePair strChildNick = new BasicNameValuePair(
                "child_nickname", child_nickname);
        BasicNameValuePair strChildSx = new BasicNameValuePair("child_sex",
                child_sex);
        // The child_yearld argument is posted under the key child_yearold, the same key bindAdmin
        // uses.
        BasicNameValuePair strChildAge = new BasicNameValuePair("child_yearold",
                child_yearld);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(strAction);
        params.add(strUser);
        params.add(strDevId);
        params.add(strNick);
        params.add(usrrRole);
        params.add(strChildNick);
        params.add(strChildSx);
        params.add(strChildAge);
        String url = "http://api.example:88/tlsuser.php";
        String result = doHttpRequest(url, params);
        Log.i("http", "修改返回值 = " + result);

        try {
            // Only statusCode is read. An empty or unparsable body leaves ret at -1.
            JSONObject jsonResult = new JSONObject(result);
            ret = jsonResult.getInt("statusCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 修改用户昵称
     */
    public static int modifyNickname(String username, String deviceid, String nickname, String childName) {
        // Uses the same equpUpdate action as modifyUserInfo but posts only the nickname and child
        // nickname, with no userrole, sex or age fields.
        int ret = -1;
        BasicNameValuePair strAction = new BasicNameValuePair("action",
                "equpUpdate");
        BasicNameValuePair strUser = new BasicNameValuePair("username", username);
        BasicNameValuePair strDevId = new BasicNameValuePair("deviceid", deviceid);
        BasicNameValuePair strNick = new BasicNameValuePair("nickname", nickname);
        BasicNameValuePair strChildNick = new BasicNameValuePair("child_nickname", childName);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(strAction);
        params.add(strUser);
        params.add(strDevId);
        params.add(strNick);
        params.add(strChildNick);
        String url = "http://api.example:88/tlsuser.php";
        String result = doHttpRequest(url, params);
        System.out.println("httpprocessor::::::::修改返回值 = " + result);

        try {
            JSONObject jsonResult = new JSONObject(result);
            ret = jsonResult.getInt("statusCode");
            System.out.println("httpprocessor::::::::ret = " + ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;


    }

}
