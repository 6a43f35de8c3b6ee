package com.drademex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.drademex.http.XUtil;
import com.drademex.service.IMService;
import com.drademex.util.MD5;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

/**
 * Base of the app's tests: the app runs under Robolectric from its manifest, with the backend
 * replacement serving on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, Duration.ZERO);
    }

    /**
     * As waitFor, with the main looper's clock moving on as it waits, so that a screen's delayed
     * messages run whenever the backend's answer comes.
     */
    public static void waitWhileClockRuns(Callable<Boolean> condition) throws Exception {
        waitFor(condition, Duration.ofMillis(20));
    }

    private static void waitFor(Callable<Boolean> condition, Duration clockStep) throws Exception {
        // 500 rounds of a 20 ms real sleep make at least ten seconds. The real sleep lets backend
        // threads answer between checks.
        for (int i = 0; i < 500; i++) {
            // With Duration.ZERO only messages already due run; the looper clock does not move.
            shadowOf(Looper.getMainLooper()).idleFor(clockStep);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** A number nobody has used yet in this run, shaped like a mobile number. */
    public static String newPhone() {
        // Microseconds of nanoTime, last eight digits, zero-padded: 123456789012 µs gives
        // "13956789012".
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
    }

    /** Keeps the first code an XUtil call reports; get() runs the main looper until it comes. */
    public static class Code implements XUtil.PostListener, Callable<Boolean> {
        /**
         * Integer.MIN_VALUE marks that no code has come yet.
         */
        public int code = Integer.MIN_VALUE;
        public String desc;

        /**
         * The answer may come on another thread while the main thread polls call(), hence
         * synchronized.
         */
        @Override
        public synchronized void code(int code, String desc) {
            // Only the first report counts; later ones are dropped.
            if (this.code == Integer.MIN_VALUE) {
                this.code = code;
                this.desc = desc;
            }
        }

        @Override
        public synchronized Boolean call() {
            return code != Integer.MIN_VALUE;
        }

        public int get() throws Exception {
            waitFor(this);
            return code;
        }
    }

    /** Registers (if new, password "secret1") and logs in through XUtil; returns both codes. */
    public static int[] loginAs(String phone, String password) throws Exception {
        Code register = new Code();
        // Always registers with "secret1", whatever password the login then tries.
        XUtil.doRequestRegister("usRegist", phone, MD5.MD5("secret1"), register);
        Code login = new Code();
        // Waiting for the registration first makes the login see the account.
        int registered = register.get();
        XUtil.doRequestLogin(phone, MD5.MD5(password), login);
        return new int[]{registered, login.get()};
    }

    /**
     * A logged-in app talking to a robot: a new user bound to nothing, the robot saved as
     * deviceId, IMService running and the IM/AV login done. Returns the user's phone.
     */
    public static String robotSession(String deviceId) throws Exception {
        String phone = newPhone();
        loginAs(phone, "secret1");
        final RmApplication app = RmApplication.getInstance();
        app.setUserName(phone);
        app.setDeviceId(deviceId);
        // Destroys the previous test's service so a fresh one starts for this user.
        if (IMService.getInstance() != null) {
            IMService.getInstance().onDestroy();
        }
        Robolectric.setupService(IMService.class);
        // Done only when the AV context exists, which the wait below checks.
        app.getMulQavsdkControl().startContext(app, phone, app.getUserSig());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getMulQavsdkControl().hasAVContext();
            }
        });
        return phone;
    }

    /** The texts the app has sent to peer so far, oldest first. */
    public static List<String> textsSentTo(String peer) {
        // Runs queued work so sends made just before are counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<String>();
        for (TIMMessage msg : TIMManager.getInstance()
                .getConversation(TIMConversationType.C2C, peer).getSentMessages()) {
            for (int i = 0; i < msg.getElementCount(); i++) {
                TIMElem elem = msg.getElement(i);
                if (elem instanceof TIMTextElem) {
                    texts.add(((TIMTextElem) elem).getText());
                }
            }
        }
        return texts;
    }

    /** The text of MyToastView's latest toast (it is posted to the main looper), or null. */
    public static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        // Null when no toast has been shown.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    public static Callable<Boolean> finishing(final Activity a) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        };
    }

    public static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(ev);
        // The event is no longer used once dispatched, so it goes back to the pool.
        ev.recycle();
    }

    /**
     * Holds the speak button past the long press, records for ms of real time (the screens count
     * the recording's length on a thread), releases.
     */
    public static void speak(View v, long ms) throws InterruptedException {
        touch(v, MotionEvent.ACTION_DOWN, 10, 10);
        // 600 ms of looper clock passes the long-press delay; the real sleep is the recording
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Thread.sleep(ms);
        touch(v, MotionEvent.ACTION_UP, 10, 10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the speak button, records, slides the finger far above it and lets go there. */
    public static void speakAndSlideOff(View v) throws InterruptedException {
        touch(v, MotionEvent.ACTION_DOWN, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Thread.sleep(1600);
        // y -400 is far above the button, where letting go cancels the send.
        touch(v, MotionEvent.ACTION_MOVE, 10, -400);
        assertEquals("松开手指，取消发送", hint());
        touch(v, MotionEvent.ACTION_UP, 10, -400);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The recording dialog's hint while it shows, else "". */
    public static String hint() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Once the dialog has been dismissed, the hint reads "".
        return dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.textHint)).getText().toString() : "";
    }

    /** The screen the given one starts by itself within ten seconds (clock and timers), or null. */
    public static Intent nextStarted(Activity screen) throws Exception {
        // 100 rounds of 100 ms looper clock plus a 100 ms real sleep: ten seconds of each.
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return null;
    }

    /** Fails when the dialog's text has more lines than its view shows (needs NATIVE graphics). */
    public static void showsWhole(Dialog dialog, int id) {
        TextView v = dialog.findViewById(id);
        // The text's laid-out height must fit the view's height less its padding.
        assertTrue(v.getText() + " is cut", v.getLayout().getHeight() <= v.getHeight() - v.getTotalPaddingTop() - v.getTotalPaddingBottom());
    }

    /** Hands the app a text from sender, as the robot or another user would send it. */
    public static void deliverText(String sender, String text) {
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        msg.addElement(elem);
        TIMManager.getInstance().deliver(sender, msg);
        // Runs the app's listeners for the delivered message before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
