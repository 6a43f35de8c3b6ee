package com.drademex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.net.NetworkInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drademex.activity.action.BindInfoDialog;
import com.drademex.activity.action.ProductActivity;
import com.drademex.activity.action.QueryActivity;
import com.drademex.activity.action.login.LoginPasswordActivity;
import com.drademex.activity.ui.GuideActivity;
import com.drademex.activity.ui.MainActivity;
import com.drademex.activity.ui.SplashActivity;
import com.drademex.data.AppConfig;
import com.drademex.http.HttpProcessor;
import com.drademex.service.IMService;
import com.drademex.service.ServiceDialog;
import com.tencent.TIMManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;

/** The start (J1, J2), logging in (J4), forced logout (J6), my robots (J9). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {


    /** Starts the screen the intent names, as the system would. */
    static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** The screen the given one goes on to by itself (within ten seconds, clock and timers). */
    static Intent next(Activity screen) throws Exception {
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        throw new AssertionError(screen.getClass().getSimpleName() + " went nowhere");
    }

    static void assertGoesTo(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    private static Intent launcher() {
        Context app = RmApplication.getInstance();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the app from its icon: the splash, and where it goes on to; the splash then closes. */
    private static Intent start() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        Intent next = next(splash.get());
        splash.pause().stop().destroy();
        return next;
    }

    /** The splash's dialog once the AV login has answered no. */
    private static Dialog refused() throws Exception {
        ShadowDialog.reset();
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return ShadowDialog.getLatestDialog();
    }

    /** A registered user bound to the given robots as their admin; returns the phone. */
    private static String userWith(String... robots) throws Exception {
        String phone = newPhone();
        loginAs(phone, "secret1");
        for (String robot : robots) {
            HttpProcessor.bindAdmin(phone, robot, "admin", "family", "爸爸", "小明", "男", "5");
        }
        return phone;
    }

    /** The login screen as ProductActivity opens it, phone and password typed, login pressed. */
    private static Activity logIn(String phone, String password) throws Exception {
        Activity login = open(new Intent(RmApplication.getInstance(), LoginPasswordActivity.class));
        ((TextView) login.findViewById(R.id.et_username_login)).setText(phone);
        ((TextView) login.findViewById(R.id.et_password_login)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void aFirstStartGoesThroughTheGuideToLogin() throws Exception {
        assertGoesTo(SplashActivity.class, launcher());
        Activity splash = open(launcher());
        assertEquals("版本号 : 1.0", ((TextView) splash.findViewById(R.id.tv_man)).getText().toString());
        Activity guide = open(next(splash));
        assertTrue(guide instanceof GuideActivity);

        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        View go = guide.findViewById(R.id.guider_rela);
        pager.setCurrentItem(3);
        assertEquals(View.GONE, go.getVisibility());
        pager.setCurrentItem(4);
        assertEquals(View.VISIBLE, go.getVisibility());
        guide.findViewById(R.id.btn_guider_login).performClick();
        Intent product = next(guide);
        assertEquals(0, product.getIntExtra("flag", -1));
        assertTrue(RmApplication.getSettingBoolean("firstinstall", false));
        assertGoesTo(LoginPasswordActivity.class, next(open(product)));
    }

    @Test
    public void savedCredentialsLogInAgainAndTheServersPictureShowsAtTheNextStart() throws Exception {
        RmApplication app = RmApplication.getInstance();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(AppConfig.BASE_URL));
        File picture = new File(AppConfig.BASE_URL + "/drademex/introduce.png");
        picture.delete();
        String phone = userWith("robot-start");
        app.setUserName(phone);
        app.setPassword("secret1");
        app.setDeviceId("robot-start");
        app.setSettingBoolean("firstinstall", true);

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        assertEquals(View.GONE, splash.get().findViewById(R.id.rela_guanggao).getVisibility());
        Intent product = next(splash.get());
        splash.pause().stop().destroy();
        assertEquals(1, product.getIntExtra("flag", -1));
        assertEquals(phone, TIMManager.getInstance().getLoginUser());
        assertTrue(app.getMulQavsdkControl().hasAVContext());
        assertGoesTo(MainActivity.class, next(open(product)));
        assertTrue(picture.length() > 0);

        Activity again = open(launcher());
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_second).getVisibility());
        assertNotNull(((ImageView) again.findViewById(R.id.rela_guanggao)).getDrawable());
    }

    @Test
    public void theSplashSendsTheUserOnByNetworkCredentialsRobotAndTheAvAnswer() throws Exception {
        RmApplication app = RmApplication.getInstance();
        app.setSettingBoolean("firstinstall", true);
        assertEquals(0, start().getIntExtra("flag", -1));

        app.setUserName(userWith());
        app.setPassword("secret1");
        assertGoesTo(BindInfoDialog.class, start());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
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
        Thread.sleep(5500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
