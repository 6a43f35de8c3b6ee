package com.drademex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drademex.activity.action.CallOutActivity;
import com.selradex.AvActivity;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVVideoCtrl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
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
import java.util.List;
import java.util.concurrent.Callable;

public class VideoTest extends AppTest {
    /** The sounds the app started, by asset name. */
    private final List<String> played = new ArrayList<String>();

    @Before
    public void recordSounds() {
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            @Override
            public String toString(FileDescriptor fd, long offset) {
                String name = assetOf(fd, offset);
                played.add(name);
                return name + played.size();
            }
        });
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
            FileChannel channel = new FileInputStream(fd).getChannel();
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
            throw new AssertionError(e);
        }
    }

    private static AVContext av() {
        return RmApplication.getInstance().getMulQavsdkControl().getAVContext();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the call screen to send its invite (about two seconds after it opens). */
    private static void waitForSignal(final String signal) throws Exception {
        idleFor(1000);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return av().getSent().contains(signal);
            }
        });
    }

    /** Holds a pad button for a moment, as a finger does. */
    private static void hold(View button) throws InterruptedException {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(350);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 350, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRobotTakesTheCallWhichDrivesItAndHangsUp() throws Exception {
        String phone = robotSession("robot-j20");
        Intent dial = new Intent(RmApplication.getInstance(), CallOutActivity.class).putExtra("IVid", true);
        ActivityController<CallOutActivity> out = Robolectric.buildActivity(CallOutActivity.class, dial).setup();
        waitForSignal("robot-j20 invite family");
        assertEquals(Arrays.asList("outgoing.ogg"), played);

        av().deliver("robot-j20", AVContext.ACCEPT, 4321);
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(out.get()).getNextStartedActivity();
        assertEquals(AvActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(4321, av().getRoomId());
        ActivityController<AvActivity> avc = Robolectric.buildActivity(AvActivity.class, call).setup();
        AvActivity screen = avc.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("robot-j20", ((TextView) screen.findViewById(R.id.av_video_layer_ui)).getText().toString());
        assertTrue(av().getVideoCtrl().isCameraOn());
        assertTrue(av().getAudioCtrl().isMicOn());

        hold(screen.findViewById(R.id.game_up));
        screen.findViewById(R.id.btn_control).performClick();
        hold(screen.findViewById(R.id.game_left));
        screen.findViewById(R.id.btn_control).performClick();
        hold(screen.findViewById(R.id.game_right));
        assertEquals(Arrays.asList("robot_online_message", "1|255", "0|0", "headright", "callback_back", "4|180", "0|0"),
                textsSentTo("robot-j20"));

        screen.findViewById(R.id.robotVolumeControl).performClick();
        ((SeekBar) screen.findViewById(R.id.seekbar)).setProgress(60);
        List<String> texts = textsSentTo("robot-j20");
        assertEquals("volume:60", texts.get(texts.size() - 1));

        screen.findViewById(R.id.qav_bottombar_mute).performClick();
        avc.pause().resume();
        assertFalse(av().getAudioCtrl().isMicOn());
        screen.findViewById(R.id.qav_bottombar_switchcamera).performClick();
        screen.findViewById(R.id.qav_bottombar_handfree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AVVideoCtrl.BACK_CAMERA, av().getVideoCtrl().getCameraId());
        assertEquals(AVAudioCtrl.OUTPUT_MODE_HEADSET, av().getAudioCtrl().getAudioOutputMode());

        screen.findViewById(R.id.qav_bottombar_hangup).performClick();
        assertTrue(screen.isFinishing());
        avc.pause().stop().destroy();
        shadowOf(out.get()).receiveResult(call, Activity.RESULT_CANCELED, null);
        assertTrue(out.get().isFinishing());
        assertEquals(0, av().getRoomId());
        out.pause().stop().destroy();
    }
}
