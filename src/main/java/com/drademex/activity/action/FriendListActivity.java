/*
 * Lists the users bound to the current device in an expandable list, with family members in one
 * group and everyone else in a friend group. On every resume, getFriendInfo fetches the list on a
 * worker thread, then rebuilds map on the main thread and refreshes MyAdapter, which reads map for
 * every group and row. Each row can open a detail screen or start an unbind. An unbind is
 * confirmed in a dialog, sent on a worker thread and reported to mHandler, which reloads the list
 * and notifies IMService.
 */
package com.drademex.activity.action;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.entity.FriendBean;
import com.drademex.http.HttpProcessor;
import com.drademex.service.IMService;
import com.drademex.util.ActivityCollector;
import com.drademex.util.ModifidDialog;
import com.drademex.util.MyLog;
import com.drademex.util.MyToastView;
import com.drademex.util.RoundAngleImageView;
import com.drademex.view.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 绑定好友的list页面
 */

public class FriendListActivity extends SwipeBackActivity implements
        AdapterView.OnItemLongClickListener {
    private ExpandableListView family;
    MyAdapter adapter;
    /**
     * Maps each group name to its friends. Keys are only family or friend, and a key exists only
     * when its list is non-empty.
     */
    Map<String, List<FriendBean>> map = new HashMap<String, List<FriendBean>>();
    /**
     * Reused lists backing the family and friend groups; both are cleared and refilled on each
     * successful load.
     */
    ArrayList<FriendBean> parentData = new ArrayList<FriendBean>();
    ArrayList<FriendBean> otherData = new ArrayList<FriendBean>();
    private ModifidDialog modifidDialog;
    private static final int UNBIND_SUCCESS = 1;
    private static final int UNBIND_FAIL = 2;
    /**
     * Number of the child row rendered most recently; the click handlers read their own row's
     * number instead.
     */
    String phonenum;
    DisplayImageOptions options;
    ArrayList<FriendBean> retarr = new ArrayList<FriendBean>();

    /**
     * 返回
     */
    public void goBack(View v) {
        // The exit animation is set right after finish so that it applies to this close.
        finish();
        overridePendingTransition(R.anim.return_in, R.anim.return_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        adapter = new MyAdapter();
        family = (ExpandableListView) findViewById(R.id.familyEl);
        family.setAdapter(adapter);

        family.setOnItemLongClickListener(this);
    }

    /**
     * 父或子的adapter
     */
    class MyAdapter extends BaseExpandableListAdapter {
        /**
         * At most two groups, since getFriendInfo only adds the family and friend keys. The count
         * is zero before the first load finishes or when that load finds nobody.
         */
        @Override
        public int getGroupCount() {
            return map.size();
        }

        /**
         * Each method rebuilds the key list from map.keySet(), so position 0 is whichever key the
         * HashMap iterates first. The mapping stays consistent because every method walks the same
         * unchanged map. For example, if friend comes first, getChildrenCount(0) is the size of
         * the friend list.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            List<String> listS = new ArrayList<String>();
            listS.clear();
            Set<String> set = map.keySet();
            for (String s : set) {
                listS.add(s);
            }
            return (map.get(listS.get(groupPosition))).size();
        }

        @Override
        public Object getGroup(int groupPosition) {

            Set<String> set = map.keySet();
            List<String> listS = new ArrayList<String>();

            for (String s : set) {
                listS.add(s);

            }

            // Returns the group's whole child list, not its name.
            return map.get(listS.get(groupPosition));
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Set<String> set = map.keySet();
            List<String> listS = new ArrayList<String>();

            for (String s : set) {
                listS.add(s);
            }

            return map.get(listS.get(groupPosition)).get(childPosition);
        }

        /**
         * Ids are just positions, which is why hasStableIds reports false.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // Inflates only when no recycled view is offered; otherwise the old view is relabelled
            // below.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.activity_layout_parent,
                        null);

            }
            TextView tv = (TextView) convertView
                    .findViewById(R.id.parent_textview);
            Set<String> set = map.keySet();
            List<String> listS = new ArrayList<String>();

            for (String s : set) {
                listS.add(s);

            }
            // The group header shows the raw map key.
            tv.setText(listS.get(groupPosition));
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // Rebuilt on every child bind: shows a placeholder icon while loading and on failure,
            // caches images in memory and on disk, and decodes as RGB_565 at two bytes per pixel.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.message_item_icon)
                    .showImageOnFail(R.drawable.message_item_icon)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.friend_list_item, null);

            }

            Set<String> set = map.keySet();
            List<String> listS = new ArrayList<String>();

            for (String s : set) {
                listS.add(s);
            }

            // Overwrites the shared field with this row's number for the label below.
            phonenum = map.get(listS.get(groupPosition)).get(childPosition)
                    .getUsername();
            String nick = map.get(listS.get(groupPosition)).get(childPosition)
                    .getNickname();
            String head_url = map.get(listS.get(groupPosition))
                    .get(childPosition).getHeadurl();
            TextView tv = (TextView) convertView
                    .findViewById(R.id.friend_nickname);
            RoundAngleImageView iv = (RoundAngleImageView) convertView
                    .findViewById(R.id.friend_icon);
            Button unwrap = (Button) convertView
                    .findViewById(R.id.unWrapDevice);
            // Listeners are reattached on every bind, so a recycled row acts on the position it
            // now shows.
            unwrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // take the number of this row, not of the row rendered last
                    phonenum = map.get(listS.get(groupPosition))
                            .get(childPosition).getUsername();
                    unbindDialog(phonenum);
                }
            });
            // Tapping the name opens FriendListInfoActivity. It passes this row's role, number,
            // nickname and avatar URL under the extras type, userid, nick and usericon.
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String type = map.get(listS.get(groupPosition))
                            .get(childPosition).getUserrole();

                    String phonenum = map.get(listS.get(groupPosition))
                            .get(childPosition).getUsername();

                    String nick = map.get(listS.get(groupPosition))
                            .get(childPosition).getNickname();
                    String usericon = map.get(listS.get(groupPosition))
                            .get(childPosition).getHeadurl();
                    Intent intent = new Intent(FriendListActivity.this,
                            FriendListInfoActivity.class);
                    intent.putExtra("nick", nick);
                    intent.putExtra("type", type);
                    intent.putExtra("userid", phonenum);
                    intent.putExtra("usericon", usericon);
                    startActivity(intent);

                }
            });

            // The label is the nickname followed by the number in angle brackets, e.g.
            // nick<number>.
            tv.setText(nick + "<" + phonenum + ">");

            ImageLoader.getInstance().displayImage(head_url, iv, options);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /***
     * 解绑相关的mHandler
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Runs on the main thread. A success message carries the unbound number in msg.obj; a
            // failure carries nothing.
            if (msg.what == UNBIND_SUCCESS) {
                // the number this unbind was for, not the row drawn last
                String phonenum = (String) msg.obj;
                // Reloads the list so the unbound user disappears, then sends IMService a
                // forceexit message and an unbind: message for that number.
                getFriendInfo();
                IMService.getInstance().sendMessage("forceexit", phonenum);
                IMService.getInstance().sendMessage("unbind:" + phonenum);
                MyToastView.getInstance().Toast(FriendListActivity.this, "解绑成功!");

            } else if (msg.what == UNBIND_FAIL) {
                MyToastView.getInstance().Toast(FriendListActivity.this, "解绑失败");

            }

        }

    };

    /**
     * 得到好友信息
     */
    public void getFriendInfo() {
        // The network call runs on a worker thread. All changes to map and the lists happen inside
        // runOnUiThread, the same thread where the adapter reads them.
        new Thread() {
            public void run() {

                // each load fills its own list, so overlapping loads do not share one
                final ArrayList<FriendBean> retarr = new ArrayList<FriendBean>();
                final int ret = HttpProcessor.getFriendInfo(RmApplication
                        .getInstance().getDeviceId_2(), retarr);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A return of 0 means retarr was filled. Anything else leaves the current
                        // list untouched and shows a toast.
                        if (ret == 0) {
                            map.clear();
                            parentData.clear();
                            otherData.clear();
                            for (FriendBean bean : retarr) {
                                MyLog.i("bind", "查询返回的数据数据："
                                        + bean.toString());
                                // Only a role of exactly family goes to the family group. A null
                                // or any other role is rewritten to friend on the bean itself.
                                if (bean.getUserrole() != null
                                        && bean.getUserrole().equals("family")) {
                                    parentData.add(bean);
                                } else {
                                    bean.setUserrole("friend");
                                    otherData.add(bean);
                                }
                            }
                            // Empty groups are not added, so a load with no family members yields
                            // a single friend group.
                            if (parentData.size() > 0) {
                                map.put("family", parentData);
                            }
                            if (otherData.size() > 0) {
                                map.put("friend", otherData);

                            }

                            // Refreshes the list only after map holds the new groups, so the
                            // adapter never reads a half-built map.
                            adapter.notifyDataSetChanged();
                        } else {
                            MyToastView.getInstance().Toast(FriendListActivity.this, "查询消息失败");
                        }
                    }
                });

            }
        }.start();
    }

    /**
     * 解绑的Dialog
     */
    public void unbindDialog(final String photonum) {
        // Back presses and outside touches are disabled, so only the two buttons close this
        // dialog.
        final Dialog alert = new Dialog(FriendListActivity.this,
                R.style.MyDialog);
        View recdialog = View.inflate(FriendListActivity.this,
                R.layout.reward_del_dialog, null);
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
        ((TextView) recdialog.findViewById(R.id.text_error_dialog_message))
                .setText("确定解绑用户?");
        btn_rec_dialog_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the request starts; the result is reported only by toast
                // through mHandler.
                alert.dismiss();
                new Thread() {
                    @Override
                    public void run() {
                        StringBuilder retMsg = new StringBuilder();
                        String deviceId = RmApplication.getInstance()
                                .getDeviceId_2();
                        // Uses the number captured when the dialog was opened and the current
                        // device id; 0 means the unbind succeeded.
                        int ret = HttpProcessor.unBind(photonum, deviceId,
                                retMsg);
                        if (ret == 0) {

                            // Sends the number with the message, so the handler acts on this
                            // unbind rather than on the shared phonenum field.
                            mHandler.obtainMessage(UNBIND_SUCCESS, photonum).sendToTarget();
                        } else {

                            mHandler.sendEmptyMessage(UNBIND_FAIL);
                        }
                    }

                }.start();
            }
        });
        btn_rec_dialog_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {

        // A new dialog is built on each long press; its ok and no callbacks both only dismiss it.
        modifidDialog = new ModifidDialog(FriendListActivity.this,
                R.style.MyDialog);
        modifidDialog
                .OnDialogCallback(new ModifidDialog.myonClickListener() {
                    @Override
                    public void ok() {
                        modifidDialog.dismiss();
                    }

                    @Override
                    public void no() {
                        modifidDialog.dismiss();
                    }
                });
        modifidDialog.show();

        // Returns false, so the long press is reported as not consumed.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list every time the screen returns to the foreground, including right after
        // onCreate.
        getFriendInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from ActivityCollector once it is destroyed.
        ActivityCollector.removeActivity(this);

    }
}
