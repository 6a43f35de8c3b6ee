/*
 * Drives the music screens under Robolectric: the list screen's search, the popup that opens the
 * player dialog, the player dialog backed by MusicService's MediaPlayer, and the play history kept
 * through LitePal. Each test builds the next screen from the intent the previous one started, and
 * creates MusicService itself because the screen's bind does not. The @Before hook gives every
 * shadow player a fixed length, which some tests replace with one that has a preparation delay.
 * The @After hook destroys whatever service instance a test created, so its timer thread cannot
 * act in a later test.
 */
package com.drademex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drademex.activity.action.SelectPicPopupWindow;
import com.drademex.entity.MusicDatabase;
import com.drademex.fragment.music.MusicListActivity;
import com.drademex.fragment.music.MusicPlayActivity;
import com.drademex.service.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** J32: music search, preview, sending to the robot and the history (catalogue: stubs/backend/music.txt). */
public class MusicTest extends AppTest {

    /**
     * The second MediaInfo argument is the preparation delay in milliseconds, so zero lets prepare
     * finish without the clock having to advance; tests that need a loading phase install their
     * own provider after this hook has run.
     */
    @Before
    public void player() {
        // Robolectric's player decodes nothing: every song it is given lasts three minutes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    /** The service's progress timer runs on its own thread: stop it, so it reaches no later test. */
    @After
    public void stopService() {
        // The instance is null in tests that never call setupService, such as the search-only and
        // history tests, so the check keeps those from failing in teardown.
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().onDestroy();
        }
    }

    /**
     * Inflates a fresh row from the adapter with no recycled view and reads the TextView with the
     * given id; position must be below the adapter's count, which is why callers reach it only
     * after a count check inside waitFor.
     */
    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aFoundSongIsPreviewedSeekedSentToTheRobotAndKept() throws Exception {
        // The peer name given here is the one textsSentTo reads back when the song is sent.
        robotSession("robot-music");
        // FunFragment's "表演" cell: setClass(getActivity(), MusicListActivity.class), no extras.
        ActivityController<MusicListActivity> screen =
                Robolectric.buildActivity(MusicListActivity.class, new Intent()).setup();
        MusicListActivity music = screen.get();
        // Android creates the service the screen binds; Robolectric's bindService does not.
        Robolectric.setupService(MusicService.class);

        ((EditText) music.findViewById(R.id.et_info)).setText("儿歌");
        // The result list is visible before any search, so the test tells one search from another
        // by its rows, not by visibility.
        final ListView found = (ListView) music.findViewById(R.id.lv_search_ret);
        assertEquals(View.VISIBLE, found.getVisibility());
        music.findViewById(R.id.btn_search).performClick();
        waitFor(() -> found.getAdapter().getCount() == 2);
        ((EditText) music.findViewById(R.id.et_info)).setText("kids");
        music.findViewById(R.id.btn_search).performClick();
        waitFor(() -> found.getAdapter().getCount() == 2 && row(found, 0, R.id.tv_item_albun).contains("Kids"));
        // The name shows only ten characters followed by six dots: "Twinkle Tw" is exactly ten
        // characters.
        assertEquals("歌名:Twinkle Tw......", row(found, 0, R.id.tv_item_name));

        // Clicking row 0 starts the popup, and its play button starts the player with that row's
        // song id, so each intent is taken from the screen before it.
        shadowOf(found).performItemClick(0);
        Intent pop = shadowOf(music).getNextStartedActivity();
        SelectPicPopupWindow popup = Robolectric.buildActivity(SelectPicPopupWindow.class, pop).setup().get();
        popup.findViewById(R.id.btn_take_play).performClick();
        Intent play = shadowOf(popup).getNextStartedActivity();
        assertEquals("1003", play.getStringExtra("songid"));

        final MusicPlayActivity player = Robolectric.buildActivity(MusicPlayActivity.class, play).setup().get();
        // The send button becoming visible marks the end of loading, the same signal playing()
        // uses.
        waitFor(() -> player.findViewById(R.id.btn_music_send).getVisibility() == View.VISIBLE);
        assertEquals("Twinkle Tw......", ((TextView) player.findViewById(R.id.tv_music_title)).getText());
        assertEquals("Kids Songs", ((TextView) player.findViewById(R.id.tv_music_author)).getText());
        MediaPlayer mp = MusicService.getInstance().mediaPlayer;
        assertTrue(mp.isPlaying());

        // The user drags the bar to the middle and lets go.
        SeekBar bar = (SeekBar) player.findViewById(R.id.music_progress);
        // The seek happens on release, not on setProgress, so the listener's onStopTrackingTouch
        // is called by hand and the main looper is idled so the seek completes; 50 maps to half of
        // 180000 ms, which is 90000.
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(getMainLooper()).idle();
        assertEquals(90000, mp.getCurrentPosition());

        // The text sent to the robot is a "show_time:" prefix followed by a link that carries song
        // id 1003.
        player.findViewById(R.id.btn_music_send).performClick();
        assertEquals("show_time:http://music.baidu.com/data/music/links?songIds=1003",
                textsSentTo("robot-music").get(0));
        // Closing the dialog both stops the service's player and finishes the dialog.
        player.findViewById(R.id.btn_close_music_dialog).performClick();
        assertFalse(mp.isPlaying());
        assertTrue(player.isFinishing());

        // Pausing and resuming the list screen makes it reload the history, where the song just
        // played must now be the first row.
        screen.pause().resume();
        final ListView history = (ListView) music.findViewById(R.id.lv_music_histroy);
        waitFor(() -> history.getAdapter().getCount() > 0 && row(history, 0, R.id.tv_songname).startsWith("Twinkle"));
        assertEquals("Kids Songs", row(history, 0, R.id.tv_author));
    }

    /** The player dialog for a song, as the list's popup opens it. */
    private static MusicPlayActivity play(String songId) {
        // Builds the player with only a "songid" extra and leaves creating the service to the
        // caller.
        return Robolectric.buildActivity(MusicPlayActivity.class, new Intent().putExtra("songid", songId)).setup().get();
    }

    /**
     * True once the send button is visible, that is, once the song has loaded.
     */
    private static Callable<Boolean> playing(final MusicPlayActivity player) {
        return () -> player.findViewById(R.id.btn_music_send).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theDialogNamesTheSongWhileItLoads() throws Exception {
        Robolectric.setupService(MusicService.class);
        // A 3000 ms preparation delay keeps the dialog in its loading state long enough to check
        // that the author is already shown while the wait view is still visible.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 3000));
        final MusicPlayActivity player = play("1003");
        waitFor(() -> "Kids Songs".equals(((TextView) player.findViewById(R.id.tv_music_author)).getText().toString()));
        assertEquals(View.VISIBLE, player.findViewById(R.id.waitdialog).getVisibility());
        waitWhileClockRuns(playing(player));
        assertTrue(MusicService.getInstance().mediaPlayer.isPlaying());
    }

    @Test
    public void theNextSongPlaysAfterOnePlayedToItsEnd() throws Exception {
        Robolectric.setupService(MusicService.class);
        // A 2000 ms song with a 500 ms preparation delay lets the test reach the song's end by
        // running the clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 500));
        MusicPlayActivity first = play("1003");
        MediaPlayer mp = MusicService.getInstance().mediaPlayer;
        // as a device's player: a call the state forbids puts it in error
        shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        waitWhileClockRuns(playing(first));
        // The first dialog must finish by itself once its song ends before the next song is opened
        // on the same service.
        waitWhileClockRuns(finishing(first));
        final MusicPlayActivity next = play("1001");
        waitFor(() -> "儿歌精选".equals(((TextView) next.findViewById(R.id.tv_music_author)).getText().toString()));
        Thread.sleep(1500); // the progress timer ticks on its own thread while the song loads
        waitWhileClockRuns(playing(next));
        // mp was taken before the second song, so this checks that the service plays the next song
        // on the same MediaPlayer, left in a playable state even with emulated invalid-state
        // errors.
        assertTrue(mp.isPlaying());
        assertFalse(next.isFinishing());
    }

    @Test
    public void aSongResumedAfterAPauseReportsItsProgressAgain() throws Exception {
        Robolectric.setupService(MusicService.class);
        final MusicPlayActivity player = play("1003");
        waitWhileClockRuns(playing(player));
        MusicService service = MusicService.getInstance();
        // Pausing and resuming must restart progress reporting: after 90 of the song's 180 seconds
        // the bar must reach at least 50.
        service.pause();
        service.resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(90));
        final SeekBar bar = (SeekBar) player.findViewById(R.id.music_progress);
        waitFor(() -> bar.getProgress() >= 50);
    }

    @Test
    public void aSongTheServerNoLongerListsIsReportedAsFailed() throws Exception {
        Robolectric.setupService(MusicService.class);
        // An id the server does not list must end the loading state with a failure toast instead
        // of leaving the wait view showing.
        final MusicPlayActivity player = play("9999");
        waitFor(() -> "请求失败，请重新试听".equals(toast()));
        assertEquals(View.GONE, player.findViewById(R.id.waitdialog).getVisibility());
    }

    @Test
    public void aNameWithASpaceIsFound() throws Exception {
        MusicListActivity music = Robolectric.buildActivity(MusicListActivity.class, new Intent()).setup().get();
        ((EditText) music.findViewById(R.id.et_info)).setText("happy birthday");
        music.findViewById(R.id.btn_search).performClick();
        final ListView found = (ListView) music.findViewById(R.id.lv_search_ret);
        waitFor(() -> found.getAdapter().getCount() == 1);
        assertTrue(row(found, 0, R.id.tv_item_name).contains("Happy"));
    }

    @Test
    public void theHistoryShowsTheTenLatestSongsAndALongPressDeletesOne() throws Exception {
        // Empties the table first so exactly these twelve rows exist; time 1000*i makes song 12
        // the newest and song 1 the oldest.
        DataSupport.deleteAll(MusicDatabase.class);
        for (int i = 1; i <= 12; i++) {
            MusicDatabase song = new MusicDatabase();
            song.setSongid("s" + i);
            song.setSongname("歌" + i);
            song.setAuthor("歌手");
            song.setSongpicsmall("");
            song.setTime(1000L * i);
            assertTrue(song.save());
        }
        MusicListActivity music = Robolectric.buildActivity(MusicListActivity.class, new Intent()).setup().get();
        final ListView history = (ListView) music.findViewById(R.id.lv_music_histroy);
        // Only the ten newest appear, newest first: song 12 at row 0 down to song 3 at row 9.
        waitFor(() -> history.getAdapter().getCount() == 10);
        assertEquals("歌12", row(history, 0, R.id.tv_songname));
        assertEquals("歌3", row(history, 9, R.id.tv_songname));

        // Long-pressing row 0 opens a confirmation dialog; confirming deletes that song and idling
        // the looper lets the toast appear.
        history.getOnItemLongClickListener().onItemLongClick(history, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_diglog_ok).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("删除成功", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.text)).getText());
        // After song 12 is deleted, the window moves down by one: song 11 to song 2, still ten
        // rows, while the table keeps the other eleven.
        waitFor(() -> row(history, 0, R.id.tv_songname).equals("歌11"));
        assertEquals(10, history.getAdapter().getCount());
        assertEquals("歌2", row(history, 9, R.id.tv_songname));
        android.database.Cursor c = Connector.getDatabase().rawQuery("select * from MusicDatabase", null);
        assertEquals(11, c.getCount());
        c.close();
    }
}
