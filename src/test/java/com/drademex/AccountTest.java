/*
 * Robolectric tests that drive the account screens against the local backend that AppTest starts:
 * registering with an SMS code, resetting a password, showing the invite QR code, an admin
 * removing a member or moving one between groups, and editing the child's details. Each test fills
 * in views with type, presses buttons with click, and waits on the main looper for a screen to
 * finish. It then checks the result three ways: the toast, the backend's answers through loginAs
 * or binding, and the IM texts the app sent. Robolectric keeps finished screens alive, so
 * forgetSmsHandlers clears SMS handlers after every test.
 */
package com.drademex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drademex.activity.action.AddFriendActivity;
import com.drademex.activity.action.FindwordActivity;
import com.drademex.activity.action.FriendListActivity;
import com.drademex.activity.action.FriendListInfoActivity;
import com.drademex.activity.action.register.activity.RegisterNewActivity;
import com.drademex.fragment.InformationActivity;
import com.drademex.http.HttpProcessor;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cn.smssdk.SMSSDK;

public class AccountTest extends AppTest {

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // performClick runs the listener at once; idling then runs whatever it posted to the main
        // looper, such as toasts, but not backend answers still on their way, which is why tests
        // also use waitFor.
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric keeps finished screens alive: their SMS handlers must not hear the next test. */
    @After
    public void forgetSmsHandlers() {
        SMSSDK.unregisterAllEventHandler();
    }

    /** The robot's binding of user as the backend keeps it. */
    private static JSONObject binding(String user, String did) throws Exception {
        // The first entry of the "data" array is taken, so a user with no binding to did makes
        // getJSONObject(0) throw and fails the test.
        return new JSONObject(HttpProcessor.queryDeviceId(user, did)).getJSONArray("data").getJSONObject(0);
    }

    /** Registers phone with password through the register screen, with the code the SMS brought. */
    private static RegisterNewActivity register(String phone, String password) {
        // setup takes the screen through create, start and resume, with an Intent that carries no
        // extras.
        RegisterNewActivity a = Robolectric.buildActivity(RegisterNewActivity.class, new Intent()).setup().get();
        type(a, R.id.phoneNumber_hostRegister, phone);
        click(a, R.id.btn_requireCheckCode_hostRegister);
        // The code is read after the request button was clicked, so the SMS stub has already
        // recorded it for this phone.
        type(a, R.id.checkCode_hostRegister, SMSSDK.sentCode(phone));
        type(a, R.id.password_hostRegister, password);
        type(a, R.id.password_again, password);
        click(a, R.id.btn_hostRegister);
        return a;
    }

    @Test
    public void aNewNumberRegistersWithTheCodeItWasSent() throws Exception {
        String phone = newPhone();
        RegisterNewActivity a = register(phone, "secret2");
        // The register screen finishing is the sign of success; the toast and the app's user name
        // are only checked after that.
        waitFor(finishing(a));
        assertEquals("注册成功", toast());
        assertEquals(phone, RmApplication.getInstance().getUserName());
        // loginAs tries to register again with secret1, so the number, now taken, is expected to
        // give 1, while logging in with the new password gives 0.
        assertEquals(Arrays.asList(1, 0), Arrays.asList(loginAs(phone, "secret2")[0], loginAs(phone, "secret2")[1]));
    }

    @Test
    public void aRegistrationAnsweredAfterItsTimeoutIsReportedOnce() throws Exception {
        String phone = newPhone();
        RegisterNewActivity a = register(phone, "secret2");
        Thread.sleep(5500); // the answer waits on the main thread until the 5 s timer has run out
        // The screen stays open after the timeout so the user can try again, and the late answer
        // must not bring a second toast.
        assertEquals("连接超时,请重试", toast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void registeringRefusesANonMobileNumberAndAWrongCode() throws Exception {
        RegisterNewActivity a = Robolectric.buildActivity(RegisterNewActivity.class, new Intent()).setup().get();
        // This number begins with 12, so the mobile-number check refuses it and no SMS is sent, as
        // the null code on 167 confirms.
        type(a, R.id.phoneNumber_hostRegister, "12345678901");
        click(a, R.id.btn_requireCheckCode_hostRegister);
        assertEquals("请输入正确的手机号码", toast());
        assertNull(SMSSDK.sentCode("12345678901"));

        String phone = newPhone();
        type(a, R.id.phoneNumber_hostRegister, phone);
        click(a, R.id.btn_requireCheckCode_hostRegister);
        type(a, R.id.checkCode_hostRegister, "wrong");
        type(a, R.id.password_hostRegister, "secret2");
        type(a, R.id.password_again, "secret2");
        click(a, R.id.btn_hostRegister);
        assertEquals("验证码错误", toast());
        assertFalse(a.isFinishing());
        // A registration code of 0 from loginAs shows the number was still free, so the wrong code
        // registered nothing.
        assertEquals(0, loginAs(phone, "secret1")[0]);
    }

    @Test
    public void aPasswordIsResetOnlyWithTheRightCode() throws Exception {
        String phone = newPhone();
        loginAs(phone, "secret1");
        // The reset screen has no phone field to fill in; it takes the number from the app's user
        // name, set here.
        RmApplication.getInstance().setUserName(phone);
        FindwordActivity a = Robolectric.buildActivity(FindwordActivity.class, new Intent()).setup().get();
        click(a, R.id.btn_twocode);
        type(a, R.id.et_twocode, "wrong");
        type(a, R.id.et_password_login, "secret3");
        type(a, R.id.et_password_again, "secret3");
        click(a, R.id.btn_modify);
        // Login with the old password still gives 0, so the wrong code changed nothing.
        assertEquals(0, loginAs(phone, "secret1")[1]);

        // Only the code is replaced; the new passwords typed before are still in their fields.
        type(a, R.id.et_twocode, SMSSDK.sentCode(phone));
        click(a, R.id.btn_modify);
        waitFor(finishing(a));
        assertEquals("密码修改成功", toast());
        assertEquals("secret3", RmApplication.getInstance().getPassword());
        assertEquals(0, loginAs(phone, "secret3")[1]);
    }

    @Test
    public void theInviteCodeNamesMeAndTheRobot() throws Exception {
        RmApplication.getInstance().setUserName("13900000001");
        RmApplication.getInstance().setDeviceId("robot-qr");
        AddFriendActivity a = Robolectric.buildActivity(AddFriendActivity.class, new Intent()).setup().get();
        final ImageView code = (ImageView) a.findViewById(R.id.two_code);
        // The QR image is set some time after the screen starts, so the test waits for a drawable
        // before reading it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code.getDrawable() != null;
            }
        });
        Bitmap shown = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int w = shown.getWidth();
        int h = shown.getHeight();
        int[] pixels = new int[w * h];
        shown.getPixels(pixels, 0, w, 0, 0, w, h);
        // The shown bitmap is decoded back with ZXing, and its text must name the user first and
        // the robot second.
        assertEquals("drademex_user:13900000001/robot-qr", new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText());
    }

    @Test
    public void theAdminRemovesOneMemberAndMovesAnotherToFriends() throws Exception {
        String family = newPhone();
        loginAs(family, "secret1");
        String friend = newPhone();
        loginAs(friend, "secret1");
        // The app's logged-in user, who is bound next as the robot's admin.
        String admin = robotSession("robot-family");
        HttpProcessor.bindAdmin(admin, "robot-family", "admin", "family", "爸爸", "小明", "男", "5");
        HttpProcessor.bindAdmin(family, "robot-family", "", "family", "妈妈", "小明", "男", "5");
        HttpProcessor.bindAdmin(friend, "robot-family", "", "friend", "叔叔", "小明", "男", "5");

        FriendListActivity list = Robolectric.buildActivity(FriendListActivity.class, new Intent()).setup().get();
        final ExpandableListView el = (ExpandableListView) list.findViewById(R.id.familyEl);
        // Two groups appear once the backend's member list has arrived: one for friends and one
        // for family.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return el.getExpandableListAdapter().getGroupCount() == 2;
            }
        });
        List<TextView> rows = shown(el);
        // The friend group is shown first, and each member as nickname<phone>; the admin is not
        // among the rows.
        assertEquals(Arrays.asList("friend", "叔叔<" + friend + ">", "family", "妈妈<" + family + ">"), texts(rows));

        ((View) rows.get(1).getParent()).findViewById(R.id.unWrapDevice).performClick();
        // Confirming the dialog sends the removal request for the friend row.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_diglog_ok).performClick();
        // while the request runs the family group is folded and opened again: every row is drawn anew
        el.collapseGroup(1);
        el.expandGroup(1);
        // Measuring and laying out at the list's current size makes it build its row views again
        // before the answer arrives.
        el.measure(View.MeasureSpec.makeMeasureSpec(el.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(el.getHeight(), View.MeasureSpec.EXACTLY));
        el.layout(el.getLeft(), el.getTop(), el.getRight(), el.getBottom());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // When its last member goes, the friend group disappears, leaving one group.
                return el.getExpandableListAdapter().getGroupCount() == 1;
            }
        });
        // The removed member is told "forceexit" and the robot "unbind:<phone>"; no other texts go
        // to either of them.
        assertEquals(Arrays.asList("forceexit"), textsSentTo(friend));
        assertEquals(Arrays.asList("unbind:" + friend), textsSentTo("robot-family"));
        rows = shown(el);
        assertEquals(Arrays.asList("family", "妈妈<" + family + ">"), texts(rows));

        // Row 0 is the family title, so row 1 is the mother.
        rows.get(1).performClick();
        Intent info = shadowOf(list).getNextStartedActivity();
        FriendListInfoActivity a = Robolectric.buildActivity(FriendListInfoActivity.class, info).setup().get();
        click(a, R.id.info_alterList);
        waitFor(finishing(a));
        assertEquals("friend", binding(family, "robot-family").getString("userrole"));
        assertEquals(Arrays.asList("mobile_modify_userrole"), textsSentTo(family));
        // The robot's texts pile up oldest first, so the earlier unbind text is still there.
        assertEquals(Arrays.asList("unbind:" + friend, "mobile_modify_userrole"), textsSentTo("robot-family"));
    }

    /** The family list's lines, all groups open: a group's title, then its members. */
    private static List<TextView> shown(ExpandableListView el) {
        for (int g = 0; g < el.getExpandableListAdapter().getGroupCount(); g++) {
            // Collapsed groups have no child views, so every group is opened before the rows are
            // collected.
            el.expandGroup(g);
        }
        // A short idle lets the list lay out the newly opened rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<TextView> rows = new ArrayList<TextView>();
        // getChildCount counts only the views laid out now, so rows scrolled out of view are
        // missing.
        for (int i = 0; i < el.getChildCount(); i++) {
            View v = el.getChildAt(i);
            // Group titles are TextViews themselves, while member rows are layouts whose nickname
            // view is picked out.
            rows.add(v instanceof TextView ? (TextView) v : (TextView) v.findViewById(R.id.friend_nickname));
        }
        return rows;
    }

    private static List<String> texts(List<TextView> rows) {
        List<String> texts = new ArrayList<String>();
        for (TextView row : rows) {
            texts.add(row.getText().toString());
        }
        return texts;
    }

    @Test
    public void theChildsDetailsAreChangedForTheRobot() throws Exception {
        // phone is the app's logged-in user and becomes the robot's admin next.
        String phone = robotSession("robot-child");
        HttpProcessor.bindAdmin(phone, "robot-child", "admin", "family", "妈妈", "小明", "男", "5");
        RmApplication app = RmApplication.getInstance();
        // The information screen fills its fields from these values when it starts, as the name
        // check on 307 shows.
        app.setNickname("妈妈");
        app.setUserrole("family");
        app.setChildname("小明");
        app.setChildAge("5");
        app.setChildSex("男");
        InformationActivity a = Robolectric.buildActivity(InformationActivity.class, new Intent()).setup().get();
        assertEquals("小明", ((TextView) a.findViewById(R.id.child_name)).getText().toString());
        // An age of 0 is refused: the screen wants a number above zero with at most two digits.
        type(a, R.id.child_age, "0");
        a.findViewById(R.id.set_info).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Read through ShadowToast directly, not through the toast helper, since this message is
        // checked as a plain toast's text.
        assertEquals("请填入2位以内大于零的数字", ShadowToast.getTextOfLatestToast());

        type(a, R.id.child_name, "小红");
        type(a, R.id.child_age, "6");
        // Choosing the female button is what turns the stored sex into 女.
        a.findViewById(R.id.radioFemale).performClick();
        a.findViewById(R.id.set_info).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(finishing(a));
        // The backend's binding row holds the new name, sex and age as strings.
        JSONObject row = binding(phone, "robot-child");
        assertEquals(Arrays.asList("小红", "女", "6"), Arrays.asList(row.getString("child_nickname"),
                row.getString("child_sex"), row.getString("child_yearold")));
        // The app's own copy of the child's name is updated too, not only the backend's.
        assertEquals("小红", app.getChildname());
    }
}
