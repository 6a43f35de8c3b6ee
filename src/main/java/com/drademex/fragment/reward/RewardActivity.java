/*
 * Shows the current user's reward tasks for today in a list, loaded from the server through XUtil.
 * Each refresh clears the list and sends a query. The reply is parsed in parserJson, which keeps
 * only today's entries without a subject prefix, and then posts QUERY_NUM to the handler so the
 * list and buttons are updated. Deleting an item by long press, or clicking an item's button,
 * sends a "delCmcatlg" or "edCmcatlg" post; on success the reply posts CHANGE_DONE, which queries
 * again. A refresh is triggered by onResume, by the refresh view and by an UPDATE_DB broadcast;
 * the rewards list is shared with the adapter, and rewardSize and repeats are static.
 */
package com.drademex.fragment.reward;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selradex.Util;
import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.adapter.RewardAdapter;
import com.drademex.entity.Reward;
import com.drademex.http.XUtil;
import com.drademex.service.IMService;
import com.drademex.util.ActivityCollector;
import com.drademex.util.Biantai;
import com.drademex.util.MyToastView;
import com.drademex.util.SimpleDateUtil;
import com.drademex.view.ListViewForScrollView;
import com.drademex.view.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("CutPasteId")
public class RewardActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * A broadcast with this action makes myReceiver query again. The receiver is registered in
     * onCreate and unregistered in onDestroy.
     */
    public static final String UPDATE_DB = "com.drademex.fragment.reward.update_db";
    public static final String CLOSE_WINDOW = "com.drademex.fragment.reward.close_window";

    /**
     * parserJson sends QUERY_NUM after a successful parse, and populateDataFromDB sends it when
     * the query returns a non-zero code. ASYNC_FAIL is sent only when parsing throws.
     */
    private static final int QUERY_NUM = 4;
    private static final int ASYNC_FAIL = 5;

    private static final int RET_MODIFY = 0;

    private static final int DEAL_STATUS_COMP = 1;

    private static final int DEAL_STATUS_UNCOMP = 2;

    /**
     * Sent on code 0 by the delete, dealReward and changeType replies; the handler then dismisses
     * the wait dialog and queries again.
     */
    private static final int CHANGE_DONE = 3;


    /**
     * The adapter is built on this same list instance, so it is only cleared and refilled in
     * place, never reassigned, and the adapter is notified after each change.
     */
    private List<Reward> rewards = new ArrayList<Reward>();

    /**
     * Set only when a query yields at least one entry, so an empty result leaves the count from
     * the last non-empty query.
     */
    public static int rewardSize = 0;

    EditText et_dialog_content;

    Button btn_mofigy;

    /**
     * 用户名
     **/
    String username;

    String sendWordText;

    private ListViewForScrollView lv_content;

    private RewardAdapter adapter;

    private Button btn_add;

    Dialog alert;

    private TextView iv_shuaxin;

    /**
     * Holds the wordtext of each kept entry, in the same order as rewards. It is cleared at the
     * start of every query.
     */
    public static ArrayList<String> repeats = new ArrayList<String>();

    /**
     * item的顺序
     **/
    private long numm = 0;

    /**
     * The filter from initReceiver lists only UPDATE_DB, and this receiver re-queries only for
     * that action.
     */
    BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UPDATE_DB)) {
                populateDataFromDB();
            }
        }

    };

    int poi;

    /**
     * Built while the activity is constructed, so it runs on the main thread's looper; results
     * from network replies reach the list through this handler.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case RET_MODIFY:
                    alert.dismiss();
                    waitDialogUtil.dismiss();
                    populateDataFromDB();
                    break;
                case DEAL_STATUS_COMP:
                    waitDialogUtil.dismiss();
                    populateDataFromDB();
                    break;
                case DEAL_STATUS_UNCOMP:
                    waitDialogUtil.dismiss();
                    MyToastView.getInstance().Toast(RewardActivity.this, "操作失败");
                    break;
                case CHANGE_DONE:
                    waitDialogUtil.dismiss();
                    populateDataFromDB();
                    break;
                // An empty list, after a non-zero query code or after a parse that kept nothing,
                // gives a "no tasks" toast. Otherwise the count is published and the add button is
                // shown.
                case QUERY_NUM:
                    waitDialogUtil.dismiss();
                    if (rewards.size() == 0) {
                        adapter.notifyDataSetChanged();
                        MyToastView.getInstance().Toast(RewardActivity.this,
                                "没有创建任务");
                    } else {
                        // Resetting here makes the next parse number its entries from 1 again. For
                        // example, three kept entries get 1, 2 and 3, and without the reset a
                        // second refresh would give 4, 5 and 6.
                        numm = 0;
                        //赋值查询出来的rewards
                        rewardSize = rewards.size();
                        adapter.notifyDataSetChanged();
                        btn_add.setVisibility(View.VISIBLE);
                    }
                    break;
                case ASYNC_FAIL:
                    waitDialogUtil.dismiss();
                    // Entries added before the parse threw stay in rewards, so the adapter is
                    // still notified to show them.
                    adapter.notifyDataSetChanged();
                    MyToastView.getInstance().Toast(RewardActivity.this, "数据请求失败.请重新操作");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        // intiView must run first: it creates the adapter, which populateDataFromDB notifies, and
        // the list view that addListener uses.
        intiView();
        initReceiver();
        addListener();
    }

    private void addListener() {

        // A long press opens a confirmation dialog. This local alert shadows the alert field, so
        // RET_MODIFY's dismiss does not touch it.
        lv_content.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                                           long id) {
                final Dialog alert = new Dialog(RewardActivity.this, R.style.MyDialog);
                View recdialog = View.inflate(RewardActivity.this, R.layout.reward_del_dialog, null);
                alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alert.setContentView(recdialog);
                alert.setCanceledOnTouchOutside(false);
                alert.setCancelable(false);
                alert.show();
                Button btn_rec_dialog_yes = (Button) recdialog.findViewById(R.id.btn_diglog_ok);
                btn_rec_dialog_yes.setText("删除");
                Button btn_rec_dialog_no = (Button) recdialog.findViewById(R.id.btn_diglog_cancel);
                TextView text_error_dialog_message = (TextView) recdialog.findViewById(R.id.text_error_dialog_message);
                text_error_dialog_message.setText("确定删除当前文件?");
                btn_rec_dialog_yes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                        /**用户名 删除类型 分类 任务名称 定时时间**/
                        if (Util.isNetworkAvailable(RewardActivity.this)) {
                            waitDialogUtil.show("删除中...");
                            // The item's worktime, together with username and deviceId, tells the
                            // server which entry to delete. position is the one captured when the
                            // dialog opened.
                            final String worktime = rewards.get(position).getWorktime();
                            Log.i("reward", "===要删除的信息 = " + username + "//worktime = " + worktime + "//deviceId = " + deviceId);

                            // The type, category and text arguments are left empty for a delete.
                            XUtil.addInfoPost("delCmcatlg", username, "", "", "",
                                    worktime, deviceId,
                                    new XUtil.PostListener() {

                                        @Override
                                        public void code(int code, String desc) {

                                            Log.i("reward", "====删除的返回值 = " + code);
                                            // On success the IM service is notified and
                                            // CHANGE_DONE reloads the list. Any other code only
                                            // closes the wait dialog, without a message.
                                            if (code == 0) {
                                                IMService.getInstance()
                                                        .sendMessage("notifition_robot");
                                                Message msg = new Message();
                                                msg.what = CHANGE_DONE;
                                                handler.sendMessage(msg);
                                                return;
                                            } else {
                                                waitDialogUtil.dismiss();
                                            }
                                        }
                                    });
                        } else {
                            MyToastView.getInstance().Toast(RewardActivity.this, "当前无网络");
                        }
                    }
                });

                btn_rec_dialog_no.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });

                // Returning false reports the long press as not consumed.
                return false;
            }
        });

    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPDATE_DB);
        registerReceiver(myReceiver, filter);
    }

    String deviceId;

    private void intiView() {
        // deviceId and username are read once here and reused by the delete and edit posts.
        deviceId = RmApplication.getInstance().getDeviceId_2();
        username = RmApplication.getInstance().getUserName();
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
        lv_content = (ListViewForScrollView) findViewById(R.id.lv_content);
        adapter = new RewardAdapter(RewardActivity.this, rewards);
        // Passing this as the check listener routes the item buttons to onClick. Its iv_deal_item
        // case expects each such view to carry its Reward as the tag.
        adapter.setOnCheckListener(this);
        lv_content.setAdapter(adapter);
        iv_shuaxin = (TextView) findViewById(R.id.iv_shuaxin);
        iv_shuaxin.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is queried again each time the screen returns, for example after
        // RewardAddActivity closes.
        if (Util.isNetworkAvailable(this)) {
            populateDataFromDB();
        } else {
            waitDialogUtil.dismiss();
            MyToastView.getInstance().Toast(RewardActivity.this, "当前网络不可用");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_shuaxin:
                if (Util.isNetworkAvailable(this)) {
                    populateDataFromDB();
                } else {
                    MyToastView.getInstance().Toast(RewardActivity.this, "当前网络不可用");
                }
                break;
            case R.id.btn_add:
                Intent intent = new Intent(RewardActivity.this, RewardAddActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_deal_item:
                // Fast repeated clicks are ignored, so one tap sends one request. A rewardtype of
                // "0" goes to changeType; any other value goes to dealReward.
                if (!Biantai.isFastDoubleClick()) {
                    if (Util.isNetworkAvailable(this)) {
                        Reward deal_reward = (Reward) v.getTag();
                        //未处理状态下进行状态更改；确认处理
                        if (deal_reward.getRewardtype().equals("0")) {
                            changeType(deal_reward);
                        } else {
                            dealReward(deal_reward);
                        }
                    } else {
                        MyToastView.getInstance().Toast(RewardActivity.this, "当前网络不可用");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only an item whose deal is "0" is sent, with the wait dialog shown until the reply.
     */
    private void dealReward(Reward deal_reward) {
        // Items whose deal is not "0" are ignored without any message. The post sends "1" and "1"
        // as its type and category arguments.
        if (deal_reward.getDeal().equals("0")) {
            waitDialogUtil.show("联网处理中...");
            String wordtext = deal_reward.getWordtext();
            String time = deal_reward.getWorktime();
            XUtil.addInfoPost("edCmcatlg", username, "1", "1", wordtext,
                    time, deviceId, new XUtil.PostListener() {

                        @Override
                        public void code(int code, String desc) {
                            Log.i("reward", "确认处理返回的参数 ====" + code);
                            // CHANGE_DONE is queued before the "work_deal" notice is sent, so the
                            // reload does not wait for it.
                            if (code == 0) {
                                Message msg = new Message();
                                msg.what = CHANGE_DONE;
                                handler.sendMessage(msg);
                                //反馈已处理
                                IMService.getInstance().sendMessage("work_deal");
                            } else {
                                waitDialogUtil.dismiss();
                                MyToastView.getInstance().Toast(RewardActivity.this, "修改失败");
                            }
                        }

                    });
        }
    }

    /**
     * Set by changeType from the item being changed and read by its post.
     */
    String wordText, worktime;

    private void changeType(Reward type_change) {
        // The wait dialog is shown whenever deal is "0", but a request is sent only when
        // rewardtype is also "0". onClick calls this method only for rewardtype "0", so both
        // checks pass there.
        if (type_change.getDeal().equals("0")) {
            waitDialogUtil.show("状态更改中...");
            String type = type_change.getRewardtype();
            wordText = type_change.getWordtext();
            worktime = type_change.getWorktime();
            //未处理状态下进行状态更改；不需要弹出对话框
            if (type.equals("0")) {
                // Unlike dealReward, the category argument here is "0".
                XUtil.addInfoPost("edCmcatlg", username, "1", "0",
                        wordText, worktime, deviceId, new XUtil.PostListener() {

                            @Override
                            public void code(int code, String desc) {
                                if (code == 0) {
                                    Message msg = new Message();
                                    msg.what = CHANGE_DONE;
                                    handler.sendMessage(msg);
                                } else {
                                    waitDialogUtil.dismiss();
                                    MyToastView.getInstance().Toast(
                                            RewardActivity.this,
                                            "修改异常,请刷新重新操作");
                                }
                            }
                        });
            }
        }
    }

    /**
     * 重新查询并加载Reward
     **/
    public void populateDataFromDB() {
        // The wait dialog stays open until the handler gets QUERY_NUM or ASYNC_FAIL.
        waitDialogUtil.show("数据查询中...");
        repeats.clear();
        // The backing list is cleared before the request returns, so the adapter is told at once.
        rewards.clear();
        adapter.notifyDataSetChanged();
        // This local deviceId is read fresh on every query and shadows the field.
        String deviceId = RmApplication.getInstance().getDeviceId_2();
        XUtil.queryReward(username, deviceId,
                new XUtil.PostListener() {
                    @Override
                    public void code(int code, String desc) {
                        // A non-zero code reaches QUERY_NUM with the list already empty, so the
                        // user sees the "no tasks" toast rather than a failure.
                        if (code == 0) {
                            parserJson(desc);
                        } else {
                            handler.sendEmptyMessage(QUERY_NUM);
                        }
                    }
                });
    }

    public void parserJson(String word) {
        // Each entry's trimmed worktime is formatted with SimpleDateUtil and compared with this
        // string. Only an exact match keeps the entry, so what counts as "today" depends on those
        // two formats.
        String curren_time = SimpleDateUtil.formatLongData(System.currentTimeMillis());
        try {

            JSONTokener jsonParser = new JSONTokener(word);
            // If the top-level value is not an object, the cast throws and the catch reports
            // ASYNC_FAIL.
            JSONObject jsonResult = (JSONObject) jsonParser.nextValue();
            // The "data" value is read as text and parsed again as an array. Any missing key in an
            // element throws and ends the whole parse.
            String data = jsonResult.getString("data");
            JSONArray arr = new JSONArray(data);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject temp = (JSONObject) arr.get(i);
                String type = temp.getString("rewardtype");
                String wordtext = temp.getString("wordtext");
                String deal = temp.getString("deal");
                String worktime = temp.getString("worktime");
                // The last two characters of worktime are dropped before parsing, so worktime must
                // be at least two characters long; a shorter value throws, which the catch
                // reports as ASYNC_FAIL.
                String compare = worktime.substring(0, worktime.length() - 2);
                if (SimpleDateUtil.formatStringData(compare).equals(curren_time)) {
                    //只取今天的数据,并跳过带科目前缀的条目
                    if (!wordtext.startsWith("chinese_") && !wordtext.startsWith("math_") && !wordtext.startsWith("english_") &&
                            !wordtext.startsWith("others_")) {
                        Log.i("reward", "=========================支取今天的数据");
                        Reward reward = new Reward();
                        reward.setRewardtype(type);
                        reward.setWordtext(wordtext);
                        reward.setWorktime(worktime);
                        reward.setDeal(deal);
                        // numm counts only the kept entries, so each Reward gets its 1-based
                        // position among them.
                        numm = numm + 1;
                        reward.setNumm(numm);
                        repeats.add(wordtext);
                        rewards.add(reward);
                    }
                }
            }
            // Sent once, after the loop, so the handler sees the finished list.
            handler.sendEmptyMessage(QUERY_NUM);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(ASYNC_FAIL);
        }
    }

    public void back(View v) {
        // The return animation is set just after finish, so it is used for the exit.
        finish();
        overridePendingTransition(R.anim.return_in, R.anim.return_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initReceiver, which runs during onCreate.
        unregisterReceiver(myReceiver);
        ActivityCollector.removeActivity(this);
    }

}
