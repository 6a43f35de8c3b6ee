/*
 * Drives the app's start-up, login, robot-list and main-screen flows under Robolectric with native
 * graphics, asserting which screen each step goes on to. Screens are built through Robolectric
 * activity controllers. The tests then poll the main looper in rounds of idling and real sleeping
 * until a started activity, dialog or toast appears, or a round limit runs out. Shared state lives
 * in RmApplication's settings and session fields, which tests set before opening a screen.
 * userWith and logIn register users through HttpProcessor and drive the login screen, and
 * endSession destroys any live IMService after each test.
 */
package com.drademex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drademex.activity.action.BindInfoDialog;
import com.drademex.activity.action.CallOutActivity;
import com.drademex.activity.action.CallOutMoniActivity;
import com.drademex.activity.action.FriendListActivity;
import com.drademex.activity.action.MediaRecorderActivity;
import com.drademex.activity.action.MenuTestActivity;
import com.drademex.activity.action.QueryActivity;
import com.drademex.activity.action.login.LoginPasswordActivity;
import com.drademex.activity.action.message.ImageListActivity;
import com.drademex.activity.ui.AddTextActivity;
import com.drademex.activity.ui.GameActivity;
import com.drademex.activity.ui.GuideActivity;
import com.drademex.activity.ui.MainActivity;
import com.drademex.activity.ui.SplashActivity;
import com.drademex.data.AppConfig;
import com.drademex.entity.DeviceInfo;
import com.drademex.entity.FriendBean;
import com.drademex.entity.MessageTable;
import com.drademex.fragment.homework.HomeworkActivity;
import com.drademex.fragment.reward.ViewActivity;
import com.drademex.http.HttpProcessor;
import com.drademex.service.IMService;
import com.drademex.service.ServiceDialog;
import com.iflytek.cloud.SpeechRecognizer;
import com.photoselector.ui.PhotoSelectorActivity;
import com.tencent.TIMManager;

import org.junit.After;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The start (J1, J2), logging in (J4), forced logout (J6), my robots (J9), the main screen (J13). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    /** Starts the screen the intent names, as the system would. */
    private static Activity open(Intent intent) throws Exception {
        // Class.forName loads the class the component names, and asSubclass throws
        // ClassCastException for any name that is not an Activity. setup() runs create, start,
        // post-create, resume and visible, so the returned screen is already showing. An intent
        // with no component throws NullPointerException here.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** The screen the given one goes on to by itself (within ten seconds, clock and timers). */
    private static Intent next(Activity screen) throws Exception {
        // A null from nextStarted means nothing was started in its window; this turns that into a
        // failure that names the screen, so callers never see null.
        Intent next = nextStarted(screen);
        if (next == null) {
            throw new AssertionError(screen.getClass().getSimpleName() + " went nowhere");
        }
        return next;
    }

    /**
     * Fully qualified names are compared, so a class of the same simple name in another package
     * fails. The intent must carry a component, or this throws NullPointerException.
     */
    private static void assertGoesTo(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /**
     * The intent comes from the package manager, so it follows whichever activity the manifest
     * marks as the launcher; the first test checks that this is SplashActivity.
     */
    private static Intent launcher() {
        Context app = RmApplication.getInstance();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the app from its icon: the splash, and where it goes on to; the splash then closes. */
    private static Intent start() throws Exception {
        // Unlike open, this keeps the controller so the splash can be torn down afterwards.
        // Teardown runs only after next has found a started screen, so a splash that goes nowhere
        // fails first and is left alive.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        Intent next = next(splash.get());
        splash.pause().stop().destroy();
        return next;
    }

    /** The splash's dialog once the AV login has answered no. */
    private static Dialog refused() throws Exception {
        // Reset first so a dialog left by an earlier step is not taken for this one. The loop
        // allows 50 rounds of 100 ms looper time plus 50 ms sleep, about 5 s of clock and 2.5 s of
        // wall time. It returns null if no dialog showed.
        ShadowDialog.reset();
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return ShadowDialog.getLatestDialog();
    }

    /** A registered user bound to the given robots as their admin; returns the phone. */
    private static String userWith(String... robots) throws Exception {
        // Each call takes a fresh phone, so users never collide, and the user is logged in before
        // any robot is bound.
        String phone = newPhone();
        loginAs(phone, "secret1");
        for (String robot : robots) {
            // The third argument is what getAdmin later reports for this robot (see the switching
            // test); other tests bind members with an empty string there.
            HttpProcessor.bindAdmin(phone, robot, "admin", "family", "爸爸", "小明", "男", "5");
        }
        return phone;
    }

    /**
     * The login screen as ProductActivity opens it: phone and password typed, login pressed;
     * the screen it goes on to (it then closes), or null after a toast.
     */
    private static Intent logIn(String phone, String password) throws Exception {
        // The screen is fully set up before the fields are filled, so the text set next replaces
        // anything the screen put there on create.
        ActivityController<LoginPasswordActivity> login = Robolectric.buildActivity(LoginPasswordActivity.class,
                new Intent(RmApplication.getInstance(), LoginPasswordActivity.class)).setup();
        ((TextView) login.get().findViewById(R.id.et_username_login)).setText(phone);
        ((TextView) login.get().findViewById(R.id.et_password_login)).setText(password);
        // Cleared so only a toast raised by this click can end the wait below.
        ShadowToast.reset();
        login.get().findViewById(R.id.btn_login).performClick();
        Intent next = null;
        // Up to 100 rounds, which is 10 s of looper time and at least 5 s real. The loop stops at
        // the first started activity or the first toast; a toast with no activity yields null.
        for (int i = 0; i < 100 && next == null && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            next = shadowOf(login.get()).getNextStartedActivity();
        }
        // A started screen must come with the login screen finishing; a null result passes this
        // check without it.
        assertTrue(next == null || login.get().isFinishing());
        // Teardown runs after either outcome, a started screen or a toast, once the check above
        // has passed.
        login.pause().stop().destroy();
        return next;
    }

    /** The robot's row in the list of my robots, as the list draws it. */
    private static View row(QueryActivity list, String robot) {
        // Items are read from the adapter, not from the grid's children, so a row is found even if
        // it has not been laid out. getView with no convertView builds a fresh row view.
        ListAdapter rows = ((GridView) list.findViewById(R.id.gv_robot_list)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (((DeviceInfo) rows.getItem(i)).getDeviceId().equals(robot)) {
                return rows.getView(i, null, null);
            }
        }
        // Reached when no item's device id matches, an empty adapter included.
        throw new AssertionError(robot + " not listed");
    }

    private static void unbind(QueryActivity list, String robot) {
        // The row's unbind button raises a confirmation and its OK button confirms. This relies on
        // that confirmation being the latest dialog right after the click.
        row(list, robot).findViewById(R.id.btn_unbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_diglog_ok).performClick();
    }

    /**
     * Built as a Callable so waitFor can check it again and again; the count is read fresh on each
     * call because the list fills in later.
     */
    private static Callable<Boolean> robots(final QueryActivity list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((GridView) list.findViewById(R.id.gv_robot_list)).getAdapter().getCount() == count;
            }
        };
    }

    /**
     * Used with an empty string to wait until no robot is current. A null id from getDeviceId_2
     * would throw here.
     */
    private static Callable<Boolean> current(final String robot) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RmApplication.getInstance().getDeviceId_2().equals(robot);
            }
        };
    }

    /** The screen the main screen's control opens, a Biantai guard's time apart from the last. */
    private static Intent opens(Activity main, View control) throws Exception {
        // The 800 ms pause keeps consecutive calls the guard's time apart; the method returns null
        // whenever the click starts nothing.
        Thread.sleep(800);
        control.performClick();
        // idle() runs only tasks already due without moving the clock, so a start posted with a
        // delay is not seen here.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Each call clicks the menu again and reads the latest popup window, so the item comes from a
     * freshly shown popup.
     */
    private static View popup(Activity main, int item) {
        main.findViewById(R.id.main_menu).performClick();
        return shadowOf(RmApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(item);
    }

    /**
     * The uuid is made unique with nanoTime so each call saves a separate row. Rows with isread 0
     * are the ones the badge counts, so unread(0) then unread(1) gives a badge of 1.
     */
    private static void unread(int isread) {
        MessageTable row = new MessageTable();
        row.setUuid("/pic/" + System.nanoTime() + ".jpg");
        row.setIsread(isread);
        row.save();
    }

    /**
     * Calls onDestroy directly so a session started in one test does not carry into the next; it
     * does nothing when no instance exists.
     */
    @After
    public void endSession() {
        if (IMService.getInstance() != null) {
            IMService.getInstance().onDestroy();
        }
    }

    @Test
    public void aFirstStartGoesThroughTheGuideToLogin() throws Exception {
        assertGoesTo(SplashActivity.class, launcher());
        Activity splash = open(launcher());
        assertEquals("版本号 : 1.0", ((TextView) splash.findViewById(R.id.tv_man)).getText().toString());
        Activity guide = open(next(splash));
        assertTrue(guide instanceof GuideActivity);

        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        // Five pages; the enter button shows only on the last (index 4), so index 3 must keep it
        // GONE.
        assertEquals(5, pager.getAdapter().getCount());
        View go = guide.findViewById(R.id.guider_rela);
        pager.setCurrentItem(3);
        assertEquals(View.GONE, go.getVisibility());
        pager.setCurrentItem(4);
        assertEquals(View.VISIBLE, go.getVisibility());
        guide.findViewById(R.id.btn_guider_login).performClick();
        Intent product = next(guide);
        // flag 0 on the product intent marks the path with no saved credentials; the
        // saved-credentials test expects 1 instead.
        assertEquals(0, product.getIntExtra("flag", -1));
        // Passing the guide stores firstinstall as true; later tests set it themselves to skip the
        // guide.
        assertTrue(RmApplication.getSettingBoolean("firstinstall", false));
        assertGoesTo(LoginPasswordActivity.class, next(open(product)));
    }

    @Test
    public void aSplashLeftAtOnceOpensNothingLater() throws Exception {
        // With firstinstall true the guide is skipped. Backing out and destroying the splash at
        // once must leave nothing started over nextStarted's whole wait.
        RmApplication.getInstance().setSettingBoolean("firstinstall", true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        assertNull(nextStarted(splash.get()));
    }

    @Test
    public void savedCredentialsLogInAgainAndTheServersPictureShowsAtTheNextStart() throws Exception {
        RmApplication app = RmApplication.getInstance();
        // External storage is pointed at AppConfig.BASE_URL's path. The picture is deleted first,
        // so finding it at the end shows this run wrote it.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(AppConfig.BASE_URL));
        File picture = new File(AppConfig.BASE_URL + "/drademex/introduce.png");
        picture.delete();
        String phone = userWith("robot-start");
        // Stored credentials and robot are what the splash reads, so it logs in by itself instead
        // of offering the guide.
        app.setUserName(phone);
        app.setPassword("secret1");
        app.setDeviceId("robot-start");
        app.setSettingBoolean("firstinstall", true);

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        // With no picture on disk yet, the picture view stays GONE on this first start.
        assertEquals(View.GONE, splash.get().findViewById(R.id.rela_guanggao).getVisibility());
        Intent product = next(splash.get());
        splash.pause().stop().destroy();
        // flag 1 marks the credentials path, which also logs into messaging and sets up the AV
        // context before the product screen.
        assertEquals(1, product.getIntExtra("flag", -1));
        assertEquals(phone, TIMManager.getInstance().getLoginUser());
        assertTrue(app.getMulQavsdkControl().hasAVContext());
        assertGoesTo(MainActivity.class, next(open(product)));
        // length() is 0 for a missing file, so this checks the picture was written and is
        // non-empty.
        assertTrue(picture.length() > 0);

        // A second start finds the saved picture, shows it, and makes tv_second visible.
        Activity again = open(launcher());
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_second).getVisibility());
        assertNotNull(((ImageView) again.findViewById(R.id.rela_guanggao)).getDrawable());
    }

    @Test
    public void theSplashSendsTheUserOnByNetworkCredentialsRobotAndTheAvAnswer() throws Exception {
        RmApplication app = RmApplication.getInstance();
        app.setSettingBoolean("firstinstall", true);
        // The cases run in order: no credentials gives flag 0, then a user with no robot goes to
        // binding, then no network gives flag 0 with a toast.
        assertEquals(0, start().getIntExtra("flag", -1));

        app.setUserName(userWith());
        app.setPassword("secret1");
        assertGoesTo(BindInfoDialog.class, start());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With the active network cleared getActiveNetworkInfo returns null; the original is
        // restored after, so the AV case has a network.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, start().getIntExtra("flag", -1));
        assertEquals("无网络", toast());
        shadowOf(cm).setActiveNetworkInfo(network);

        // the AV login refused: log in again, or leave (and the login timeout does not override that)
        app.setUserSig(app.getUserSig() + "x");
        Activity splash = open(launcher());
        refused().findViewById(R.id.btn_dialog_yes).performClick();
        assertGoesTo(LoginPasswordActivity.class, shadowOf(splash).getNextStartedActivity());
        splash = open(launcher());
        refused().findViewById(R.id.btn_dialog_no).performClick();
        assertTrue(splash.isFinishing());
        // The 5.5 s sleep and idle give a login timeout its chance to fire after the user chose to
        // leave; nothing may start.
        Thread.sleep(5500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void loginGoesToTheOneRobotOrBindingAndRefusesAWrongPassword() throws Exception {
        String phone = userWith("robot-one");
        // A wrong password yields null from logIn, after the toast checked next.
        assertNull(logIn(phone, "secret2"));
        assertEquals("登录失败,请检查用户名或者密码", toast());

        // With exactly one robot, login goes straight to the main screen and fills admin, child
        // name and age from the binding made in userWith.
        assertGoesTo(MainActivity.class, logIn(phone, "secret1"));
        RmApplication app = RmApplication.getInstance();
        assertEquals(Arrays.asList("robot-one", "admin", "小明", "5"),
                Arrays.asList(app.getDeviceId_2(), app.getAdmin(), app.getChildname(), app.getChildAge()));
        assertEquals(phone, TIMManager.getInstance().getLoginUser());
        // Login also starts IMService; getNextStartedService takes it off the queue.
        assertEquals(IMService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A fresh user with no robot is sent to binding.
        assertGoesTo(BindInfoDialog.class, logIn(userWith(), "secret1"));
    }

    @Test
    public void severalRobotsAreListedSwitchedAndUnboundByTheAdminForAllAndByAMemberForSelf() throws Exception {
        String member = userWith();
        String me = userWith("robot-a");
        // After these bindings, me is admin of robot-a and a plain member of robot-b, whose admin
        // is a third user; member is a plain member of robot-a.
        HttpProcessor.bindAdmin(member, "robot-a", "", "family", "奶奶", "小明", "男", "5");
        HttpProcessor.bindAdmin(me, "robot-b", "", "family", "爸爸", "小红", "女", "6");
        HttpProcessor.bindAdmin(userWith(), "robot-b", "admin", "family", "妈妈", "小红", "女", "6");
        Intent query = logIn(me, "secret1");
        assertGoesTo(QueryActivity.class, query);
        // logIn leaves the service only queued; creating it here brings up the instance that
        // endSession later destroys.
        Robolectric.buildService(IMService.class, shadowOf(RmApplication.getInstance()).getNextStartedService()).create();

        QueryActivity list = (QueryActivity) open(query);
        // The list fills in later, so both rows are awaited before any click.
        waitFor(robots(list, 2));
        row(list, "robot-a").findViewById(R.id.iv_robot_item).performClick();
        RmApplication app = RmApplication.getInstance();
        // Picking a row makes that robot current and copies its admin and child name into the app.
        assertEquals(Arrays.asList("robot-a", "admin", "小明"), Arrays.asList(app.getDeviceId_2(), app.getAdmin(), app.getChildname()));
        assertGoesTo(MainActivity.class, next(list));

        // the admin unbinds the robot for everyone: the members are logged out of it
        final QueryActivity again = (QueryActivity) open(new Intent(app, QueryActivity.class));
        waitFor(robots(again, 2));
        unbind(again, "robot-a");
        // After the admin unbinds robot-a, the remaining robot-b becomes current.
        waitFor(current("robot-b"));
        assertEquals(Arrays.asList("forceexit"), textsSentTo(member));
        // The admin's unbind sends "unb_ind:" plus the phone, while a member's unbind below sends
        // "unbind:".
        assertEquals(Arrays.asList("unb_ind:" + me), textsSentTo("robot-a"));
        ArrayList<FriendBean> left = new ArrayList<FriendBean>();
        // No friends remain on robot-a, so the list stays empty for the check on robot-b.
        HttpProcessor.doRequestFriendInfo("robot-a", left);
        assertTrue(left.isEmpty());

        // a member unbinds only itself; with no robot left, binding is offered
        unbind(again, "robot-b");
        // With the last robot gone, the current id becomes empty.
        waitFor(current(""));
        assertEquals(Arrays.asList("unbind:" + me), textsSentTo("robot-b"));
        HttpProcessor.doRequestFriendInfo("robot-b", left);
        // One entry is left on robot-b: the third user, its admin.
        assertEquals(1, left.size());
        // Waits until the latest dialog is the binding offer, the one holding btn_bind_ok.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.btn_bind_ok) != null;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bind_ok).performClick();
        assertGoesTo(BindInfoDialog.class, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void anAccountTakenOffItsRobotIsOfferedLoginAgainOrLeave() throws Exception {
        // The password is set so the test can see the forced logout clear it.
        robotSession("robot-exit");
        RmApplication app = RmApplication.getInstance();
        app.setPassword("secret1");
        // A forceexit text from any phone starts ServiceDialog from the application context.
        deliverText(newPhone(), "forceexit");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertGoesTo(ServiceDialog.class, intent);
        Activity dialog = open(intent);
        // Opening the dialog has already cleared the stored password.
        assertEquals("", app.getPassword());
        dialog.findViewById(R.id.btn_diglog_ser).performClick();
        // Choosing to log in again ends the messaging login and the AV context before going to
        // login.
        assertNull(TIMManager.getInstance().getLoginUser());
        assertFalse(app.getMulQavsdkControl().hasAVContext());
        assertGoesTo(LoginPasswordActivity.class, shadowOf(dialog).getNextStartedActivity());
        assertTrue(dialog.isFinishing());

        // The same intent is reused for the leave choice, which clears the current robot id.
        dialog = open(intent);
        dialog.findViewById(R.id.btn_diglog_no).performClick();
        assertEquals("", app.getDeviceId_2());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void theMainScreenLeadsToEveryAreaAndShowsTheRobotsState() throws Exception {
        String robot = "robot-main";
        robotSession(robot);
        RmApplication app = RmApplication.getInstance();
        app.setChildname("abc_Tom");
        app.setAdmin("admin");
        app.setUserrole("family");
        // Cleared so only the two rows added next count, one of them unread.
        DataSupport.deleteAll(MessageTable.class);
        unread(0);
        unread(1);
        // A camera and a player whose every source lasts 1000 ms with no preparation delay let the
        // areas that use them open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        // as QueryActivity and login open it
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MainActivity main = screen.get();
        // For "abc_Tom" the label shows the part after the underscore; for "abc_" below it shows
        // the whole name.
        assertEquals("当前连接 :Tom", ((TextView) main.findViewById(R.id.tv_robotname)).getText().toString());
        // On opening, the first text sent to the robot is this settings string carrying the admin
        // field.
        assertEquals("{\"weakupcode\":weakupcode,\"admin\":admin,\"toggenglish\":false,\"pushcode\":12345678910}",
                textsSentTo(robot).get(0));
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.id_menulayout);
        // The badge is the menu's last child and counts rows with isread 0.
        TextView badge = (TextView) menu.getChildAt(menu.getChildCount() - 1);
        assertEquals("1", badge.getText().toString());
        unread(0);
        // This broadcast makes the screen recount, so one more unread row lifts the badge from 1
        // to 2.
        main.sendBroadcast(new Intent("com.jc.msg"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(View.VISIBLE, "2"), Arrays.asList(badge.getVisibility(), badge.getText().toString()));

        View offline = main.findViewById(R.id.lin_net);
        // The disconnect broadcast shows lin_net, whose click opens wireless settings; the connect
        // broadcast hides it again.
        main.sendBroadcast(new Intent(SDKHelper.NET_CHANGE_RECEIVER_UNCONNECTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, opens(main, offline).getAction());
        main.sendBroadcast(new Intent(SDKHelper.NET_CHANGE_RECEIVER_CONNECTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, offline.getVisibility());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Volume keys become the second and third texts, after the settings one.
        assertEquals(Arrays.asList("vol_up", "vol_down"), textsSentTo(robot).subList(1, 3));

        Class<?>[] areas = {CallOutActivity.class, HomeworkActivity.class, CallOutMoniActivity.class,
                MenuTestActivity.class, PhotoSelectorActivity.class};
        for (int i = 0; i < areas.length; i++) {
            // For a family admin the first five menu children open these areas in order; the
            // member case below differs at indexes 1, 2 and 5.
            assertGoesTo(areas[i], opens(main, menu.getChildAt(i)));
        }
        // Two of those opens also send a wake-up text, the fourth and fifth sent.
        assertEquals(Arrays.asList("weakupcode", "weakupcode"), textsSentTo(robot).subList(3, 5));
        // The sixth child starts nothing but shows a dialog carrying the unread count 2.
        assertNull(opens(main, menu.getChildAt(5)));
        Dialog messages = ShadowDialog.getLatestDialog();
        assertEquals("2", ((TextView) messages.findViewById(R.id.main_message_num)).getText().toString());
        assertGoesTo(ImageListActivity.class, opens(main, messages.findViewById(R.id.btn_message_list)));
        // Clicking it a second time leaves a dialog whose recorder button opens recording.
        assertNull(opens(main, menu.getChildAt(5)));
        assertGoesTo(MediaRecorderActivity.class, opens(main, ShadowDialog.getLatestDialog().findViewById(R.id.btn_recoder)));
        assertGoesTo(GameActivity.class, opens(main, main.findViewById(R.id.id_circle_menu_item_center)));
        assertGoesTo(GameActivity.class, opens(main, main.findViewById(R.id.iv_main_robot)));
        assertGoesTo(AddTextActivity.class, opens(main, main.findViewById(R.id.btn_main_speak)));

        Intent me = opens(main, popup(main, R.id.main_l1));
        // The first popup item opens MenuTestActivity with framenum 2.
        assertEquals(Arrays.asList(MenuTestActivity.class.getName(), 2),
                Arrays.asList(me.getComponent().getClassName(), me.getIntExtra("framenum", 0)));
        assertGoesTo(FriendListActivity.class, opens(main, popup(main, R.id.main_l2)));
        assertGoesTo(BindInfoDialog.class, opens(main, popup(main, R.id.main_l5)));

        // a member who is not family: the child's name ends in "_", fewer areas
        app.setChildname("abc_");
        app.setAdmin("");
        app.setUserrole("friend");
        // Pause and resume make the screen read the changed fields, resending settings as the
        // sixth text with an empty admin.
        screen.pause().resume();
        assertEquals("当前连接 :abc_", ((TextView) main.findViewById(R.id.tv_robotname)).getText().toString());
        assertTrue(textsSentTo(robot).get(5).startsWith("{\"weakupcode\":weakupcode,\"admin\":,"));
        // For this member, index 1 opens ViewActivity, index 2 refuses with a toast, and index 5
        // goes straight to recording.
        assertGoesTo(ViewActivity.class, opens(main, menu.getChildAt(1)));
        assertNull(opens(main, menu.getChildAt(2)));
        assertEquals("您还不是家人，不能使用此功能", toast());
        assertGoesTo(MediaRecorderActivity.class, opens(main, menu.getChildAt(5)));
        assertEquals(View.GONE, popup(main, R.id.main_l2).getVisibility());
        // The sixth popup item goes back to the robot list and finishes the main screen.
        assertGoesTo(QueryActivity.class, opens(main, popup(main, R.id.main_l6)));
        assertTrue(main.isFinishing());
    }

    @Test
    public void holdingToTalkOnTheMainScreenTellsAShortPressFromACommand() throws Exception {
        String robot = "robot-talk";
        robotSession(robot);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View speak = main.findViewById(R.id.btn_main_speak);
        // A 1600 ms hold shows no hint, and the recognized word appears in voice_text.
        speak(speak, 1600);
        assertEquals("", hint());
        SpeechRecognizer.getRecognizer().deliver("前进");
        assertEquals("前进", ((TextView) main.findViewById(R.id.voice_text)).getText().toString());
        speak(speak, 0);
        // A 0 ms hold gets this hint instead.
        assertEquals("录音时间过短", hint());
        List<String> sent = textsSentTo(robot);
        // After the settings text, each hold sends stop_recognize, with "1|100" between the two.
        assertEquals(Arrays.asList("stop_recognize", "1|100", "stop_recognize"), sent.subList(1, sent.size()));
        speakAndSlideOff(speak);
        // After sliding off while held, the recognizer takes no delivery and deliver returns
        // false.
        assertFalse(SpeechRecognizer.getRecognizer().deliver("后退"));
    }
}
