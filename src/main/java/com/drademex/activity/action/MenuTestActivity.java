/*
 * Hosts three tab fragments (action, remind and "my") in the R.id.content container and switches
 * among them from a bottom bar of three clickable layouts. The starting tab comes from the
 * "framenum" intent extra. After that, each bar click goes through setTabSelection. That method
 * grey-resets all tab icons and texts, hides every fragment already added and then adds or shows
 * the chosen one, all in one transaction. Fragment instances are kept in fields, so each tab is
 * created once and only hidden or shown afterwards. The activity is registered with
 * ActivityCollector on creation and removed on destruction.
 */
package com.drademex.activity.action;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.selradex.QavsdkControl;
import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.fragment.FunFragment;
import com.drademex.fragment.MyFragment;
import com.drademex.fragment.RemindFragment;
import com.drademex.util.ActivityCollector;
import com.drademex.util.Biantai;
import com.drademex.util.MyToastView;

/**
 * 动作界面
 */
public class MenuTestActivity extends FragmentActivity implements View.OnClickListener{
    protected RmApplication app;
    private View remind_layout;
    private View menu_layout;
    private View setting_layout;
    private TextView newsText;
    private TextView contactsText;
    private ImageView main_image;
    private TextView myText;
    private ImageView contactsImage;
    private ImageView myImage;
    /**
     * Each fragment field stays null until its tab is first selected, and null is how
     * setTabSelection decides between adding the fragment and showing it.
     */
    RemindFragment remindFragment;
    MyFragment myFragment;
    FunFragment funFragment;
    private FragmentManager fm;
    /**
     * Holds the tab index read from the intent, where 0 is action, 1 is remind and 2 is "my"; any
     * other value leaves every tab grey and shows no fragment.
     */
    private int fra_num = 0;



    protected QavsdkControl mQavsdkControl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No fragments are restored: the tab fields start null, and setTabSelection adds them anew.
        super.onCreate(null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_test);
        ActivityCollector.addActivity(this);
        fm = getSupportFragmentManager();
        initViews();
        Intent intent = getIntent();
        // Without the extra the activity opens on tab 0, the action tab.
        fra_num = intent.getIntExtra("framenum", 0);
        setTabSelection(fra_num);
    }

    /**
     * 在这里获取到每个需要用到的控件的实例，并给它们设置好必要的点击事件。
     */
    private void initViews() {
        remind_layout = findViewById(R.id.remind_layout);
        menu_layout = findViewById(R.id.menu_layout);
        setting_layout = findViewById(R.id.setting_layout);
        contactsImage = (ImageView) findViewById(R.id.contacts_image);
        main_image = (ImageView) findViewById(R.id.main_image);
        myImage = (ImageView) findViewById(R.id.setting_image);
        contactsText = (TextView) findViewById(R.id.contacts_text);
        newsText = (TextView) findViewById(R.id.news_text);
        myText = (TextView) findViewById(R.id.setting_text);
        remind_layout.setOnClickListener(this);
        menu_layout.setOnClickListener(this);
        setting_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // When Biantai.halfClick() returns true the tap only shows a toast and no tab changes.
        // Otherwise the layout id maps to a tab: remind_layout to 1, menu_layout to 0 and
        // setting_layout to 2.
        if(Biantai.halfClick()){
            MyToastView.getInstance().Toast(this, "亲，屏幕被你搓坏了");
        }else{
            switch (v.getId()) {
                case R.id.remind_layout:
                    setTabSelection(1);
                    break;
                case R.id.menu_layout:
                    setTabSelection(0);
                    break;
                case R.id.setting_layout:
                    setTabSelection(2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     *
     * @param index
     *            每个tab页对应的下标。0表示动作、1表示提醒、2表示我。
     */
    @SuppressLint("CommitTransaction")
    private void setTabSelection(int index) {
        // Resetting every tab's look first means only the chosen tab ends up highlighted in blue
        // (0, 149, 249).
        clearSelection();
        FragmentTransaction transaction = fm.beginTransaction();
        // Every fragment already added is hidden before the chosen one is shown, so only one
        // fragment is visible in the container at a time.
        hideFragments(transaction);
        switch (index) {
            case 0:
                main_image.setImageResource(R.drawable.fra_fun_down);
                newsText.setTextColor(Color.argb(255, 0, 149, 249));
                // The first selection adds a new instance; later selections only show the kept
                // instance, so the fragment and its state survive tab switches.
                if (funFragment == null) {
                    funFragment = new FunFragment();
                    transaction.add(R.id.content, funFragment);
                } else {
                    transaction.show(funFragment);
                }
                break;
            case 1:
                contactsImage.setImageResource(R.drawable.fra_remind_down);
                contactsText.setTextColor(Color.argb(255, 0, 149, 249));
                if (remindFragment == null) {
                    remindFragment = new RemindFragment();
                    transaction.add(R.id.content, remindFragment);
                } else {
                    transaction.show(remindFragment);
                }
                break;
            case 2:
                myImage.setImageResource(R.drawable.fra_person_down);
                myText.setTextColor(Color.argb(255, 0, 149, 249));
                if (myFragment == null) {
                    myFragment = new MyFragment();
                    transaction.add(R.id.content, myFragment);
                } else {
                    transaction.show(myFragment);
                }
                break;
        }
        // The hide, add and show steps are committed together, so the switch is applied as one
        // change.
        transaction.commit();
    }
    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction
     *            用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        // The null checks limit hiding to fragments that have already been added through
        // setTabSelection.
        if (funFragment != null) {
            transaction.hide(funFragment);
        }
        if (remindFragment != null) {
            transaction.hide(remindFragment);
        }
        if (myFragment != null) {
            transaction.hide(myFragment);
        }
    }

    /**
     * 清除掉所有的选中状态。
     */
    @SuppressLint("ResourceAsColor")
    private void clearSelection() {
        // Puts all three tabs in the unselected state with "up" icons and grey #929292 text;
        // setTabSelection then recolours only the selected tab.
        contactsImage.setImageResource(R.drawable.fra_remind_up);
        contactsText.setTextColor(Color.parseColor("#929292"));
        main_image.setImageResource(R.drawable.fra_fun_up);
        newsText.setTextColor(Color.parseColor("#929292"));
        myImage.setImageResource(R.drawable.fra_person);
        myText.setTextColor(Color.parseColor("#929292"));
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the ActivityCollector.addActivity call made in onCreate.
        ActivityCollector.removeActivity(this);
    }
}
