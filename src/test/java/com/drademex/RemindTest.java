/*
 * Takes MenuTestActivity's reminder tab (extra framenum 1) through one long scenario: two
 * reminders are added through RemindAddActivity, one is changed through RemindModify and the other
 * is deleted. Each step is checked against the toast, the JSON text sent to the robot peer and the
 * AlarmClock table. Helpers build the list-count condition, fill the title and content fields,
 * simulate picker drags with raw touch events and turn a clock time into today's epoch
 * milliseconds, the form in which the app sends times.
 */
package com.drademex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drademex.activity.action.MenuTestActivity;
import com.drademex.fragment.RemindAddActivity;
import com.drademex.fragment.RemindModify;

import org.json.JSONObject;
import org.junit.Test;
import org.litepal.tablemanager.Connector;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** J27: reminders, on MenuTestActivity's tab 1. */
public class RemindTest extends AppTest {

    @Test
    public void remindersAreAddedChangedAndDeletedAndTheRobotIsTold() throws Exception {
        robotSession("robot-remind");
        final ActivityController<MenuTestActivity> host = Robolectric.buildActivity(MenuTestActivity.class,
                new Intent(RmApplication.getInstance(), MenuTestActivity.class).putExtra("framenum", 1)).setup();
        final ListView list = (ListView) host.get().findViewById(R.id.lv_remind);
        // A new session starts with no reminders, and the empty-list message is shown.
        waitFor(listed(list, 0));
        assertEquals(View.VISIBLE, host.get().findViewById(R.id.remind_message_null).getVisibility());

        host.get().findViewById(R.id.iv_add_remind).performClick();
        Intent add = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(RemindAddActivity.class.getName(), add.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(RemindAddActivity.class, add).setup().get();
        // The content contains quotes, so reading it back from the sent JSON checks that it is
        // escaped and round-trips unchanged.
        type(screen, "喝水", "喝\"一杯\"水");
        screen.findViewById(R.id.btn_remind_send).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("添加提醒成功", toast());
        JSONObject first = new JSONObject(textsSentTo("robot-remind").get(0));
        assertEquals("schedule_add", first.getString("type"));
        assertEquals("喝\"一杯\"水", first.getString("content"));
        // Without any drag, the pickers' default is 12:30 today.
        assertEquals(todayAt("12:30"), first.getString("time"));

        SystemClock.sleep(5);
        // The same add intent yields a fresh screen whose pickers start at 12:30 again.
        screen = Robolectric.buildActivity(RemindAddActivity.class, add).setup().get();
        // Together, these two drags move the default 12:30 to the 14:00 asserted below.
        drag(screen.findViewById(R.id.minute_pv), -80);
        drag(screen.findViewById(R.id.second_pv), 1200);
        // An empty title is rejected with a toast and nothing is sent, which is why only two texts
        // exist afterwards.
        type(screen, "", "x");
        screen.findViewById(R.id.btn_remind_send).performClick();
        assertEquals("标题为空", toast());
        type(screen, "睡觉", "上床");
        screen.findViewById(R.id.btn_remind_send).performClick();
        JSONObject second = new JSONObject(last("robot-remind"));
        assertEquals(todayAt("14:00"), second.getString("time"));
        assertEquals(2, textsSentTo("robot-remind").size());

        // Pausing and resuming makes the tab reload, so both stored reminders are listed.
        host.pause().resume();
        waitFor(listed(list, 2));
        // Row 0 is the 12:30 reminder, and the intent that opens RemindModify carries its id as
        // "selcetId".
        list.performItemClick(null, 0, 0);
        Intent modify = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(RemindModify.class.getName(), modify.getComponent().getClassName());
        assertEquals(first.getInt("id"), modify.getIntExtra("selcetId", -1));
        screen = Robolectric.buildActivity(RemindModify.class, modify).setup().get();
        assertEquals("12", ((TextView) screen.findViewById(R.id.view_hour)).getText().toString());
        // Dragging the minute picker down by 40 px moves 12:30 to 11:30, and the hour view is
        // hidden once a picker has been moved.
        drag(screen.findViewById(R.id.minute_pv), 40);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.view_hour).getVisibility());
        type(screen, "喝水", "喝牛奶");
        screen.findViewById(R.id.btn_remind_send).performClick();
        assertEquals("修改成功", toast());
        JSONObject update = new JSONObject(last("robot-remind"));
        assertEquals("schedule_update", update.getString("type"));
        assertEquals(first.getString("id"), update.getString("id"));
        assertEquals(todayAt("11:30"), update.getString("time"));
        // The update also rewrites the stored row: its viewtime and content now read "11:30 喝牛奶".
        assertEquals("11:30 喝牛奶", row("title='喝水'"));

        // Row 1 is the 14:00 reminder; deleting it sends a hand-written JSON string, compared
        // character for character, and removes its row.
        list.performItemClick(null, 1, 1);
        modify = shadowOf(host.get()).getNextStartedActivity();
        screen = Robolectric.buildActivity(RemindModify.class, modify).setup().get();
        screen.findViewById(R.id.btn_remind_null).performClick();
        assertEquals("提醒删除成功", toast());
        assertEquals("{ \"type\": \"schedule_del\",\"id\": \"" + second.getString("id") + "\"}",
                last("robot-remind"));
        assertEquals(null, row("title='睡觉'"));
        assertFalse(host.get().isFinishing());
        host.get().findViewById(R.id.iv_remind_back).performClick();
        assertTrue(host.get().isFinishing());
    }

    /**
     * The adapter is checked for null first because the list may not have one until its data has
     * loaded.
     */
    private static Callable<Boolean> listed(final ListView list, final int rows) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        };
    }

    private static void type(Activity screen, String title, String content) {
        ((EditText) screen.findViewById(R.id.et_remind_title)).setText(title);
        ((EditText) screen.findViewById(R.id.et_remind_content)).setText(content);
    }

    /** A finger dragged dy pixels down the picker (up when negative), then lifted. */
    private static void drag(View picker, float dy) {
        // All three events use x=10 and time zero; DOWN is at y=500, and MOVE and UP are at
        // 500+dy, so one drag is a single move of dy pixels.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 500 + dy, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 500 + dy, 0));
    }

    /**
     * Formats today's date, appends the time, parses the result in the default time zone and
     * returns the epoch milliseconds as a string; for example, "12:30" gives the milliseconds of
     * 12:30 today.
     */
    private static String todayAt(String time) throws Exception {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return "" + new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day + " " + time).getTime();
    }

    /**
     * Throws if nothing has been sent to the peer yet.
     */
    private static String last(String peer) {
        List<String> texts = textsSentTo(peer);
        return texts.get(texts.size() - 1);
    }

    /** "viewtime content" of the AlarmClock row matching where, or null. */
    private static String row(String where) {
        // The where text is placed directly into the SQL, so callers pass a condition with a
        // quoted title; only the first matching row is read.
        Cursor c = Connector.getDatabase().rawQuery("select * from AlarmClock where " + where, null);
        String found = c.moveToFirst() ? c.getString(c.getColumnIndex("viewtime")) + " "
                + c.getString(c.getColumnIndex("content")) : null;
        c.close();
        return found;
    }
}
