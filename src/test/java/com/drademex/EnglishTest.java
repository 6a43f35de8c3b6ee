/*
 * Tests the English-learning screens against the backend stub's records for ROBOT. Covered are the
 * results screen with per-stage pies and a bar chart of units, and the list of answered recordings
 * with playback, details, English mode and sharing. Also covered are the robot's lesson records
 * kept from incoming messages, XUtil's parsing of stage results, and the voice feedback screen's
 * recording and upload. Playback is observed through ShadowMediaPlayer: players collects every
 * player created from then on and gives each a one-second clip. Screens are started through start,
 * and views are read through the helpers at the end.
 */
package com.drademex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drademex.activity.ui.EnglishEvaluatingResultActivity;
import com.drademex.entity.EnglishEvaluatingGrade;
import com.drademex.entity.EnglishRobot;
import com.drademex.fragment.TucaoActivity;
import com.drademex.fragment.share.EnglishInfoActivity;
import com.drademex.fragment.share.ShareActivity;
import com.drademex.fragment.share.ShareRecordActivity;
import com.drademex.http.XUtil;
import com.drademex.util.SharedPer;
import com.drademex.view.EnglishBarChart;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Voiadv;

public class EnglishTest extends AppTest {

    /** The robot whose English tests stubs/backend/voiadv.json holds. */
    static final String ROBOT = "robot-english";

    @Test
    public void resultsShowTheLastThirtyDaysByStageAndAStageOpensItsUnits() throws Exception {
        RmApplication.getInstance().setDeviceId(ROBOT);
        // The wait holds until both stages and the overall pie of 60 percent have loaded.
        final EnglishEvaluatingResultActivity screen = start(EnglishEvaluatingResultActivity.class, new Intent());
        final AdapterView<?> grid = screen.findViewById(R.id.english_evaluating_gridview);
        waitFor(() -> grid.getCount() == 2 && percent(screen.findViewById(R.id.english_evaluating_main_pie)) == 60);
        // Cells are taken from the adapter directly; the first stage's pie shows 66 percent.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("阶段1", text(cell, R.id.item_english_grid_tv));
        assertEquals(66, percent(cell.findViewById(R.id.item_english_grid_pie)));

        // Clicking a stage shows the bar chart of its units, titled with that stage.
        grid.performItemClick(cell, 0, 0);
        EnglishBarChart units = screen.findViewById(R.id.english_evaluating_bar_chart);
        assertEquals(View.VISIBLE, units.getVisibility());
        assertEquals("阶段1", units.getTitile());
        screen.findViewById(R.id.english_tv_details).performClick();
        assertEquals(ShareRecordActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // For a robot with no records, the screen finishes on its own and shows a toast.
        RmApplication.getInstance().setDeviceId("robot-untested");
        final Activity none = start(EnglishEvaluatingResultActivity.class, new Intent());
        waitWhileClockRuns(finishing(none));
        assertEquals("还没有学习记录哦", toast());
    }

    @Test
    public void answeredRecordingsArePlayedSharedAndEnglishModeReachesTheRobot() throws Exception {
        robotSession(ROBOT);
        // players is set before the screen starts, so any player the screen creates is recorded
        // and given a one-second clip.
        List<MediaPlayer> players = players();
        final ShareRecordActivity screen = start(ShareRecordActivity.class, new Intent());
        final AdapterView<?> list = screen.findViewById(R.id.lv_video);
        // tv_startnum shows a count of 3 while the list holds four rows; row 0 answers good
        // morning.
        waitFor(() -> "3个".equals(text(screen, R.id.tv_startnum)));
        assertEquals(4, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("回答 : good morning", text(row, R.id.tv_video_childrenname));

        // Playing row 0 turns its icon to pause. After two idle seconds the one-second clip has
        // ended and the play icon is back. Each check fetches the row from the adapter again.
        row.findViewById(R.id.button_vedio).performClick();
        waitFor(() -> players.size() > 0 && players.get(players.size() - 1).isPlaying());
        assertEquals(R.drawable.english_pause, icon(list.getAdapter().getView(0, null, list)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.drawable.english_play, icon(list.getAdapter().getView(0, null, list)));

        // Tapping the row itself opens a details dialog with the question text.
        list.performItemClick(row, 0, 0);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Good morning, how are you today?", text(details.findViewById(R.id.tv_title), 0));

        // Turning on English mode sends the robot a weakupcode message with toggenglish true, the
        // app's admin and its push code, and stores the flag in SharedPer.
        screen.findViewById(R.id.mTogBtn_english).performClick();
        RmApplication app = RmApplication.getInstance();
        List<String> sent = textsSentTo(ROBOT);
        assertEquals("{\"weakupcode\":weakupcode,\"admin\":" + app.getAdmin() + ",\"toggenglish\":true,\"pushcode\":"
                + app.getPushcode() + "}", sent.get(sent.size() - 1));
        assertTrue(SharedPer.isTonggleenglish());

        row.findViewById(R.id.tv_video_share).performClick();
        // The child name is set before ShareActivity starts; the WeChat description below carries
        // it.
        app.setChildname("robot-english_小明");
        ShareActivity share = start(ShareActivity.class, shadowOf(screen).getNextStartedActivity());
        // Both the WeChat and the QQ zone shares are expected to point at this sound URL.
        String url = "http://voice.example:88/voiadv.php?action=getSound&file=voiadv.amr";
        share.findViewById(R.id.rela_share_wechat).performClick();
        List<SendMessageToWX.Req> wechat = WXAPIFactory.getSent();
        SendMessageToWX.Req req = wechat.get(wechat.size() - 1);
        // The WeChat share goes to the timeline as a music object with a non-empty thumbnail.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(url, ((WXMusicObject) req.message.mediaObject).musicUrl);
        assertEquals("宝贝 : robot-english_小明", req.message.description);
        assertTrue(req.message.thumbData.length > 0);
        share.findViewById(R.id.rela_share_qqzone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The QQ zone share passes the same URL as targetUrl. Answering the stubbed callback with
        // ok shows the success toast.
        List<Bundle> qq = Tencent.getShares();
        assertEquals(url, qq.get(qq.size() - 1).getString("targetUrl"));
        Tencent.answer("ok");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefreshWithNoAnsweredRecordsEmptiesTheList() throws Exception {
        RmApplication.getInstance().setDeviceId(ROBOT);
        final ShareRecordActivity screen = start(ShareRecordActivity.class, new Intent());
        final AdapterView<?> list = screen.findViewById(R.id.lv_video);
        // Four rows load for ROBOT first, so the later empty list shows the refresh cleared old
        // rows rather than never filling.
        waitFor(() -> list.getCount() == 4);
        // The user has switched to a robot that has answered nothing yet.
        RmApplication.getInstance().setDeviceId("robot-untested");
        // The refresh reloads for the current device, and with no answered records the list drops
        // to zero rows.
        screen.findViewById(R.id.tv_refush).performClick();
        waitFor(() -> list.getCount() == 0);
    }

    @Test
    public void aRecordingPlayedAgainLetsGoOfItsFinishedPlayer() throws Exception {
        RmApplication.getInstance().setDeviceId(ROBOT);
        final List<MediaPlayer> players = players();
        final ShareRecordActivity screen = start(ShareRecordActivity.class, new Intent());
        final AdapterView<?> list = screen.findViewById(R.id.lv_video);
        waitFor(() -> list.getCount() == 4);
        // The same play button of row 0 is clicked twice.
        View play = list.getAdapter().getView(0, null, list).findViewById(R.id.button_vedio);
        play.performClick();
        waitFor(() -> players.size() > 0 && players.get(players.size() - 1).isPlaying());
        final MediaPlayer first = players.get(players.size() - 1);
        // Two idle seconds let the one-second clip finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        play.performClick();
        // The second play makes a new player, and the finished first player has been released,
        // reaching the END state.
        waitFor(() -> players.get(players.size() - 1) != first && players.get(players.size() - 1).isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void theRobotsRecordsAreKeptCountedAndListed() throws Exception {
        // The table is emptied so the count shown covers only the two records delivered next.
        DataSupport.deleteAll(EnglishRobot.class);
        robotSession("robot-records");
        // Each englishrobot message is kept as a record, so the screen's reward count reads 2.
        deliverText("robot-records", "{\"type\":\"englishrobot\",\"time\":\"2016-12-25 09:30\",\"desc\":\"学会了 cat 和 dog\",\"tittle\":\"第一课\"}");
        deliverText("robot-records", "{\"type\":\"englishrobot\",\"time\":\"2016-12-26 09:30\",\"desc\":\"学会了 red\",\"tittle\":\"第二课\"}");
        final ShareRecordActivity screen = start(ShareRecordActivity.class, new Intent());
        waitFor(() -> "2".equals(text(screen, R.id.tv_reward_info)));
        screen.findViewById(R.id.rela_rewardinfo).performClick();
        // rela_rewardinfo opens EnglishInfoActivity, which lists the records oldest first with
        // title and description.
        final EnglishInfoActivity info = start(EnglishInfoActivity.class, shadowOf(screen).getNextStartedActivity());
        final AdapterView<?> list = info.findViewById(R.id.lv_reward_info);
        waitFor(() -> list.getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("第一课", text(row, R.id.tv_title));
        assertEquals("学会了 cat 和 dog", text(row, R.id.tv_desc));
        assertEquals("第二课", text(list.getAdapter().getView(1, null, list), R.id.tv_title));
    }

    @Test
    public void parseEnglishPutsEachUnitUnderItsStage() {
        // Stages come out in gradesStb order, 3 then 1. Units are attached by grade, and the grade
        // 7 units have no stage, so they are dropped.
        List<EnglishEvaluatingGrade> grades = XUtil.parseEnglish("{\"statusCode\":0,\"data\":{"
                + "\"gradesStb\":[{\"grade\":3,\"stb\":0.5},{\"grade\":1,\"stb\":0.999}],"
                + "\"unitsStb\":[{\"grade\":1,\"grdunits\":[{\"unit\":2,\"stb\":0.333}]},"
                + "{\"grade\":7,\"grdunits\":[{\"unit\":1,\"stb\":1}]}]}}");
        assertEquals(2, grades.size());
        assertEquals(3, grades.get(0).getGradeNum());
        assertEquals(0, grades.get(0).getUnitInfoList().size());
        // Ratios become whole percents by truncation: 0.999 gives 99, not 100, and 0.333 gives 33.
        assertEquals(99, grades.get(1).getAccuracy());
        assertEquals(33, grades.get(1).getUnitInfoList().get(0).getAccuracy());
        // A nonzero statusCode gives null rather than an empty list.
        assertNull(XUtil.parseEnglish("{\"statusCode\":1,\"statusMsg\":\"no\"}"));
    }

    @Test
    public void voiceFeedbackIsRecordedPlayedAndUploaded() throws Exception {
        String phone = newPhone();
        // The feedback upload is expected to carry this user name as userId.
        RmApplication.getInstance().setUserName(phone);
        List<MediaPlayer> players = players();
        final TucaoActivity screen = start(TucaoActivity.class, new Intent());
        // Sending before anything is recorded is refused with a toast.
        screen.findViewById(R.id.btn_dialog_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("亲，您没有录音哦", toast());

        View speech = screen.findViewById(R.id.btn_dialog_tu_speech);
        // Touch events go straight to the speech button. 600 ms of looper time lets recording
        // create one clip file in drademex/sound.
        speech.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        File[] clips = new File(Environment.getExternalStorageDirectory(), "drademex/sound").listFiles();
        assertEquals(1, clips.length);
        byte[] sound = "#!AMR\n||||".getBytes("UTF-8");
        // The clip is overwritten with known bytes so the upload can be compared byte for byte.
        Files.write(clips[0].toPath(), sound);
        Thread.sleep(1600); // the press is timed by the wall clock
        speech.dispatchTouchEvent(MotionEvent.obtain(0, 1600, MotionEvent.ACTION_UP, 5, 5, 0));

        // Tapping the recorded-clip view plays it. Send then uploads the clip and, by the success
        // toast, that view is hidden.
        screen.findViewById(R.id.view_layout_tucao).performClick();
        assertTrue(players.get(players.size() - 1).isPlaying());
        screen.findViewById(R.id.btn_dialog_send).performClick();
        waitFor(() -> "吐槽成功".equals(toast()));
        // Voiadv.uploads records what the backend stub received; the last entry is this upload.
        Voiadv.Upload upload = Voiadv.uploads.get(Voiadv.uploads.size() - 1);
        assertEquals(phone, upload.params.get("userId"));
        assertArrayEquals(sound, upload.sound);
        assertEquals(View.GONE, screen.findViewById(R.id.view_layout_tucao).getVisibility());
    }

    @Test
    public void closingTheFeedbackScreenWhenItsSoundFolderIsGoneCrashesNothing() throws Exception {
        TucaoActivity screen = start(TucaoActivity.class, new Intent());
        // The folder was cleared from the phone's storage while the screen was open.
        File folder = new File(Environment.getExternalStorageDirectory(), "drademex/sound");
        // Clips are deleted first, since delete only removes an empty folder and returns true once
        // it is gone.
        for (File clip : folder.listFiles()) {
            clip.delete();
        }
        assertTrue(folder.delete());
        // Crashes on any thread are collected instead of ending the run, and the previous handler
        // is restored in finally.
        List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Back finishes the screen, and the 500 ms sleep gives any work started by closing
            // time to fail.
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(screen.isFinishing());
            Thread.sleep(500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // An empty list prints as [], so any crash shows up in the failure message.
        assertEquals("[]", crashes.toString());
    }

    /** Starts the screen with the intent its caller builds (the component set as the caller sets it). */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass fills in the component, so an intent built without one, or with another, still
        // starts this screen.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen))
                .setup().get();
    }

    /** Every player made from now on; each one can play whatever it is given, for a second. */
    static List<MediaPlayer> players() {
        // A CopyOnWriteArrayList is used because players may be created on other threads while the
        // test reads the list.
        final List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();
        // MediaInfo(1000, 0) makes every source a 1000 ms clip with no preparation delay. Both
        // settings are static, so they hold for every later player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    static String text(Object parent, int id) {
        // An id of 0 means parent is itself the TextView; otherwise the view is found in an
        // Activity or a View.
        View view = id == 0 ? (View) parent
                : parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    static int icon(View row) {
        // Returns the resource id the play button's drawable was created from, for example
        // R.drawable.english_pause while playing.
        return shadowOf(((ImageView) row.findViewById(R.id.button_vedio)).getDrawable()).getCreatedFromResId();
    }

    /** The percent an English pie chart was set to. */
    static int percent(View pie) throws Exception {
        // The pie keeps its percent in a private field named percent, read by reflection.
        java.lang.reflect.Field field = pie.getClass().getDeclaredField("percent");
        field.setAccessible(true);
        return field.getInt(pie);
    }
}
