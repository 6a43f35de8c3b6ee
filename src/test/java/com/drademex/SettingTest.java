/*
 * Drives SettingActivity: robot location, the guide, cache clearing, logout, the GPS toggle and
 * the update check, and also tests UpdateManager.compareVersion directly. Item taps go through
 * tap(), which advances the main looper 400 ms so the ripple runs out and the click acts, and
 * confirmation dialogs are answered through confirm(). installedVersion rewrites the package's
 * versionName in the shadow package manager so the update check compares against it. broadcasts()
 * lists the actions of every broadcast the application has sent.
 */
package com.drademex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.drademex.activity.ui.SettingActivity;
import com.drademex.data.AppConfig;
import com.drademex.fragment.LoaderNewActivity;
import com.drademex.service.IMService;
import com.drademex.update.UpdateManager;
import com.drademex.util.SharedPer;
import com.tencent.TIMManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingTest extends AppTest {

    /** The settings screen as the "me" tab's set_setting opens it. */
    private static SettingActivity open() {
        Intent intent = new Intent();
        // The class is set on the application context, as the opening tab does.
        intent.setClass(RmApplication.getInstance(), SettingActivity.class);
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /** A RippleTextView acts once its ripple has run. */
    private static void tap(SettingActivity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_diglog_ok).performClick();
        // Idling runs whatever the OK button posted to the main looper before the test makes its
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void installedVersion(String versionName) throws Exception {
        Context app = RmApplication.getInstance();
        // Changing the shadow's mutable PackageInfo changes what the app reads as its own version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
    }

    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        // The list holds every broadcast sent so far in the test, so an action found here may come
        // from an earlier step.
        for (Intent i : shadowOf(RmApplication.getInstance()).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    @Test
    public void settingsLocateTheRobotGuideClearTheCacheAndLogOut() throws Exception {
        robotSession("robot-setting");
        SettingActivity screen = open();

        tap(screen, R.id.set_robot_location);
        // Tapping the location item sends a single text to the robot.
        assertEquals("robot_location_remind", textsSentTo("robot-setting").get(0));

        tap(screen, R.id.set_function_introduce);
        Intent guide = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoaderNewActivity.class.getName(), guide.getComponent().getClassName());
        LoaderNewActivity loader = Robolectric.buildActivity(LoaderNewActivity.class, guide).setup().get();
        // The guide opened from settings has four pages, and its back button finishes it.
        assertEquals(4, ((ViewPager) loader.findViewById(R.id.viewPager)).getAdapter().getCount());
        loader.findViewById(R.id.iv_loader_back).performClick();
        assertTrue(loader.isFinishing());

        // A file placed in the picture folder under BASE_URL must be deleted when the cache is
        // cleared.
        final File saved = new File(AppConfig.BASE_URL + "/drademex/pic/a.jpg");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), new byte[]{1, 2, 3});
        tap(screen, R.id.set_function_del);
        showsWhole(ShadowDialog.getLatestDialog(), R.id.text_error_dialog_message);
        confirm();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !saved.exists();
            }
        });

        // The service instance is captured before logout so that the stop can be checked on the
        // same object afterwards.
        IMService service = IMService.getInstance();
        tap(screen, R.id.set_exit);
        showsWhole(ShadowDialog.getLatestDialog(), R.id.text_error_dialog_message);
        confirm();
        // Logout clears the instant-messaging login user and the device id, stops the service and
        // finishes the screen.
        assertNull(TIMManager.getInstance().getLoginUser());
        assertEquals("", RmApplication.getInstance().getDeviceId_2());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutTheImServiceLocatingTheRobotAndLeavingStillWork() throws Exception {
        // Destroys any existing service instance so the screen runs with none.
        if (IMService.getInstance() != null) {
            IMService.getInstance().onDestroy();
        }
        SettingActivity screen = open();
        tap(screen, R.id.set_robot_location);
        tap(screen, R.id.set_exit);
        confirm();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theGpsSwitchIsStoredAndTurnsTheServicesLocationOnAndOff() throws Exception {
        // Starts from off, so a single click must store true.
        SharedPer.setGps(false);
        SettingActivity screen = open();
        screen.findViewById(R.id.togg_gps).performClick();
        assertTrue(SharedPer.isGps());

        // The service is recreated so that it reads the stored switch when it starts; it then
        // registers exactly one GPS listener.
        if (IMService.getInstance() != null) {
            IMService.getInstance().onDestroy();
        }
        Robolectric.setupService(IMService.class);
        LocationManager location = (LocationManager) RmApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(location).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // A newly opened screen shows the stored state as checked.
        assertTrue(open().<android.widget.ToggleButton>findViewById(R.id.togg_gps).isChecked());

        // Toggling off on the first screen must remove the running service's GPS listener as well
        // as store false.
        screen.findViewById(R.id.togg_gps).performClick();
        assertFalse(SharedPer.isGps());
        assertTrue(shadowOf(location).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void aNewerReleaseIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // With 0.9 installed, the released version is newer, so the check broadcasts the action
        // that shows the update dialog.
        installedVersion("0.9");
        final SettingActivity screen = open();
        tap(screen, R.id.set_version_code);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return broadcasts().contains("com.drademex.showupdatedialog");
            }
        });
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        showsWhole(offer, R.id.dialog_content);
        offer.findViewById(R.id.btn_dialog_yes).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity
                // below returns the same intent.
                Intent next = shadowOf(screen).peekNextStartedActivity();
                return next != null && Intent.ACTION_VIEW.equals(next.getAction());
            }
        });
        Intent install = shadowOf(screen).getNextStartedActivity();
        // The installer intent uses the APK MIME type and points at APK_DOWN_FILE, and the
        // downloaded bytes must match the release file byte for byte.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(AppConfig.APK_DOWN_FILE, install.getData().getPath());
        assertArrayEquals(Files.readAllBytes(new File("stubs/backend/release/xiaoman_1.0.apk").toPath()),
                Files.readAllBytes(new File(AppConfig.APK_DOWN_FILE).toPath()));
    }

    @Test
    public void versionsCompareByTheirNumbersAndTheReleasedOrANewerOneIsTheLatest() throws Exception {
        // Versions compare part by part as numbers: 10 is greater than 9 even though "1.10" sorts
        // below "1.9" as text, a missing part counts as zero so "1.0" equals "1", and an extra
        // non-zero part is newer.
        assertTrue(UpdateManager.compareVersion("1.10", "1.9") > 0);
        assertTrue(UpdateManager.compareVersion("1.0.1", "1.0") > 0);
        assertTrue(UpdateManager.compareVersion("0.9", "1.0") < 0);
        assertEquals(0, UpdateManager.compareVersion("1.0", "1"));

        // Installed 1.0 equals the release and gives no_update, while 1.2 is newer and gives
        // new_version; both cases show the same up-to-date toast.
        for (final String[] c : new String[][]{{"1.0", "com.action.no_update"}, {"1.2", "com.action.new_version"}}) {
            installedVersion(c[0]);
            tap(open(), R.id.set_version_code);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return broadcasts().contains(c[1]);
                }
            });
            assertEquals("当前为最新版本", toast());
        }
        // Neither case ever broadcasts the dialog action, so no update is offered.
        assertFalse(broadcasts().contains("com.drademex.showupdatedialog"));
    }
}
