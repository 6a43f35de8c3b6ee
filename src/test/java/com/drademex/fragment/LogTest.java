/*
 * Tests the robot log screens under Robolectric against the local stub backend. LogActivity is
 * checked for its pie slices, app names, game time and battery level; it asks the robot with
 * ELE_INFOMATION on each load and shows the reply once the robot's text arrives. HistoryActivity
 * is checked for its list and empty notice, and LogMoreActivity for its two wheels, whose picks
 * are kept in the application and sent to the robot. Each screen loads behind a wait dialog, so
 * loaded() polls until the latest dialog is hidden before anything is read.
 */
package com.drademex.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drademex.AppTest;
import com.drademex.R;
import com.drademex.RmApplication;
import com.github.mikephil.charting.piechar.PieChartView.PieItemBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.RobotLog;

/** J31: the robot log (stubs/backend/robotlog.txt holds robot-log's day), its history and game-time settings. */
public class LogTest extends AppTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the screen's wait dialog has gone, i.e. the server's answer has been shown. */
    private static void loaded() throws Exception {
        // Relies on a dialog having been shown; once it is hidden the server's answer has been
        // drawn.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Renders each pie item as its type and its value in whole minutes, truncated, e.g. 2400000 ms
     * gives "游戏 40".
     */
    private static List<String> slices(LogActivity log) {
        List<String> slices = new ArrayList<String>();
        for (PieItemBean item : log.list) {
            slices.add(item.itemType + " " + item.itemValue / 60000);
        }
        return slices;
    }

    @Test
    public void logShowsTodaysUseByAppAndTheBatteryTheRobotReports() throws Exception {
        robotSession("robot-log");
        // Counts the battery requests already sent for this robot, so the later asserts check for
        // exactly one new request per load.
        int asked = Collections.frequency(textsSentTo("robot-log"), "ELE_INFOMATION");
        // FunFragment's "机器日志" cell: setClass(getActivity(), LogActivity.class), no extras.
        LogActivity log = Robolectric.buildActivity(LogActivity.class, new Intent()).setup().get();
        loaded();
        // Game 30+10 min, story 30, idle 28, another app 20; music's 2 min stay under 3.
        List<String> today = slices(log);
        assertEquals("[其他 20, 游戏 40, 故事 30, 空闲 28]", today.toString());
        assertEquals("音乐", text(log, R.id.tv_log_pic_current));
        assertEquals("画画", text(log, R.id.tv_log_pic_heistory));
        assertEquals("480''", text(log, R.id.tv_game_time));
        // Until the robot answers, the battery field shows the refresh hint.
        assertEquals("请刷新%", text(log, R.id.tv_ele_num));
        assertEquals(asked + 1, Collections.frequency(textsSentTo("robot-log"), "ELE_INFOMATION"));

        // The robot's text "ELE_INFOMATION:78" sets the field to 78%.
        deliverText("robot-log", "ELE_INFOMATION:78");
        assertEquals("78%", text(log, R.id.tv_ele_num));

        // A refresh asks again and draws the same totals, not twice them.
        log.findViewById(R.id.iv_update).performClick();
        loaded();
        assertEquals(today, slices(log));
        // The refresh also sends one more battery request.
        assertEquals(asked + 2, Collections.frequency(textsSentTo("robot-log"), "ELE_INFOMATION"));

        log.findViewById(R.id.ripp_game_time).performClick();
        assertEquals(LogMoreActivity.class.getName(),
                shadowOf(log).getNextStartedActivity().getComponent().getClassName());
        log.findViewById(R.id.rela_histroy).performClick();
        assertEquals(HistoryActivity.class.getName(),
                shadowOf(log).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyListsTodaysEntriesAndHidesItsEmptyNoticeOnceSomeCome() throws Exception {
        // A device with no stored log: the first load shows the empty notice and a toast.
        RmApplication.getInstance().setDeviceId("robot-quiet");
        // LogActivity's rela_histroy: new Intent(LogActivity.this, HistoryActivity.class).
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, new Intent()).setup().get();
        ListView list = (ListView) history.findViewById(R.id.lv_info);
        loaded();
        assertEquals(View.VISIBLE, history.findViewById(R.id.lin_list_null).getVisibility());
        assertEquals("没有查询到数据", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.text)).getText());

        // Adds an entry for now to the stub backend for this device; the refresh then fetches it
        // and hides the notice.
        RobotLog.report("robot-quiet", System.currentTimeMillis(), "故事", "70");
        history.findViewById(R.id.iv_update).performClick();
        loaded();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, history.findViewById(R.id.lin_list_null).getVisibility());

        RmApplication.getInstance().setDeviceId("robot-log");
        history = Robolectric.buildActivity(HistoryActivity.class, new Intent()).setup().get();
        list = (ListView) history.findViewById(R.id.lv_info);
        loaded();
        // robot-log's day gives seven entries, newest first; the newest is still running, so its
        // time has no end.
        assertEquals(7, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("音乐", ((TextView) newest.findViewById(R.id.tv_content)).getText());
        assertEquals("10:00 - 至今", ((TextView) newest.findViewById(R.id.tv_time)).getText());
        View next = list.getAdapter().getView(1, null, list);
        assertEquals("09:40 - 10:00", ((TextView) next.findViewById(R.id.tv_time)).getText());
    }

    /** Drags the wheel up by rows items (it shows 7), once the next frame has laid it out. */
    private static void drag(View wheel, int rows) {
        // Idles 100 ms of looper time first so the wheel is laid out and has a height; step is one
        // row's height, as seven rows are shown.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        float step = wheel.getHeight() / 7f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        // Moves up by rows*step plus one pixel, just past the boundary of that many rows; e.g.
        // height 700 and rows 3 give step 100 and a move from y 300 to -1.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 300 - rows * step - 1, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 300 - rows * step - 1, 0));
    }

    @Test
    public void gameTimeAndIntervalPickedOnTheWheelsGoToTheRobot() throws Exception {
        robotSession("robot-game");
        // LogActivity's ripp_game_time: new Intent(LogActivity.this, LogMoreActivity.class).
        LogMoreActivity more = Robolectric.buildActivity(LogMoreActivity.class, new Intent()).setup().get();
        // Starts at 480, the game time the log screen shows as 480''.
        assertEquals("480", text(more, R.id.tv_time_send));

        more.findViewById(R.id.rela_time).performClick();
        View wheel = more.findViewById(R.id.wv_time);
        drag(wheel, 3);
        shadowOf(getMainLooper()).idle();
        assertEquals("40", text(more, R.id.tv_time_send));
        // Clicking the row again hides the wheel and shows a toast with the chosen time.
        more.findViewById(R.id.rela_time).performClick();
        assertEquals(View.GONE, wheel.getVisibility());
        assertEquals("设置游戏时间 :40", ShadowToast.getTextOfLatestToast());

        more.findViewById(R.id.rela_jiange_time).performClick();
        drag(more.findViewById(R.id.wv_jiange_time), 5);
        shadowOf(getMainLooper()).idle();
        assertEquals("30", text(more, R.id.tv_time_jiange));
        // After the background tap, the application holds both picks, and the robot has received
        // exactly these two texts, game time first.
        more.findViewById(R.id.lin_bg).performClick();

        assertEquals(40, RmApplication.getInstance().getSendTime());
        assertEquals(30, RmApplication.getInstance().getJiangeTime());
        assertEquals("[robotgametime_40, robotgametimeInterval_30]", textsSentTo("robot-game").toString());
    }
}
