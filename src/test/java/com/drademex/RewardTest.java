/*
 * Exercises the task and homework screens against a backend whose rows are held in Rewards.rows.
 * Tests seed that backend through XUtil.addInfoPost, as the app or the robot would, then open
 * RewardActivity, RewardAddActivity, StudyAddActivity, HomeworkAddActivity and the robot's
 * RewardDialogActivity. Each step is checked against the list, the toasts, the texts sent to the
 * robot peer and the stored rows. Rows are filtered by device id, so each test sees only the rows
 * of its own session. The Callable factories at the end supply the conditions passed to waitFor.
 */
package com.drademex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drademex.entity.Reward;
import com.drademex.fragment.homework.HomeworkActivity;
import com.drademex.fragment.homework.HomeworkAddActivity;
import com.drademex.fragment.reward.RewardActivity;
import com.drademex.fragment.reward.RewardAddActivity;
import com.drademex.fragment.reward.StudyAddActivity;
import com.drademex.fragment.reward.ViewActivity;
import com.drademex.http.XUtil;
import com.drademex.service.RewardDialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Rewards;

/** J33 tasks and the robot's reward notice, J34 homework. */
public class RewardTest extends AppTest {

    @Test
    public void presetAndOwnTasksAreAddedAndTheRobotIsTold() throws Exception {
        final String phone = robotSession("robot-task-add");
        ActivityController<RewardActivity> tasks = Robolectric.buildActivity(RewardActivity.class).setup();
        // With no rows for this robot, the task list reports that no task exists.
        waitFor(toasted("没有创建任务"));
        tasks.get().findViewById(R.id.btn_add).performClick();
        Intent add = shadowOf(tasks.get()).getNextStartedActivity();
        assertEquals(RewardAddActivity.class.getName(), add.getComponent().getClassName());

        // The add screen shows four preset tasks; choosing cell 1 and confirming stores one row
        // and sends a single notification text.
        final Activity grid = Robolectric.buildActivity(RewardAddActivity.class, add).setup().get();
        final AdapterView<?> cells = (AdapterView<?>) grid.findViewById(R.id.gv_reward);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cells.getAdapter().getCount() == 4;
            }
        });
        cells.performItemClick(null, 1, 1);
        grid.findViewById(R.id.btn_diglog_ok).performClick();
        waitFor(stored("robot-task-add", 1));
        waitWhileClockRuns(finishing(grid));
        assertEquals(Arrays.asList("notifition_robot"), textsSentTo("robot-task-add"));

        // A task with its own text adds a second row and a second text, so each add notifies the
        // robot once.
        Activity own = ownTask(add, "浇花");
        waitFor(finishing(own));
        assertEquals(2, rows("robot-task-add").size());
        assertEquals(2, textsSentTo("robot-task-add").size());
        // Every stored row belongs to the session's phone, with rewardtype and deal both 0 and a
        // 15-character worktime, the same length as the seeded times built from 13 millisecond
        // digits plus two digits.
        for (Map<String, String> row : rows("robot-task-add")) {
            assertEquals(phone + " 0 0 15", row.get("username") + " " + row.get("rewardtype") + " "
                    + row.get("deal") + " " + row.get("worktime").length());
        }
        // Newest first: the task with its own text is at 0, and the preset from cell 1 is at 1.
        assertEquals("浇花", rows("robot-task-add").get(0).get("wordtext"));
        assertEquals("叠被子", rows("robot-task-add").get(1).get("wordtext"));

        tasks.pause().resume();
        waitFor(listed(tasks.get(), 2));
        // Adding the same text again is rejected with a toast and stores no row.
        ownTask(add, "浇花");
        assertEquals("您已添加:  浇花", toast());
        assertEquals(2, rows("robot-task-add").size());
    }

    @Test
    public void theRobotsRewardNoticeShowsAndTheTaskIsConfirmedOrDeleted() throws Exception {
        String phone = robotSession("robot-task");
        String now = "" + System.currentTimeMillis();
        // The two suffixes give the tasks distinct worktimes, and the edit below names the first
        // one by the same worktime.
        post("addCmcatlg", phone, "0", "自己洗澡", now + "11", "robot-task");
        post("addCmcatlg", phone, "0", "浇花", now + "12", "robot-task");
        final ActivityController<RewardActivity> tasks = Robolectric.buildActivity(RewardActivity.class).setup();
        waitFor(listed(tasks.get(), 2));

        // The edit sets the task's rewardtype to 1 before the robot's notice arrives, so the list
        // can show the changed state.
        post("edCmcatlg", phone, "1", "自己洗澡", now + "11", "robot-task");
        deliverText("robot-task", "{\"type\":\"notifition_reward\",\"content\":\"自己洗澡\",\"type_num\":\"1\"}");
        // The notice dialog is started from the application context, so the started intent is read
        // from the application's shadow.
        Intent notice = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RewardDialogActivity.class.getName(), notice.getComponent().getClassName());
        final ListAdapter list = ((ListView) tasks.get().findViewById(R.id.lv_content)).getAdapter();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Item 1 is the older task, the one just edited, and the wait lasts until its
                // rewardtype reads "1".
                return list.getCount() == 2 && ((Reward) list.getItem(1)).getRewardtype().equals("1");
            }
        });
        Activity dialog = Robolectric.buildActivity(RewardDialogActivity.class, notice).setup().get();
        assertEquals("任务 : 自己洗澡", text(dialog, R.id.tv_work_name));
        assertEquals("剩余 : 1个任务", text(dialog, R.id.tv_shengyu));
        dialog.findViewById(R.id.btn_diglog_ser).performClick();
        assertEquals(RewardActivity.class.getName(),
                shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());

        // A row with rewardtype 1 gets the wach_reward background; clicking its deal button sends
        // "work_deal" and sets deal to 1 on the stored row, which is index 1 in newest-first
        // order.
        View row = list.getView(1, null, null);
        assertEquals(R.drawable.wach_reward,
                shadowOf(row.findViewById(R.id.iv_item_image_reward).getBackground()).getCreatedFromResId());
        row.findViewById(R.id.iv_deal_item).performClick();
        waitFor(sent("robot-task", "work_deal"));
        assertEquals("1 1", rows("robot-task").get(1).get("rewardtype") + " " + rows("robot-task").get(1).get("deal"));

        waitFor(listed(tasks.get(), 2));
        AdapterView<?> lv = (AdapterView<?>) tasks.get().findViewById(R.id.lv_content);
        // Long-pressing row 0, the newer task, and confirming deletes it and sends a notification,
        // leaving only the edited task stored.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定删除当前文件?", text(confirm.findViewById(R.id.text_error_dialog_message)));
        confirm.findViewById(R.id.btn_diglog_ok).performClick();
        waitFor(sent("robot-task", "notifition_robot"));
        assertEquals(1, rows("robot-task").size());
        assertEquals("自己洗澡", rows("robot-task").get(0).get("wordtext"));
    }

    @Test
    public void onlyTodaysTasksAndStudyAreListedAndOldOnesAreCleared() throws Exception {
        String phone = robotSession("robot-today");
        long now = System.currentTimeMillis();
        // The seeded worktimes are: one from a day earlier, a "math_" homework entry, a "作业 :"
        // study entry, a plain task and a task for another robot.
        post("addCmcatlg", phone, "0", "昨天的", (now - 86400000L) + "10", "robot-today");
        post("addCmcatlg", phone, "0", "math_p12", now + "11", "robot-today");
        post("addCmcatlg", phone, "0", "作业 :背诗", now + "12", "robot-today");
        post("addCmcatlg", phone, "0", "整理玩具", now + "13", "robot-today");
        post("addCmcatlg", phone, "0", "别的机器人", now + "14", "robot-other");
        ActivityController<RewardActivity> tasks = Robolectric.buildActivity(RewardActivity.class).setup();
        // Only two entries are listed, the plain task and the study entry, and the static repeats
        // list holds their texts in that order.
        waitFor(listed(tasks.get(), 2));
        assertEquals(Arrays.asList("整理玩具", "作业 :背诗"), RewardActivity.repeats);
        ListAdapter list = ((ListView) tasks.get().findViewById(R.id.lv_content)).getAdapter();
        // The titles number the rows by kind: the plain task as "任务 :  1" and the study entry as
        // "作业 :  2".
        assertEquals("任务 :  1", text(list.getView(0, null, null).findViewById(R.id.tv_item_title)));
        assertEquals("作业 :  2", text(list.getView(1, null, null).findViewById(R.id.tv_item_title)));

        // Opening the add screen removes one of this robot's four rows and leaves the other
        // robot's row untouched.
        Robolectric.buildActivity(RewardAddActivity.class).setup();
        waitFor(stored("robot-today", 3));
        assertEquals(1, rows("robot-other").size());

        Activity study = Robolectric.buildActivity(StudyAddActivity.class).setup().get();
        ((EditText) study.findViewById(R.id.et_content_update)).setText("背诗");
        study.findViewById(R.id.btn_diglog_ok).performClick();
        assertEquals("您已添加: 作业 :背诗", toast());
        ((EditText) study.findViewById(R.id.et_content_update)).setText("算术");
        // "算术" is new: it is stored as the newest row, the screen finishes and one notification is
        // sent.
        study.findViewById(R.id.btn_diglog_ok).performClick();
        waitWhileClockRuns(finishing(study));
        assertEquals(4, rows("robot-today").size());
        assertEquals("作业 :算术", rows("robot-today").get(0).get("wordtext"));
        assertEquals(Arrays.asList("notifition_robot"), textsSentTo("robot-today"));
    }

    @Test
    public void homeworkIsAddedForTheChosenSubjectAndOthersSeeANotice() throws Exception {
        robotSession("robot-homework");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard text is offered as the homework content, as the content field assertion
        // shows.
        clipboard.setText("第12页");
        Activity subjects = Robolectric.buildActivity(HomeworkActivity.class).setup().get();
        subjects.findViewById(R.id.btn_homework_shuxue).performClick();
        Intent add = shadowOf(subjects).getNextStartedActivity();
        assertEquals(HomeworkAddActivity.class.getName(), add.getComponent().getClassName());
        Activity homework = Robolectric.buildActivity(HomeworkAddActivity.class, add).setup().get();
        assertEquals("添加数学作业", text(homework, R.id.text_error_dialog_title));
        assertEquals("第12页", text(homework, R.id.et_content_update));
        // A math homework entry is stored with a "math_" prefix and sends a matching "math_"
        // notification.
        homework.findViewById(R.id.btn_diglog_ok).performClick();
        waitWhileClockRuns(finishing(homework));
        assertEquals(1, rows("robot-homework").size());
        assertEquals("math_第12页", rows("robot-homework").get(0).get("wordtext"));
        assertEquals(Arrays.asList("math_notifition_robot"), textsSentTo("robot-homework"));

        Activity notice = Robolectric.buildActivity(ViewActivity.class).setup().get();
        // The notice text is the second child of the layout's root view.
        ViewGroup page = (ViewGroup) ((ViewGroup) notice.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("只有管理员可以给孩子布置作业。", text(page.getChildAt(1)));
    }

    /** RewardAddActivity in its own-text mode, posting text. */
    private static Activity ownTask(Intent add, String text) {
        Activity own = Robolectric.buildActivity(RewardAddActivity.class, add).setup().get();
        // tv_myself switches the screen to typed text before the text is entered and confirmed.
        own.findViewById(R.id.tv_myself).performClick();
        ((EditText) own.findViewById(R.id.et_content_update)).setText(text);
        own.findViewById(R.id.btn_diglog_ok).performClick();
        return own;
    }

    /** A recatLg.php call, as the app (or the robot) makes it; deal is always "0". */
    private static void post(String action, String user, String type, String word, String worktime,
                             String device) throws Exception {
        Code code = new Code();
        // The Code callback collects the request's result, and 0 is required as its outcome.
        XUtil.addInfoPost(action, user, type, "0", word, worktime, device, code);
        assertEquals(0, code.get());
    }

    /** The backend's rows of a robot, newest first. */
    private static List<Map<String, String>> rows(String device) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        // The list is locked while it is iterated, so a write from the backend's side cannot
        // change it mid-loop.
        synchronized (Rewards.rows) {
            for (Map<String, String> row : Rewards.rows) {
                if (row.get("deviceid").equals(device)) {
                    // Inserting each match at index 0 reverses the backend's insertion order,
                    // which is what makes the newest row come first.
                    found.add(0, row);
                }
            }
        }
        return found;
    }

    private static Callable<Boolean> stored(final String device, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(device).size() == count;
            }
        };
    }

    private static Callable<Boolean> listed(final Activity tasks, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((AdapterView<?>) tasks.findViewById(R.id.lv_content)).getAdapter().getCount() == count;
            }
        };
    }

    private static Callable<Boolean> sent(final String peer, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return textsSentTo(peer).contains(text);
            }
        };
    }

    private static Callable<Boolean> toasted(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // toast() reads the latest toast, so the check returns false until any toast has
                // been shown.
                return ShadowToast.getLatestToast() != null && text.equals(toast());
            }
        };
    }

    private static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
