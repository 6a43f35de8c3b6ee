/*
 * Lists the devices bound to the logged-in user, lets the user pick one as the active device, and
 * unbinds the active one. query() asks XUtil.querybindInfo for the bindings, parseJson refills the
 * static infos list that DevAdapter displays, and a result code posted to handler refreshes the
 * grid on the main thread. Picking a grid item copies its fields into the app state and returns to
 * MainActivity after one second. Unbinding chains two background threads through mHanlder:
 * TwoOpenFriendThread fetches the members of getDeviceId_2(), then mHanlder starts RequestThread,
 * whose server result comes back to mHanlder, which clears user data and queries again on success.
 */
package com.drademex.activity.action;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selradex.Util;
import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.activity.BaseActivity;
import com.drademex.activity.ui.MainActivity;
import com.drademex.adapter.DevAdapter;
import com.drademex.entity.DeviceInfo;
import com.drademex.entity.FriendBean;
import com.drademex.http.HttpProcessor;
import com.drademex.http.XUtil;
import com.drademex.service.IMService;
import com.drademex.util.ActivityCollector;
import com.drademex.util.MyLog;
import com.drademex.util.MyToastView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryActivity extends BaseActivity implements View.OnClickListener {

    private GridView gv_robot_list;

    private ImageView iv_device_back;
    private TextView tv_shuaxin;

    private DevAdapter adapter;

    /**
     * The same list object is handed to DevAdapter in intiView, so parseJson's clear and add calls
     * change what the grid shows once notifyDataSetChanged runs; intiView replaces it with a new
     * list on each creation.
     */
    public static ArrayList<DeviceInfo> infos;

    private final static int MESSAGE_ADAPTER = 1;
    private final static int MESSAGE_FAIL = 2;
    private final static int MESSAGE_TIME_OUT = 3;
    private final static int MESSAGE_ERROR = 4;
    private final static int MSG_AUDIO_PREPARED = 0x110;

    /**
     * Created with the no-argument constructor while the activity is built, so its messages run on
     * the main thread and may touch views and dialogs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_ADAPTER:
                    waitDialogUtil.dismiss();
                    // No usable device came back, so the user is offered the bind-or-exit dialog;
                    // the grid is still refreshed below.
                    if (infos.size() < 1) {
                        queryDilaog();
                    }

                    // With exactly one device it becomes the active one without a tap; with two or
                    // more, nothing is selected until the user picks an item.
                    if (infos.size() == 1) {
                        DeviceInfo dev = infos.get(0);
                        app.setDeviceId(dev.getDeviceId().trim());
                        app.setAdmin(dev.getIsAdmin().trim());
                        app.setNickname(dev.getNickName().trim());
                        app.setUserrole(dev.getUserrole().trim());
                        app.setUsericon(dev.getUsericon().trim());
                        app.setChildname(dev.getChildName().trim());
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case MESSAGE_FAIL:
                    waitDialogUtil.dismiss();
                    adapter.notifyDataSetChanged();
                    MyToastView.getInstance().Toast(QueryActivity.this, "联网查询失败，请刷新");
                    break;
                case MESSAGE_TIME_OUT:
                    waitDialogUtil.dismiss();
                    adapter.notifyDataSetChanged();
                    MyToastView.getInstance().Toast(QueryActivity.this, "联网请求超时，请刷新");
                    break;
                // Sent when the reply is not valid JSON or too short; the list parseJson emptied is
                // shown empty.
                case MESSAGE_ERROR:
                    waitDialogUtil.dismiss();
                    adapter.notifyDataSetChanged();
                    Toast.makeText(QueryActivity.this, "服务器异常，请稍后再试",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query);
        intiView();
        // Runs after intiView so the adapter and the list already exist when the reply posts
        // MESSAGE_ADAPTER.
        query();
    }

    private void intiView() {
        infos = new ArrayList<DeviceInfo>();
        tv_shuaxin = (TextView) findViewById(R.id.tv_shuaxin);
        tv_shuaxin.setOnClickListener(this);
        gv_robot_list = (GridView) findViewById(R.id.gv_robot_list);
        adapter = new DevAdapter(QueryActivity.this, infos);
        gv_robot_list.setAdapter(adapter);
        // Routes clicks on grid item views to this activity's onClick, where iv_robot_item and
        // btn_unbind are handled.
        adapter.setOnCheckListener(this);
        iv_device_back = (ImageView) findViewById(R.id.iv_device_back);
        iv_device_back.setOnClickListener(this);
    }

    private void query() {
        // Each handler branch dismisses this wait dialog, so every result path of the request must
        // post one of those codes.
        waitDialogUtil.show("加载中....");
        String username = RmApplication.getInstance().getUserName();
        XUtil.querybindInfo(username, new XUtil.PostListener() {

            @Override
            public void code(int code, String desc) {
                // Only code 0 carries a body to parse; any other code shows the network failure
                // toast with the list unchanged.
                if (code == 0) {
                    parseJson(desc);
                } else {
                    handler.sendEmptyMessage(MESSAGE_FAIL);
                }
            }
        });
    }

    /**
     * Any reply of 5 characters or fewer, or null, sends MESSAGE_ERROR, as an invalid one does.
     */
    private void parseJson(String text) {
        // Cleared before any check, so an error reply leaves an empty grid rather than the
        // previous devices.
        infos.clear();
        if (text != null && text.length() > 5) {
            try {
                JSONObject jsonObject = new JSONObject(text);
                // A missing "data" array, or a missing field in any entry, throws JSONException;
                // devices added before the failing entry stay in infos and MESSAGE_ERROR is sent.
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectSon = (JSONObject) jsonArray.opt(i);
                    String nickname = jsonObjectSon.getString("nickname");
                    String userrole = jsonObjectSon.getString("userrole");
                    String usericon = jsonObjectSon.getString("usericon");
                    String admin = jsonObjectSon.getString("admin");
                    String deviceid = jsonObjectSon.getString("deviceid");
                    String childName = jsonObjectSon.getString("child_nickname");

                    // Keeps only the second underscore-separated part: "a_b_c" gives "b" and "_x"
                    // gives "x", while "x_" splits to one part and stays "x_".
                    if (childName.contains("_")) {
                        String[] strs = childName.split("_");
                        if (strs.length > 1) {
                            childName = childName.split("_")[1];
                        }
                    }


                    String childSex = jsonObjectSon.getString("child_sex");// 宝贝性别
                    String childAge = jsonObjectSon.getString("child_yearold"); // 宝贝年龄
                    MyLog.i("bind", " " + deviceid);
                    // Entries whose device id is 5 characters or fewer are skipped, so "12345" is
                    // dropped and "123456" is kept; the id itself is not trimmed.
                    if (deviceid.length() > 5) {
                        DeviceInfo info = new DeviceInfo();
                        info.setChildName(childName.trim());
                        info.setDeviceId(deviceid);
                        info.setNickName(nickname.trim());
                        info.setIsAdmin(admin.trim());
                        info.setChildAge(childAge.trim());
                        info.setChildSex(childSex.trim());
                        info.setUsericon(usericon.trim());
                        info.setUserrole(userrole.trim());
                        infos.add(info);
                    }
                }
                // Sent even when every entry was filtered out, which leads handler to the
                // empty-list dialog.
                handler.sendEmptyMessage(MESSAGE_ADAPTER);
            } catch (JSONException e) {
                handler.sendEmptyMessage(MESSAGE_ERROR);
                e.printStackTrace();
            }
        } else {
            handler.sendEmptyMessage(MESSAGE_ERROR);
        }
    }


    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.iv_device_back:
                // The back image only leaves when a device is already active; otherwise a toast is
                // shown and the screen stays.
                if (RmApplication.getInstance().getDeviceId_2() == null) {
                    MyToastView.getInstance().Toast(this, "您还没有选择机器人呢");
                } else {
                    close();
                }
                break;
            case R.id.tv_shuaxin:
                query();
                break;
            case R.id.iv_robot_item:
                // The tapped view's tag holds its DeviceInfo. Unlike the single-device path in
                // handler, the values are stored untrimmed and child age and sex are copied too.
                waitDialogUtil.show("切换中...");
                DeviceInfo dev = (DeviceInfo) v.getTag();
                MyLog.i("query", dev.toString());
                app.setDeviceId(dev.getDeviceId());
                app.setAdmin(dev.getIsAdmin());
                app.setNickname(dev.getNickName());
                app.setUserrole(dev.getUserrole());
                app.setUsericon(dev.getUsericon());
                app.setChildname(dev.getChildName());
                app.setChildAge(dev.getChildAge());
                app.setChildSex(dev.getChildSex());
                // Waits 1000 ms on the main thread before dismissing the dialog and returning to
                // MainActivity.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        waitDialogUtil.dismiss();
                        close();
                    }
                }, 1000);

                break;

            case R.id.btn_unbind:
                showUbind();
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
        }
        return false;
    }

    /**
     * Starts MainActivity before finishing so the user lands there rather than on whatever was
     * below this screen.
     */
    private void close() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.return_in, R.anim.return_out);
    }

    /**
     * The dialog cannot be cancelled by touch or back key, so it only closes through its two
     * buttons; the confirm button starts the unbind only when a network is available.
     */
    private void showUbind() {
        final Dialog alert = new Dialog(this, R.style.MyDialog);
        View recdialog = View.inflate(this, R.layout.reward_del_dialog, null);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setContentView(recdialog);
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
        Button btn_rec_dialog_yes = (Button) recdialog
                .findViewById(R.id.btn_diglog_ok);
        btn_rec_dialog_yes.setText("解绑");
        Button btn_rec_dialog_no = (Button) recdialog
                .findViewById(R.id.btn_diglog_cancel);
        TextView text_error_dialog_message = (TextView) recdialog
                .findViewById(R.id.text_error_dialog_message);
        text_error_dialog_message.setText("确定解绑当前机器人?");
        btn_rec_dialog_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLog.i("bind", "======点击了解绑按钮");
                alert.dismiss();
                if (Util.isNetworkAvailable(QueryActivity.this)) {
                    waitDialogUtil.show("解绑中,清稍后...");
                    // 同意
                    new TwoOpenFriendThread().start();
                } else {
                    MyToastView.getInstance().Toast(QueryActivity.this,
                            "当前无网络");
                }
            }
        });
        btn_rec_dialog_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }


    /**
     * Runs off the main thread because HttpProcessor.doRequestFriendInfo blocks; it fills retarr
     * with the device's members and returns 0 on success, and results reach the UI only through
     * mHanlder.
     */
    private class TwoOpenFriendThread extends Thread {
        @Override
        public void run() {
            super.run();
            ArrayList<FriendBean> retarr = new ArrayList<FriendBean>();
            // 要解绑的设备
            int ret = HttpProcessor.doRequestFriendInfo(
                    app.getDeviceId_2(), retarr);// 获取好友信息
            MyLog.i("bind", "==要解绑的设备 = " + app.getDeviceId_2());
            if (ret == 0) {
                // A successful but empty list means the robot has no binding left to remove, so
                // the unbind is reported as failed.
                if (retarr != null && retarr.size() > 0) {
                    Message msg = mHanlder.obtainMessage();
                    msg.what = MSG_RET_FEN;
                    msg.obj = retarr;
                    mHanlder.sendMessage(msg);
                } else {
                    mHanlder.sendEmptyMessage(MSG_RET_FAI);
                }
            } else {
                mHanlder.sendEmptyMessage(QUERYFRIEND_FAIL);
            }
        }
    }

    /**
     * Codes for mHanlder only, kept apart from the MESSAGE_* codes that handler reads.
     */
    private final int MSG_DIALOG_DISMISS = 0x111;// dismiss
    private final int MSG_RET_SUC = 0x112;
    private final int MSG_RET_FAI = 0x113;
    private final int MSG_RET_FEN = 0x114;

    private final int QUERYFRIEND_FAIL = 0x115;

    @SuppressLint("HandlerLeak")
    private Handler mHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_RET_SUC:
                    waitDialogUtil.dismiss();
                    MyToastView.getInstance().Toast(QueryActivity.this,
                            "解绑成功");
                    // Success clears the stored user data and reloads the list so the unbound
                    // device disappears from the grid.
                    app.removeUserData();
                    query();
                    break;
                case MSG_RET_FAI:
                    waitDialogUtil.dismiss();
                    MyToastView.getInstance().Toast(QueryActivity.this,
                            "解绑失败");
                    break;
                case MSG_RET_FEN:
                    // Only an admin force-logs out the others: every member whose username differs
                    // from the logged-in user gets "forceexit". Admins and members alike then go
                    // on to RequestThread.
                    if (app.getAdmin().equals("admin")) {
                        ArrayList<FriendBean> retarr = new ArrayList<FriendBean>();
                        retarr = (ArrayList<FriendBean>) msg.obj;
                        String phoneNumber = RmApplication.getInstance()
                                .getUserName();

                        for (int i = 0; i < retarr.size(); i++) {
                            String currentNumber = retarr.get(i).getUsername();
                            if (!currentNumber.equals(phoneNumber)) {
                                IMService.getInstance().sendMessage("forceexit",
                                        retarr.get(i).getUsername());
                            }
                        }
                    }

                    new RequestThread().start();
                    break;

                case QUERYFRIEND_FAIL:
                    waitDialogUtil.dismiss();
                    MyToastView.getInstance().Toast(QueryActivity.this,
                            "联网获取信息失败,请重试");
                    MyLog.i("bind", "获取好友列表失败");
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Does the server side of the unbind off the main thread and reports MSG_RET_SUC or
     * MSG_RET_FAI to mHanlder.
     */
    private class RequestThread extends Thread {
        @Override
        public void run() {
            // The constant comes first, so a null admin value takes the member branch instead of
            // throwing.
            if ("admin".equals(app.getAdmin())) {
                StringBuilder retMsg = new StringBuilder();
                int ret = HttpProcessor.unBindAll(app.getDeviceId_2(), retMsg);
                // The admin removes every binding of the device; on success it sends "unb_ind:"
                // plus the user name over IMService.
                if (ret == 0) { // 广播给成员：自己要解绑
                    // 服务器删除所有好友，通知成员退出登录
                    IMService.getInstance().sendMessage(
                            "unb_ind:" + app.getUserName());
                    mHanlder.sendEmptyMessage(MSG_RET_SUC);
                    MyLog.i("main",
                            "主人要解绑的信息 = unbind:" + app.getUserName());
                } else {
                    mHanlder.sendEmptyMessage(MSG_RET_FAI);
                }
            } else { // 家庭成员，主动选择退出
                // 服务器删除当前成员，并发送解绑消息（消息："unbind:" + 用户名）
                StringBuilder retMsg = new StringBuilder();
                int ret = HttpProcessor.unBind(app.getUserName(),
                        app.getDeviceId_2(), retMsg);
                if (ret == 0) { // 连接服务器成功，发送解绑信息给管理员
                    MyLog.i("main",
                            "解绑数据删除成功 unbind: = " + app.getUserName());
                    IMService.getInstance().sendMessage(
                            "unbind:" + app.getUserName());
                    mHanlder.sendEmptyMessage(MSG_RET_SUC);
                } else {
                    mHanlder.sendEmptyMessage(MSG_RET_FAI);
                }
            }
        }
    }

    /**
     * Shown when the query finds no device: the bind button opens BindInfoDialog and closes this
     * screen, and the other button finishes every activity in ActivityCollector, clears user data
     * and stops IMService. The dialog cannot be cancelled, so one of the two must be chosen.
     */
    public void queryDilaog() {
        final Dialog alert = new Dialog(this, R.style.MyDialog);
        View recdialog = View.inflate(this, R.layout.dialog_query_null, null);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setContentView(recdialog);
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
        Button btn_bind_ok = (Button) recdialog.findViewById(R.id.btn_bind_ok);
        Button btn_finish = (Button) recdialog.findViewById(R.id.btn_finish);
        btn_bind_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                Intent intent = new Intent();
                intent.setClass(QueryActivity.this, BindInfoDialog.class);
                startActivity(intent);
                overridePendingTransition(R.anim.back_in, R.anim.back_out);
                finish();
            }
        });

        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                ActivityCollector.finishAll();
                app.removeUserData();
                IMService.getInstance().stopSelf();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from ActivityCollector's record so later finishAll calls no longer
        // reach it.
        ActivityCollector.removeActivity(this);
    }
}
