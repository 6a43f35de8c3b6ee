/*
 * Exercises the robot control screens and the speech paths, asserting on the exact texts the robot
 * from robotSession receives. GameActivity's d-pad sends a move on press and a stop on release,
 * and RoadpullActivity turns a drawn stroke into one string of turns. TvControlActivity sends key
 * codes behind a rate limit, and AddTextActivity keeps a LitePal list of phrases it can say. For
 * speech, a press on a speak button starts recognition, the test delivers a phrase through the
 * SpeechRecognizer stub, and the screen turns it into a move or a JSON message. RobotDoBusiness is
 * also called directly to check how phrases map to moves. Where a screen's work finishes later,
 * the tests wait with waitFor.
 */
package com.drademex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drademex.activity.action.RoadpullActivity;
import com.drademex.activity.action.More_MainActivity;
import com.drademex.activity.ui.AddTextActivity;
import com.drademex.activity.ui.GameActivity;
import com.drademex.business.RobotDoBusiness;
import com.drademex.entity.ContentHello;
import com.drademex.fragment.TvControlActivity;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class ControlTest extends AppTest {

    /** Holds v down for ms of real time (the d-pad times presses by the wall clock). */
    private static void press(View v, long ms) throws InterruptedException {
        touch(v, MotionEvent.ACTION_DOWN, 10, 10);
        Thread.sleep(ms);
        touch(v, MotionEvent.ACTION_UP, 10, 10);
    }

    /**
     * Returns the texts the robot received from index from onward, which drops what a screen sent
     * at setup. The result is a subList view of the list textsSentTo returns.
     */
    private static List<String> since(String robot, int from) {
        List<String> texts = textsSentTo(robot);
        return texts.subList(from, texts.size());
    }

    @Test
    public void dpadDrivesTheRobot() throws Exception {
        final String robot = "robot-dpad";
        robotSession(robot);
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class,
                new Intent(RmApplication.getInstance(), GameActivity.class)).setup();
        Activity a = game.get();
        // Setting up the drive screen first sends a weakupcode message, and n marks where the
        // presses' texts begin.
        assertTrue(textsSentTo(robot).get(0).startsWith("{\"weakupcode\":weakupcode,"));
        int n = textsSentTo(robot).size();
        press(a.findViewById(R.id.main_up), 400);
        press(a.findViewById(R.id.main_down), 400);
        press(a.findViewById(R.id.main_left), 400);
        press(a.findViewById(R.id.main_right), 0);
        // Each press sends its move on touch down and 0|0 on release, except the last. The 0 ms
        // press on right has so far sent only 4|360, which makes seven texts.
        assertEquals(Arrays.asList("1|255", "0|0", "2|255", "0|0", "3|360", "0|0", "4|360"), since(robot, n));
        // pressed is n + 7, so the wait ends once an eighth text, the late stop for the right
        // press, has arrived.
        final int pressed = n + 7;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return textsSentTo(robot).size() > pressed;
            }
        });
        game.pause();
        // From n + 6 on, the texts are the right move, its late stop and a second 0|0 sent when
        // the screen is paused.
        assertEquals(Arrays.asList("4|360", "0|0", "0|0"), since(robot, n + 6));
    }

    @Test
    public void speechInTheDriveScreenBecomesACommand() throws Exception {
        String robot = "robot-voice";
        robotSession(robot);
        Activity a = Robolectric.buildActivity(GameActivity.class,
                new Intent(RmApplication.getInstance(), GameActivity.class)).setup().get();
        View speak = a.findViewById(R.id.btn_main_speak);
        // A 1600 ms hold shows no hint, and the phrase 前进 delivered afterwards appears in
        // voice_text.
        speak(speak, 1600);
        assertEquals("", hint());
        SpeechRecognizer.getRecognizer().deliver("前进");
        assertEquals("前进", ((TextView) a.findViewById(R.id.voice_text)).getText().toString());
        // A 0 ms hold shows the too-short hint. The phrase delivered after it is still taken, and
        // deliver returns true.
        speak(speak, 0);
        assertEquals("录音时间过短", hint());
        assertTrue(SpeechRecognizer.getRecognizer().deliver("给我唱首歌"));
        List<String> sent = textsSentTo(robot);
        // Past the setup text: each press sent stop_recognize, 前进 became the move 1|100, and the
        // sentence that matches no move went out as voice JSON.
        assertEquals(Arrays.asList("stop_recognize", "1|100", "stop_recognize",
                "{\"type\":\"voice\",\"data\":{\"content\":\"给我唱首歌\"}}"), sent.subList(1, sent.size()));
    }

    @Test
    public void slidingOffTheSpeakButtonCancelsTheSpeech() throws Exception {
        String robot = "robot-voice-cancel";
        robotSession(robot);
        Activity game = Robolectric.buildActivity(GameActivity.class,
                new Intent(RmApplication.getInstance(), GameActivity.class)).setup().get();
        // speakAndSlideOff cancels the press on each of the three screens. Each robot gets only a
        // stop_recognize, and deliver then returns false every time.
        speakAndSlideOff(game.findViewById(R.id.btn_main_speak));
        assertFalse(SpeechRecognizer.getRecognizer().deliver("前进"));
        Activity say = Robolectric.buildActivity(AddTextActivity.class,
                new Intent(RmApplication.getInstance(), AddTextActivity.class)).setup().get();
        speakAndSlideOff(say.findViewById(R.id.btn_speak));
        assertFalse(SpeechRecognizer.getRecognizer().deliver("你好呀"));
        Activity tv = Robolectric.buildActivity(TvControlActivity.class,
                new Intent(RmApplication.getInstance(), TvControlActivity.class)).setup().get();
        speakAndSlideOff(tv.findViewById(R.id.btn_tv_mic));
        assertFalse(SpeechRecognizer.getRecognizer().deliver("换个台"));
        assertEquals(Arrays.asList("stop_recognize", "stop_recognize", "stop_recognize"), since(robot, 1));
    }

    @Test
    public void aDrawnPathBecomesTurns() throws Exception {
        String robot = "robot-roam";
        robotSession(robot);
        ActivityController<RoadpullActivity> roam = Robolectric.buildActivity(RoadpullActivity.class,
                new Intent(RmApplication.getInstance(), RoadpullActivity.class)).setup();
        View path = roam.get().findViewById(R.id.bezierView);
        // up, left, up again, then back down: a left turn, a right turn and a reversal
        int[][] legs = {{0, -20}, {-20, 0}, {0, -20}, {0, 20}};
        // Each leg is twelve moves of 20 px. From (400, 900) the stroke passes (400, 660), (160,
        // 660) and (160, 420), and ends at (160, 660).
        float x = 400, y = 900;
        touch(path, MotionEvent.ACTION_DOWN, x, y);
        for (int[] leg : legs) {
            for (int i = 0; i < 12; i++) {
                x += leg[0];
                y += leg[1];
                touch(path, MotionEvent.ACTION_MOVE, x, y);
            }
        }
        touch(path, MotionEvent.ACTION_UP, x, y);
        // A tap at the end point follows the stroke. After both, the whole path has gone out as
        // one single text.
        touch(path, MotionEvent.ACTION_DOWN, x, y);
        touch(path, MotionEvent.ACTION_UP, x, y);
        assertEquals(Arrays.asList("UKLKRKDK"), textsSentTo(robot));
        // Tearing the screen down sends one more text, a 0|0 stop.
        roam.pause().stop().destroy();
        assertEquals(Arrays.asList("UKLKRKDK", "0|0"), textsSentTo(robot));
    }

    @Test
    public void aPauseInTheDrawnPathAddsNoTurn() throws Exception {
        String robot = "robot-roam-pause";
        robotSession(robot);
        View path = Robolectric.buildActivity(RoadpullActivity.class,
                new Intent(RmApplication.getInstance(), RoadpullActivity.class)).setup().get().findViewById(R.id.bezierView);
        // right, a rest of eight moves on one spot, then right again
        int[] steps = {20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 0, 0, 0, 0, 0, 0, 0, 0,
                20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20};
        // Twelve steps take x from 100 to 340, eight zero steps stay at 340, and twelve more reach
        // 580. The rest adds no turn, and the stroke yields only RK.
        float x = 100;
        touch(path, MotionEvent.ACTION_DOWN, x, 600);
        for (int step : steps) {
            x += step;
            touch(path, MotionEvent.ACTION_MOVE, x, 600);
        }
        touch(path, MotionEvent.ACTION_UP, x, 600);
        assertEquals(Arrays.asList("RK"), textsSentTo(robot));
    }

    @Test
    public void tvKeysSendTheirCodes() throws Exception {
        final String robot = "robot-tv";
        robotSession(robot);
        Activity tv = Robolectric.buildActivity(TvControlActivity.class,
                new Intent(RmApplication.getInstance(), TvControlActivity.class)).setup().get();
        // The OK click right after the power key falls inside the rate limit. It is refused with a
        // toast and sends nothing, as the final list shows.
        tv.findViewById(R.id.btn_onoff).performClick();
        tv.findViewById(R.id.btn_ok).performClick();
        assertEquals("频率不要太快噢，亲", toast());
        // One second of real time passes so the next key is not refused.
        Thread.sleep(1000);
        View up = tv.findViewById(R.id.btn_tv_up);
        // Up sends on touch down, not on click, and rela3 shows the director_up background while
        // the key is held.
        touch(up, MotionEvent.ACTION_DOWN, 10, 10);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return textsSentTo(robot).size() == 2;
            }
        });
        assertEquals(R.drawable.director_up, shadowOf(tv.findViewById(R.id.rela3).getBackground()).getCreatedFromResId());
        touch(up, MotionEvent.ACTION_UP, 10, 10);
        // Releasing up adds no text: only the power and up codes were sent.
        assertEquals(Arrays.asList("tv_onoff", "tv_pointup"), textsSentTo(robot));
    }

    /** The rows the phrase list shows, once the database read behind it has come back. */
    private static List<String> rows(final ListView list, final int count) throws Exception {
        // The adapter fills after a database read, so the count is polled until it matches.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == count;
            }
        });
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            // Each row item is a ContentHello, and its content is the phrase shown.
            rows.add(((ContentHello) list.getItemAtPosition(i)).getContent());
        }
        return rows;
    }

    /** Long-presses a row and picks an entry of its menu. */
    private static void rowMenu(ListView list, int row, int item) {
        // populateItems lays out the rows so getChildAt returns a view that can be long-pressed.
        shadowOf(list).populateItems();
        list.getChildAt(row).performLongClick();
        // The long press opens the row's menu as an AlertDialog whose list items are MenuItems.
        // Every item whose id matches is clicked.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == item) {
                shadowOf(items).performItemClick(i);
            }
        }
        // Runs posted work so the menu action is done before the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types text into the phrase dialog that is showing and confirms it. */
    private static void enterPhrase(String text) {
        // The latest dialog is the add or modify dialog the caller has just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_add_content)).setText(text);
        dialog.findViewById(R.id.btn_dialog_add_sure).performClick();
    }

    @Test
    public void phrasesAreKeptAndSaid() throws Exception {
        String robot = "robot-say";
        robotSession(robot);
        // With the ContentHello table emptied, the screen still starts with five phrases, and row
        // 1 is the one checked.
        DataSupport.deleteAll(ContentHello.class);
        ActivityController<AddTextActivity> say = Robolectric.buildActivity(AddTextActivity.class,
                new Intent(RmApplication.getInstance(), AddTextActivity.class)).setup();
        Activity a = say.get();
        ListView list = (ListView) a.findViewById(R.id.list_all_content);
        assertEquals("认识你很高兴，你愿意和我做朋友吗？", rows(list, 5).get(1));
        // Tapping a phrase says it: the robot gets reemances_ followed by the phrase.
        shadowOf(list).performItemClick(1);
        assertEquals(Arrays.asList("reemances_认识你很高兴，你愿意和我做朋友吗？"), textsSentTo(robot));

        a.findViewById(R.id.text_content_add).performClick();
        // Text of only spaces is refused with a toast. 晚安 then becomes the sixth row, at index 5.
        enterPhrase("  ");
        assertEquals("添加失败，内容不能为空", toast());
        enterPhrase("晚安");
        assertEquals("晚安", rows(list, 6).get(5));
        rowMenu(list, 5, R.id.action_modify);
        enterPhrase("晚安，宝贝");
        final ListView shown = list;
        // The modified phrase replaces the text in row 5, which is polled until it shows the edit.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "晚安，宝贝".equals(((ContentHello) shown.getItemAtPosition(5)).getContent());
            }
        });
        // Deleting row 0 leaves five rows with the former row 1 at the top; clear then empties the
        // list.
        rowMenu(list, 0, R.id.action_delete);
        assertEquals("认识你很高兴，你愿意和我做朋友吗？", rows(list, 5).get(0));
        rowMenu(list, 0, R.id.action_clear);
        rows(list, 0);

        // more_guide opens More_MainActivity, and that screen's back image finishes it.
        a.findViewById(R.id.more_guide).performClick();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(More_MainActivity.class.getName(), help.getComponent().getClassName());
        Activity more = Robolectric.buildActivity(More_MainActivity.class, help).setup().get();
        more.findViewById(R.id.iv_gui_backup_img).performClick();
        assertTrue(more.isFinishing());
        say.pause().stop().destroy();
        // After the phrase screen is destroyed, the app's first-login flag reads false.
        assertFalse(RmApplication.getInstance().getLoginFirst());
    }

    @Test
    public void speechOnTheTvRemoteAndThePhraseScreen() throws Exception {
        String robot = "robot-tv-voice";
        robotSession(robot);
        Activity tv = Robolectric.buildActivity(TvControlActivity.class,
                new Intent(RmApplication.getInstance(), TvControlActivity.class)).setup().get();
        View mic = tv.findViewById(R.id.btn_tv_mic);
        // On the TV remote a full press shows the recognized phrase as a toast and sends it as
        // distinguish JSON.
        speak(mic, 1600);
        assertEquals("", hint());
        SpeechRecognizer.getRecognizer().deliver("我要看动画片");
        assertEquals("我要看动画片", toast());
        // After each short press only a stop_recognize is sent for 电视关机, while 换个台 goes out as
        // tv_mic JSON.
        speak(mic, 0);
        SpeechRecognizer.getRecognizer().deliver("电视关机");
        speak(mic, 0);
        SpeechRecognizer.getRecognizer().deliver("换个台");
        assertEquals(Arrays.asList("stop_recognize",
                "{\"type\":\"distinguish\",\"data\":{\"content\":\"我要看动画片\"}}",
                "stop_recognize", "stop_recognize",
                "{\"type\":\"tv_mic\",\"data\":{\"content\":\"换个台\"}}"), textsSentTo(robot));

        Activity say = Robolectric.buildActivity(AddTextActivity.class,
                new Intent(RmApplication.getInstance(), AddTextActivity.class)).setup().get();
        // On the phrase screen a recognized phrase is said like a tapped row. since(robot, 5)
        // skips the five TV texts.
        speak(say.findViewById(R.id.btn_speak), 1600);
        assertEquals("", hint());
        SpeechRecognizer.getRecognizer().deliver("你好呀");
        assertEquals(Arrays.asList("stop_recognize", "reemances_你好呀"), since(robot, 5));
    }

    @Test
    public void spokenPhrasesMapToMovesFirstMatchWinning() throws Exception {
        String robot = "robot-phrases";
        robotSession(robot);
        // With type voice each phrase maps to a move or to patrol. 先前进再后退 names going forward
        // before going back, and sends only 1|100.
        for (String phrase : new String[]{"向前走", "后退", "左拐", "右转", "给我巡逻", "先前进再后退"}) {
            RobotDoBusiness.runBusiness(phrase, "voice");
        }
        // With type distinguish the phrase is not mapped to a move but wrapped as distinguish
        // JSON.
        RobotDoBusiness.runBusiness("讲个故事", "distinguish");
        assertEquals(Arrays.asList("1|100", "2|100", "3|90", "4|90", "patrol", "1|100",
                "{\"type\":\"distinguish\",\"data\":{\"content\":\"讲个故事\"}}"), textsSentTo(robot));
    }
}
