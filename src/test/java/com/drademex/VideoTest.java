/*
 * Drives the app's call screens under Robolectric, with the AV context standing in for the robot:
 * each test opens a session for one robot id, starts a dialing, watching or ringing screen, feeds
 * it signals through av().deliver, and then checks what was sent, which screens were started and
 * which sounds played. The recordSounds step before each test fills played by matching each
 * sound's file descriptor against the asset files, so tests assert on asset names. Screens post
 * their invites with a delay, so tests move the main looper clock forward. Where a wait is counted
 * in real time, they sleep.
 */
package com.drademex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drademex.activity.action.CallInActivity;
import com.drademex.activity.action.CallOutActivity;
import com.drademex.activity.action.CallOutMoniActivity;
import com.selradex.AvActivity;
import com.selradex.SubstituteActivity;
import com.selradex.Util;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVVideoCtrl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class VideoTest extends AppTest {
    /** The sounds the app started, by asset name. */
    private final List<String> played = new ArrayList<String>();

    /**
     * Runs before every test, so each sound a screen starts is recorded and lasts a fixed length.
     */
    @Before
    public void recordSounds() {
        // Robolectric turns a MediaPlayer's descriptor source into a string key. This key is the
        // asset's name plus the count of sounds so far, so two plays of one asset get distinct
        // keys, e.g. outgoing.ogg1 and then outgoing.ogg2.
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            @Override
            public String toString(FileDescriptor fd, long offset) {
                String name = assetOf(fd, offset);
                played.add(name);
                return name + played.size();
            }
        });
        // Gives every source a 1000 ms duration and no preparation delay, so a prompt ends one
        // second of looper time after it starts; waitUntilPlayedAndFinished relies on that length.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
    }

    /** The asset whose bytes the app's sound file descriptor holds at offset. */
    private static String assetOf(FileDescriptor fd, long offset) {
        try {
            // FileChannel.read with an explicit position leaves the channel's position unchanged,
            // so the app's own reads of the descriptor are not disturbed.
            FileChannel channel = new FileInputStream(fd).getChannel(); // left open: the fd is the app's
            // Reads as many bytes at offset as each asset file holds and compares them with its
            // whole content; the first asset that matches wins, and "?" means none did.
            for (File f : new File("src/main/assets").listFiles()) {
                byte[] bytes = Files.readAllBytes(f.toPath());
                ByteBuffer held = ByteBuffer.allocate(bytes.length);
                channel.read(held, offset);
                if (Arrays.equals(bytes, held.array())) {
                    return f.getName();
                }
            }
            return "?";
        } catch (IOException e) {
            // The transform's method cannot throw IOException, so a read failure becomes a test
            // failure instead.
            throw new AssertionError(e);
        }
    }

    /**
     * The AV context that tests drive with deliver and inspect through getSent, getRoomId and its
     * audio and video controls.
     */
    private static AVContext av() {
        return RmApplication.getInstance().getMulQavsdkControl().getAVContext();
    }

    /**
     * Advances the paused main looper's clock by ms and runs each task that falls due, without
     * waiting in real time.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the call screens to send their invites (about two seconds after they open). */
    private static void waitForSignal(final String signal, final int times) throws Exception {
        // Moves the looper clock one second first so the delayed invite can be posted, then polls
        // until signal occurs exactly times in the whole sent list; a count of 3 therefore
        // includes invites from earlier screens for the same robot.
        idleFor(1000);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Collections.frequency(av().getSent(), signal) == times;
            }
        });
    }

    /** Lets the prompt the screen plays run to its end (a second), after which the screen closes. */
    private static void waitUntilPlayedAndFinished(final Activity screen) throws Exception {
        waitWhileClockRuns(finishing(screen));
    }

    /** Holds a pad button for a moment, as a finger does. */
    private static void hold(View button) throws InterruptedException {
        // Sends ACTION_DOWN, sleeps 350 ms of real time, then sends ACTION_UP stamped 350 ms
        // later, so the press lasts the same span by event time and by wall clock; the idle then
        // runs whatever the release posted.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(350);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 350, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A phone that refuses its camera to the app. */
    @Implements(Camera.class)
    public static class RefusedCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** The call screen the robot's invite rings. */
    private static ActivityController<CallInActivity> ringing(String robot) {
        // Delivers the robot's invite and idles so the app starts the ringing screen, then builds
        // that screen from the intent the application started.
        av().deliver(robot, AVContext.INVITE, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(CallInActivity.class,
                shadowOf(RmApplication.getInstance()).getNextStartedActivity()).setup();
    }

    /**
     * Outgoing call end to end: the robot accepts into room 4321, the pad, volume, mute, camera
     * and speaker controls act, and hang-up closes both screens and clears the room.
     */
    @Test
    public void theRobotTakesTheCallWhichDrivesItAndHangsUp() throws Exception {
        // robotSession returns the phone's own identifier, which the call screen receives as
        // selfIdentifier.
        String phone = robotSession("robot-j20");
        Intent dial = new Intent(RmApplication.getInstance(), CallOutActivity.class).putExtra("IVid", true);
        ActivityController<CallOutActivity> out = Robolectric.buildActivity(CallOutActivity.class, dial).setup();
        // Only the dial tone has played by the time the invite has gone out.
        waitForSignal("robot-j20 invite family", 1);
        assertEquals(Arrays.asList("outgoing.ogg"), played);

        // The accept carries the room number; after idling, the dialing screen has joined that
        // room and started the call screen.
        av().deliver("robot-j20", AVContext.ACCEPT, 4321);
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(out.get()).getNextStartedActivity();
        assertEquals(AvActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(phone, call.getStringExtra("selfIdentifier"));
        assertEquals(4321, av().getRoomId());
        ActivityController<AvActivity> avc = Robolectric.buildActivity(AvActivity.class, call).setup();
        AvActivity screen = avc.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("robot-j20", ((TextView) screen.findViewById(R.id.av_video_layer_ui)).getText().toString());
        assertTrue(av().getVideoCtrl().isCameraOn());
        assertTrue(av().getAudioCtrl().isMicOn());

        // real_touch shows the control layout. The expected list fixes the exact texts and their
        // order for the online probe, the three holds and the two btn_control clicks between them.
        screen.findViewById(R.id.real_touch).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_control).getVisibility());
        hold(screen.findViewById(R.id.game_up));
        screen.findViewById(R.id.btn_control).performClick();
        hold(screen.findViewById(R.id.game_left));
        screen.findViewById(R.id.btn_control).performClick();
        hold(screen.findViewById(R.id.game_right));
        assertEquals(Arrays.asList("robot_online_message", "1|255", "0|0", "headright", "callback_back", "4|180", "0|0"),
                textsSentTo("robot-j20"));

        // Opening the robot volume control and moving the seek bar to 60 makes volume:60 the last
        // text sent.
        screen.findViewById(R.id.robotVolumeControl).performClick();
        ((SeekBar) screen.findViewById(R.id.seekbar)).setProgress(60);
        List<String> texts = textsSentTo("robot-j20");
        assertEquals("volume:60", texts.get(texts.size() - 1));

        // The mic must stay off across a pause and resume, so resuming the call screen does not
        // undo the mute.
        screen.findViewById(R.id.qav_bottombar_mute).performClick();
        avc.pause().resume();
        assertFalse(av().getAudioCtrl().isMicOn());
        screen.findViewById(R.id.qav_bottombar_switchcamera).performClick();
        screen.findViewById(R.id.qav_bottombar_handfree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After switchcamera and handfree, the video control reports the back camera and the audio
        // control the headset output mode.
        assertEquals(AVVideoCtrl.BACK_CAMERA, av().getVideoCtrl().getCameraId());
        assertEquals(AVAudioCtrl.OUTPUT_MODE_HEADSET, av().getAudioCtrl().getAudioOutputMode());

        screen.findViewById(R.id.qav_bottombar_hangup).performClick();
        assertTrue(screen.isFinishing());
        avc.pause().stop().destroy();
        // Robolectric does not deliver activity results on its own, so the call screen's canceled
        // result is handed to the dialing screen here; that screen then finishes and the room id
        // is back to 0.
        shadowOf(out.get()).receiveResult(call, Activity.RESULT_CANCELED, null);
        assertTrue(out.get().isFinishing());
        assertEquals(0, av().getRoomId());
        out.pause().stop().destroy();
    }

    /**
     * The first back press turns the camera off but keeps the call; a second press finishes the
     * screen.
     */
    @Test
    public void backTurnsTheCameraOffAndASecondBackLeavesTheCall() throws Exception {
        robotSession("robot-j20b");
        Intent dial = new Intent(RmApplication.getInstance(), CallOutActivity.class).putExtra("IVid", true);
        ActivityController<CallOutActivity> out = Robolectric.buildActivity(CallOutActivity.class, dial).setup();
        waitForSignal("robot-j20b invite family", 1);
        av().deliver("robot-j20b", AVContext.ACCEPT, 4322);
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<AvActivity> avc = Robolectric.buildActivity(AvActivity.class,
                shadowOf(out.get()).getNextStartedActivity()).setup();
        AvActivity screen = avc.get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Thread.sleep(4000); // the screen's once-a-second check runs meanwhile
        // Runs what the real-time wait left on the looper before the camera state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(av().getVideoCtrl().isCameraOn());
        assertFalse(screen.isFinishing());
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        avc.pause().stop().destroy();
        out.pause().stop().destroy();
    }

    /**
     * Three outgoing calls to one robot: a refused one finishes at once, and two that get no
     * answer time out with different prompts, each sending a cancel.
     */
    @Test
    public void aRefusedOrUnansweredCallEndsWithTheRightPrompt() throws Exception {
        robotSession("robot-j20x");
        Intent dial = new Intent(RmApplication.getInstance(), CallOutActivity.class).putExtra("IVid", true);
        ActivityController<CallOutActivity> refused = Robolectric.buildActivity(CallOutActivity.class, dial).setup();
        waitForSignal("robot-j20x invite family", 1);
        av().deliver("robot-j20x", AVContext.REFUSE, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refused.get().isFinishing());
        refused.pause().stop().destroy();

        // The robot answers the first screen's online probe and then goes quiet: after 20 s the
        // first screen says the robot is busy, the second that it is offline; both give up.
        played.clear();
        ActivityController<CallOutActivity> busy = Robolectric.buildActivity(CallOutActivity.class, dial).setup();
        // Only the first screen receives the robot's reply to the online probe before the second
        // screen opens, which is why the two give up with different prompts.
        deliverText("robot-j20x", "robot_online_message");
        ActivityController<CallOutActivity> offline = Robolectric.buildActivity(CallOutActivity.class, dial).setup();
        // Three invites in all: the refused call's, plus one each from the busy and offline
        // screens.
        waitForSignal("robot-j20x invite family", 3);
        // Sleeps in real time for most of the screens' timeout; waitFor covers the rest.
        Thread.sleep(17000);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Four sounds after the clear: each screen's dial tone and each screen's prompt.
                return played.size() == 4;
            }
        });
        assertTrue(played.containsAll(Arrays.asList("man_mang.mp3", "man_nonet.mp3")));
        waitUntilPlayedAndFinished(busy.get());
        waitUntilPlayedAndFinished(offline.get());
        // The whole sent list holds exactly two cancels, so the refused call sent none.
        assertEquals(2, Collections.frequency(av().getSent(), "robot-j20x cancel"));
        busy.pause().stop().destroy();
        offline.pause().stop().destroy();
    }

    /**
     * Watching a robot: with IsMonitor set, the invite is sent as "invite friend", and an accept
     * opens SubstituteActivity instead of AvActivity.
     */
    @Test
    public void theFamilyWatchesTheRobotAndDrivesIt() throws Exception {
        robotSession("robot-j21");
        RmApplication.IsMonitor = true;
        ActivityController<CallOutMoniActivity> moni = Robolectric.buildActivity(CallOutMoniActivity.class,
                new Intent(RmApplication.getInstance(), CallOutMoniActivity.class)).setup();
        waitForSignal("robot-j21 invite friend", 1);
        av().deliver("robot-j21", AVContext.ACCEPT, 77);
        shadowOf(Looper.getMainLooper()).idle();
        Intent watch = shadowOf(moni.get()).getNextStartedActivity();
        assertEquals(SubstituteActivity.class.getName(), watch.getComponent().getClassName());
        ActivityController<SubstituteActivity> subc = Robolectric.buildActivity(SubstituteActivity.class, watch).setup();
        SubstituteActivity screen = subc.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("robot-j21", ((TextView) screen.findViewById(R.id.av_video_layer_ui)).getText().toString());

        // The rela_out clicks bracket the down hold; the expected texts are callback_back, the
        // hold's two commands, then the quick-charge command.
        screen.findViewById(R.id.rela_out).performClick();
        hold(screen.findViewById(R.id.game_down));
        screen.findViewById(R.id.rela_out).performClick();
        screen.findViewById(R.id.btn_charge_iv).performClick();
        screen.findViewById(R.id.qav_bottombar_handfree).performClick();
        assertEquals(Arrays.asList("callback_back", "2|255", "0|0", "Subs_charge_quick"), textsSentTo("robot-j21"));
        assertEquals(AVAudioCtrl.OUTPUT_MODE_HEADSET, av().getAudioCtrl().getAudioOutputMode());

        screen.findViewById(R.id.qav_bottombar_hangup).performClick();
        assertTrue(screen.isFinishing());
        subc.pause().stop().destroy();
        // As in the dialing test, the watch screen's result is handed back by hand; the monitor
        // screen then finishes, resets IsMonitor and leaves the room.
        shadowOf(moni.get()).receiveResult(watch, Activity.RESULT_CANCELED, null);
        assertTrue(moni.get().isFinishing());
        assertFalse(RmApplication.IsMonitor);
        assertEquals(0, av().getRoomId());
        moni.pause().stop().destroy();
    }

    /**
     * A watch the robot never answers: the hang-up button stays disabled while inviting, then the
     * screen plays the busy prompt, sends a cancel and closes.
     */
    @Test
    public void watchingARobotThatDoesNotAnswerGivesUpAfterSevenSeconds() throws Exception {
        robotSession("robot-j21x");
        RmApplication.IsMonitor = true;
        // not laid out on a window: that would eat into the seven seconds on a busy machine
        ActivityController<CallOutMoniActivity> moni = Robolectric.buildActivity(CallOutMoniActivity.class,
                new Intent(RmApplication.getInstance(), CallOutMoniActivity.class)).create().start().resume();
        waitForSignal("robot-j21x invite friend", 1);
        // While the invite is pending, the hang-up button of the monitor screen is disabled.
        assertFalse(moni.get().findViewById(R.id.video_main_weijitong_guaduan).isEnabled());
        // The limit is counted in real time, so the test sleeps for most of it and then polls for
        // the second sound.
        Thread.sleep(5000);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return played.size() == 2;
            }
        });
        assertEquals(Arrays.asList("outgoing.ogg", "man_mang.mp3"), played);
        assertTrue(av().getSent().contains("robot-j21x cancel"));
        waitUntilPlayedAndFinished(moni.get());
        moni.pause().stop().destroy();
    }

    /**
     * Incoming call: the robot's invite starts CallInActivity and plays the ring, accepting joins
     * a room made from the phone's id, the robot's cancel ends the call, and a second invite is
     * declined with refuse.
     */
    @Test
    public void theRobotsCallRingsAndIsTakenOrDeclined() throws Exception {
        String phone = robotSession("robot-j22");
        av().deliver("robot-j22", AVContext.INVITE, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent ring = shadowOf(RmApplication.getInstance()).getNextStartedActivity();
        assertEquals(CallInActivity.class.getName(), ring.getComponent().getClassName());
        assertEquals("robot-j22", ring.getStringExtra("identifier"));
        ActivityController<CallInActivity> in = Robolectric.buildActivity(CallInActivity.class, ring).setup();
        assertEquals(Arrays.asList("incoming.ogg"), played);

        in.get().findViewById(R.id.btn_video_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The room is Util.changeNum of the phone's identifier, and the accept signal sent to the
        // robot carries that same number.
        int room = Util.changeNum(phone);
        assertEquals(room, av().getRoomId());
        assertTrue(av().getSent().contains("robot-j22 accept " + room));
        Intent call = shadowOf(in.get()).getNextStartedActivity();
        assertEquals(AvActivity.class.getName(), call.getComponent().getClassName());
        // The ringing screen is only paused here; the robot's cancel later finishes it along with
        // the call screen.
        in.pause();
        ActivityController<AvActivity> avc = Robolectric.buildActivity(AvActivity.class, call).setup();
        shadowOf(Looper.getMainLooper()).idle();
        TextView video = (TextView) avc.get().findViewById(R.id.av_video_layer_ui);
        // The peer's name is not shown yet; it appears once AVContext.JOIN_DELAY has passed on the
        // looper clock.
        assertEquals("", video.getText().toString());
        idleFor(AVContext.JOIN_DELAY);
        assertEquals("robot-j22", video.getText().toString());

        // the robot hangs up
        av().deliver("robot-j22", AVContext.CANCEL, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(avc.get().isFinishing());
        assertTrue(in.get().isFinishing());
        assertEquals(0, av().getRoomId());
        avc.pause().stop().destroy();
        // in was paused before the call screen opened, so only stop and destroy remain.
        in.stop().destroy();

        av().deliver("robot-j22", AVContext.INVITE, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<CallInActivity> declined = Robolectric.buildActivity(CallInActivity.class,
                shadowOf(RmApplication.getInstance()).getNextStartedActivity()).setup();
        // Declining makes "robot-j22 refuse" the last signal sent.
        declined.get().findViewById(R.id.btn_video_jietong_guaduan).performClick();
        assertTrue(declined.get().isFinishing());
        List<String> sent = av().getSent();
        assertEquals("robot-j22 refuse", sent.get(sent.size() - 1));
        declined.pause().stop().destroy();
    }

    /**
     * Accepting starts AvActivity exactly once: after the first started intent is taken, the next
     * must be null.
     */
    @Test
    public void aTakenCallOpensTheCallScreenOnce() throws Exception {
        robotSession("robot-j22o");
        ActivityController<CallInActivity> in = ringing("robot-j22o");
        in.get().findViewById(R.id.btn_video_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AvActivity.class.getName(), shadowOf(in.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(in.get()).getNextStartedActivity());
        in.pause().stop().destroy();
    }

    @Test
    public void theRobotHangingUpAsItsCallIsTakenEndsItOnceTheRoomIsReady() throws Exception {
        robotSession("robot-j22c");
        ActivityController<CallInActivity> in = ringing("robot-j22c");
        // the robot's cancel reaches the phone just as the call is taken, before the screen hears of it
        av().deliver("robot-j22c", AVContext.CANCEL, 0);
        // runOneTask runs only the next queued task, leaving the rest of the cancel's handling for
        // after the click, so the click and the cancel overlap.
        shadowOf(Looper.getMainLooper()).runOneTask();
        in.get().findViewById(R.id.btn_video_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(in.get().isFinishing());
        assertNull(shadowOf(in.get()).getNextStartedActivity());
        assertEquals(0, av().getRoomId());
        // The overlap still ends with one refuse, no call screen and room 0.
        assertEquals(1, Collections.frequency(av().getSent(), "robot-j22c refuse"));
        in.pause().stop().destroy();
    }

    /**
     * With the camera refused, ringing shows a dialog whose OK opens the app's system settings
     * page; back from there, declining still sends refuse.
     */
    @Test
    @Config(shadows = RefusedCamera.class)
    public void aCallRingingWithoutTheCameraIsDeclinedAfterTheSettings() throws Exception {
        robotSession("robot-j22p");
        ActivityController<CallInActivity> in = ringing("robot-j22p");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_diglog_ok).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(in.get()).getNextStartedActivity().getAction());
        // Simulates leaving for the settings page and coming back: pause, stop, restart, start and
        // resume.
        in.pause().stop().restart().start().resume();
        in.get().findViewById(R.id.btn_video_jietong_guaduan).performClick();
        assertTrue(in.get().isFinishing());
        List<String> sent = av().getSent();
        assertEquals("robot-j22p refuse", sent.get(sent.size() - 1));
        in.pause().stop().destroy();
    }

    /**
     * Two call screens closed before their invites go out send no invite and play no sound.
     */
    @Test
    public void callScreensClosedBeforeTheirInviteInviteNobody() throws Exception {
        robotSession("robot-j20c");
        ActivityController<CallOutActivity> out = Robolectric.buildActivity(CallOutActivity.class,
                new Intent(RmApplication.getInstance(), CallOutActivity.class).putExtra("IVid", true)).setup();
        RmApplication.IsMonitor = true;
        ActivityController<CallOutMoniActivity> moni = Robolectric.buildActivity(CallOutMoniActivity.class,
                new Intent(RmApplication.getInstance(), CallOutMoniActivity.class)).setup();
        // hung up at once, and gone before the invite's wait has begun
        moni.get().findViewById(R.id.video_main_weijitong_guaduan).performClick();
        assertTrue(moni.get().isFinishing());
        moni.pause().stop().destroy();
        // offline a second later, while the invite is being waited for
        idleFor(1000);
        // The broadcast action the dialing screen treats as the network going down.
        out.get().sendBroadcast(new Intent("NET_CHANGE_RECEIVER_UNCONNECTION"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(out.get().isFinishing());
        out.pause().stop().destroy();
        // Waits past the invite delay both in real time and on the looper, so any invite still
        // scheduled would have been sent and caught by the checks below.
        Thread.sleep(1500);
        idleFor(100);
        assertEquals(Collections.emptyList(), played);
        assertFalse(av().getSent().contains("robot-j20c invite family"));
        assertFalse(av().getSent().contains("robot-j20c invite friend"));
    }
}
