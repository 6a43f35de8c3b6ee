/*
 * Drives binding a phone to a robot through the screens. BindInfoDialog collects the nickname and
 * child details and passes them on as extras to MipcaActivity, and the QR code that MipcaActivity
 * scans decides the path. A plain robot code binds the user as admin through the backend and tells
 * the robot. A member code instead messages the admin's phone and waits for its ok_bind or no_bind
 * answer. The admin's side of that exchange is tested through the dialog that appears while
 * FriendListActivity is set up. Results are checked on the backend rows, the texts sent and the
 * next started activity.
 */
package com.drademex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.drademex.activity.action.BindInfoDialog;
import com.drademex.activity.action.FriendListActivity;
import com.drademex.activity.action.MipcaActivity;
import com.drademex.activity.action.QueryActivity;
import com.drademex.http.HttpProcessor;
import com.drademex.util.QRCodeUtil;
import com.mining.app.zxing.camera.CameraManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Binding a robot (J7) and joining one (J8). */
public class BindTest extends AppTest {

    /** The scanner, open on the given intent, with the camera seeing a QR code of text. */
    private static MipcaActivity scan(Intent intent, String text) throws Exception {
        // on silent: no beep (closing the beep's file descriptor needs java.io opened to Robolectric)
        ((AudioManager) RmApplication.getInstance().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // setup runs the activity through create, start and resume. The preview surface's callback
        // is then invoked directly, before any picture is shown to the camera manager.
        MipcaActivity a = Robolectric.buildActivity(MipcaActivity.class, intent).setup().get();
        a.surfaceCreated(((android.view.SurfaceView) a.findViewById(R.id.preview_view)).getHolder());
        CameraManager.get().showPicture(picture(text));
        return a;
    }

    /**
     * Writes a 300 by 300 QR image of text to a temp JPEG and decodes it back, giving the bitmap
     * the camera manager is shown.
     */
    private static Bitmap picture(String text) throws Exception {
        File file = File.createTempFile("code", ".jpg");
        QRCodeUtil.createQRImage(text, 300, 300, null, file.getPath());
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * These are the extras BindInfoDialog is expected to pass on. The child's name, sex and age
     * are fixed, so only the nickname varies between tests.
     */
    private static Intent bindInfo(String nickname) {
        return new Intent().putExtra("nickName", nickname).putExtra("childName", "小明")
                .putExtra("childSex", "男").putExtra("childAge", "5");
    }

    @Test
    public void theAdminBindsTheRobotByItsCode() throws Exception {
        String phone = robotSession("");
        BindInfoDialog dialog = Robolectric.buildActivity(BindInfoDialog.class, new Intent()).setup().get();
        ((Spinner) dialog.findViewById(R.id.spinner_bind_nickname)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.spinner_bind_age)).setSelection(4);
        ((TextView) dialog.findViewById(R.id.editText_bind_name)).setText("小明");
        // Spinner selections reach their listeners through the main looper, so the looper is run
        // before the OK click reads them.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.btn_bind_ok).performClick();
        Intent next = shadowOf(dialog).getNextStartedActivity();
        // Extras are compared by their string forms. Nickname selection 1 and age selection 4 come
        // out as the nickname 妈妈 and age 5.
        assertEquals(bindInfo("妈妈").getExtras().toString(), next.getExtras().toString());

        // A code in the drademex: form, without _user, binds the scanning user as the robot's
        // admin.
        MipcaActivity a = scan(next, "drademex:robot-j7");
        waitFor(finishing(a));
        // queryDeviceId returns JSON whose data array holds this phone's binding to the robot; its
        // first row is checked field by field.
        JSONObject row = new JSONObject(HttpProcessor.queryDeviceId(phone, "robot-j7")).getJSONArray("data").getJSONObject(0);
        assertEquals(Arrays.asList("admin", "family", "妈妈", "小明", "男", "5"), Arrays.asList(row.getString("admin"),
                row.getString("userrole"), row.getString("nickname"), row.getString("child_nickname"),
                row.getString("child_sex"), row.getString("child_yearold")));
        // The robot hears of its new admin as onbindadmin followed by the admin's phone.
        assertEquals(Arrays.asList("onbindadmin:" + phone), textsSentTo("robot-j7"));
        assertEquals("robot-j7", RmApplication.getInstance().getDeviceId_2());
        assertEquals("admin", RmApplication.getInstance().getAdmin());
        assertEquals(QueryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherNicknameIsReadAgainAfterARefusal() throws Exception {
        robotSession("");
        BindInfoDialog dialog = Robolectric.buildActivity(BindInfoDialog.class, new Intent()).setup().get();
        ((Spinner) dialog.findViewById(R.id.spinner_bind_nickname)).setSelection(8);
        ((TextView) dialog.findViewById(R.id.editText_bind_name)).setText("小明");
        shadowOf(Looper.getMainLooper()).idle();
        // Nickname selection 8 takes the nickname typed into et_nicknameother rather than a
        // spinner entry.
        TextView other = (TextView) dialog.findViewById(R.id.et_nicknameother);
        other.setText("Nana");
        dialog.findViewById(R.id.btn_bind_ok).performClick();
        // A nickname with no Chinese characters is refused with a toast. Changing the text and
        // clicking again passes the typed nickname on as the nickName extra.
        assertEquals("成员请输入中文", toast());
        other.setText("外婆");
        dialog.findViewById(R.id.btn_bind_ok).performClick();
        assertEquals("外婆", shadowOf(dialog).getNextStartedActivity().getStringExtra("nickName"));
    }

    @Test
    public void aMemberJoinsWhenTheAdminAgrees() throws Exception {
        // The admin logs in first so the phone has a backend account. Its binding is made straight
        // through HttpProcessor, not through the screens.
        final String admin = newPhone();
        loginAs(admin, "secret1");
        HttpProcessor.bindAdmin(admin, "robot-j8", "admin", "family", "爸爸", "小明", "男", "5");
        // robotSession then logs in a second, fresh phone: the member who scans.
        String member = robotSession("");
        RmApplication.getInstance().setPassword("secret1");
        // The member code carries the admin's phone and the robot id, separated by a slash.
        MipcaActivity a = scan(bindInfo("奶奶"), "drademex_user:" + admin + "/robot-j8");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !textsSentTo(admin).isEmpty();
            }
        });
        // The join request reaches the admin's phone as JSON with type binduser, the nickname, the
        // device id and the child details taken from the extras.
        JSONObject ask = new JSONObject(textsSentTo(admin).get(0));
        assertEquals(Arrays.asList("binduser", "奶奶", "robot-j8"), Arrays.asList(ask.getString("type"),
                ask.getString("nickname"), ask.getString("deviceId")));

        // the admin's phone agrees: it binds the member as the request asks, and answers
        HttpProcessor.bindAdmin(member, "robot-j8", "", "family", ask.getString("nickname"),
                ask.getString("childName"), ask.getString("childSex"), ask.getString("childAge"));
        // The answer names the robot. Once it arrives the scanner finishes and the robot hears
        // onbinduser with the member's phone.
        deliverText(admin, "ok_bind:robot-j8");
        waitFor(finishing(a));
        // (every IMService an earlier test started still listens: the answer may be relayed more than once)
        assertEquals("onbinduser:" + member, textsSentTo("robot-j8").get(0));
        assertEquals("robot-j8", RmApplication.getInstance().getDeviceId_2());
        assertEquals(QueryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Runs with Robolectric's native graphics, so the dialog is laid out and measured as on a
     * device before showsWhole checks the question text.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAdminsPhoneAnswersAJoinRequest() throws Exception {
        // The test's own phone is the admin here, and FriendListActivity is set up before any
        // request arrives.
        String admin = robotSession("robot-j14");
        HttpProcessor.bindAdmin(admin, "robot-j14", "admin", "family", "爸爸", "小明", "男", "5");
        Robolectric.buildActivity(FriendListActivity.class, new Intent()).setup();
        String[] members = {newPhone(), newPhone()};
        // Two rounds, one per fresh member: round 0 agrees and round 1 refuses. Each round waits
        // for the answer text sent back to that member before the next request is delivered.
        for (int answer = 0; answer < 2; answer++) {
            final String member = members[answer];
            loginAs(member, "secret1");
            // The request arrives as if sent from the member's phone, in the JSON form the scanner
            // sends.
            deliverText(member, "{ \"type\": \"binduser\",\"nickname\": \"奶奶\",\"childName\": \"小明\",\"childSex\": \"男\","
                    + "\"childAge\": \"5\",\"deviceId\": \"robot-j14\"}");
            Dialog ask = ShadowDialog.getLatestDialog();
            assertEquals("奶奶请求绑定小明的机器人，是否同意？", ((TextView) ask.findViewById(R.id.dialog_content)).getText().toString());
            showsWhole(ask, R.id.dialog_content);
            ask.findViewById(answer == 0 ? R.id.btn_dialog_yes : R.id.btn_dialog_no).performClick();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !textsSentTo(member).isEmpty();
                }
            });
        }
        // Agreeing answers ok_bind and binds the member with an empty admin field, the family role
        // and the requested nickname. Refusing answers no_bind and leaves the second member with
        // no binding.
        assertEquals(Arrays.asList("ok_bind:robot-j14"), textsSentTo(members[0]));
        JSONObject row = new JSONObject(HttpProcessor.queryDeviceId(members[0], "robot-j14")).getJSONArray("data").getJSONObject(0);
        assertEquals(Arrays.asList("", "family", "奶奶", "小明"), Arrays.asList(row.getString("admin"),
                row.getString("userrole"), row.getString("nickname"), row.getString("child_nickname")));
        assertEquals(Arrays.asList("no_bind:robot-j14"), textsSentTo(members[1]));
        assertEquals(0, new JSONObject(HttpProcessor.queryDeviceId(members[1], "robot-j14")).getJSONArray("data").length());
    }

    @Test
    public void aForeignCodeIsRefusedAndARefusalClosesTheScanner() throws Exception {
        final String admin = newPhone();
        robotSession("");
        // A plain URL is not one of the app's codes. The scanner shows its own toast layout, whose
        // text is read through R.id.text.
        MipcaActivity a = scan(bindInfo("奶奶"), "http://example.com/");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("这个二维码不是我们的哦",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());

        // tv_restart resumes scanning, and the looper is idled so the restart is done before the
        // next picture is shown.
        a.findViewById(R.id.tv_restart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The admin phone here was never logged in; only the request text sent to it matters.
        CameraManager.get().showPicture(picture("drademex_user:" + admin + "/robot-no"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !textsSentTo(admin).isEmpty();
            }
        });
        // The refusal alone closes the scanner; isFinishing is checked directly after the answer
        // is delivered.
        deliverText(admin, "no_bind:robot-no");
        assertTrue(a.isFinishing());
    }
}
