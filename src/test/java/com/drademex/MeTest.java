/*
 * Robolectric tests for the "me" tab of MenuTestActivity, which meTab() opens with framenum 2 the
 * way MainActivity does. The first test seeds RmApplication with a user, robot name, nickname and
 * role, then checks the text the tab shows and which screen each row starts, using tap() so each
 * row's click has gone through before the next started activity is read. The second test takes a
 * fake camera photo in HeadsetActivity and polls the backend through avatar() until it serves the
 * upload. It then pauses and resumes the tab and waits for its image view to show the new picture.
 */
package com.drademex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drademex.activity.action.AddFriendActivity;
import com.drademex.activity.action.HeadsetActivity;
import com.drademex.activity.action.MenuTestActivity;
import com.drademex.activity.ui.SettingActivity;
import com.drademex.data.AppConfig;
import com.drademex.fragment.InformationActivity;
import com.drademex.fragment.TucaoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/** J28: the "me" tab, as MainActivity's main_l1 opens it (MenuTestActivity, framenum 2). */
public class MeTest extends AppTest {

    /**
     * Builds a fresh controller on each call and runs it through setup(), so the views already
     * reflect whatever RmApplication held at that moment; the role loop relies on this to see each
     * new role.
     */
    private static ActivityController<MenuTestActivity> meTab() {
        Intent intent = new Intent(RmApplication.getInstance(), MenuTestActivity.class);
        intent.putExtra("framenum", 2);
        return Robolectric.buildActivity(MenuTestActivity.class, intent).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a row (a RippleTextView acts once its ripple has run); returns the screen it opened. */
    private static String tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent next = shadowOf(a).getNextStartedActivity();
        // Returns null when the click started nothing, as for the connection row, which shows a
        // toast instead of opening a screen.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theProfileShowsTheStoredNamesAndRoleAndEachRowOpensItsScreen() throws Exception {
        RmApplication app = RmApplication.getInstance();
        // A fresh phone per test keeps this user apart from users other tests registered.
        String phone = newPhone();
        app.setUserName(phone);
        app.setDeviceId("robot-me");
        // The tab shows only the middle part between the underscores: "r7_小曼_2" is expected as
        // "小曼".
        app.setChildname("r7_小曼_2");
        // The trailing "_3" is dropped both on screen and in the stored nickname, which the check
        // after the view checks confirms.
        app.setNickname("妈妈land_3");
        app.setAdmin("admin");
        MenuTestActivity me = meTab().get();
        assertEquals("小曼", text(me, R.id.tv_robotname));
        assertEquals("妈妈land", text(me, R.id.tv_username));
        assertEquals("妈妈land", app.getNickname());
        assertEquals("账号：" + phone, text(me, R.id.phone_number));
        // With admin set to "admin", the role label must be this text in red, and imageView6 must
        // be visible.
        assertEquals("主人", text(me, R.id.identity_text));
        assertEquals(Color.RED, ((TextView) me.findViewById(R.id.identity_text)).getCurrentTextColor());
        assertEquals(View.VISIBLE, me.findViewById(R.id.imageView6).getVisibility());

        // The avatar is a plain click, not a ripple row, so the started intent is read directly
        // without idling; it must carry the phone under "photoNum".
        me.findViewById(R.id.iv_userpic).performClick();
        Intent avatar = shadowOf(me).getNextStartedActivity();
        assertEquals(HeadsetActivity.class.getName(), avatar.getComponent().getClassName());
        assertEquals(phone, avatar.getStringExtra("photoNum"));
        assertEquals(AddFriendActivity.class.getName(), tap(me, R.id.iv_cheakcode));
        assertEquals(SettingActivity.class.getName(), tap(me, R.id.set_setting));
        assertEquals(TucaoActivity.class.getName(), tap(me, R.id.set_tocao));
        assertEquals(InformationActivity.class.getName(), tap(me, R.id.rela_set_img));
        // The connection row starts no screen; its result is the toast naming the device id set
        // above.
        assertEquals(null, tap(me, R.id.set_connection));
        assertEquals("当前机器人ID =robot-me",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText());

        // With admin cleared, the label comes from the user role, and the check-code row is hidden
        // for each of the two roles tried.
        app.setAdmin("");
        for (String[] role : new String[][]{{"friend", "朋友"}, {"family", "家人"}}) {
            app.setUserrole(role[0]);
            me = meTab().get();
            assertEquals(role[1], text(me, R.id.identity_text));
            assertEquals(View.GONE, me.findViewById(R.id.rela_checkcode).getVisibility());
        }
    }

    /** The avatar the backend serves for phone, or null while it has none. */
    private static byte[] avatar(String phone) throws Exception {
        // The backend serves each user's avatar as a .jpg file named after the phone.
        HttpURLConnection conn = (HttpURLConnection)
                new URL("http://server.example:88/upload/usericon/" + phone + ".jpg").openConnection();
        // Any status other than 200 means no avatar yet, which lets waitFor keep polling.
        if (conn.getResponseCode() != 200) {
            return null;
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies in 4096-byte chunks until read reports end of stream; a 0 from read would also
        // stop the loop, but that only happens with an empty buffer.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void aNewAvatarIsSavedUploadedAndShownAgainOnTheMeTab() throws Exception {
        final String phone = newPhone();
        // The upload needs a logged-in session, so the test logs in before opening the tab.
        loginAs(phone, "secret1");
        RmApplication.getInstance().setUserName(phone);
        ActivityController<MenuTestActivity> menu = meTab();
        final ImageView shown = menu.get().findViewById(R.id.iv_userpic);
        shown.performClick();
        // HeadsetActivity is built from the intent the avatar click started, so it receives the
        // same "photoNum" extra.
        HeadsetActivity screen = Robolectric.buildActivity(HeadsetActivity.class,
                shadowOf(menu.get()).getNextStartedActivity()).setup().get();

        screen.findViewById(R.id.take_photo_button).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // A 48x48 all-red bitmap stands in for the camera's "data" thumbnail, which makes the
        // picture recognisable after the round trip.
        Bitmap photo = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return avatar(phone) != null;
            }
        });
        // The served bytes must match the update.png file byte for byte, so the upload sends that
        // saved file unchanged.
        assertArrayEquals(Files.readAllBytes(new File(AppConfig.BASE_URL + "/drademex/update.png").toPath()), avatar(phone));

        // The test expects the tab to load the avatar again on resume. The two idle seconds let
        // queued loads run before polling for a BitmapDrawable.
        menu.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.getDrawable() instanceof BitmapDrawable;
            }
        });
        Bitmap loaded = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // The centre pixel is checked rather than the size, since the loaded image may be scaled;
        // it must still be the photo's red.
        assertEquals(Color.RED, loaded.getPixel(loaded.getWidth() / 2, loaded.getHeight() / 2));
    }
}
