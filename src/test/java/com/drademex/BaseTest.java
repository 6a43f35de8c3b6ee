package com.drademex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.drademex.entity.MessageTable;
import com.drademex.http.XUtil;
import com.drademex.service.IMService;
import com.drademex.util.MD5;
import com.drademex.util.OrderSend;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

public class BaseTest extends AppTest {

    @Test
    public void applicationStartsFromTheManifest() {
        assertSame(RuntimeEnvironment.getApplication(), RmApplication.getInstance());
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals("family", RmApplication.getInstance().getUserrole());
    }

    /** Answers the first code an XUtil call reports, running the main looper meanwhile. */
    static class Code implements XUtil.PostListener, Callable<Boolean> {
        int code = Integer.MIN_VALUE;

        @Override
        public synchronized void code(int code, String desc) {
            if (this.code == Integer.MIN_VALUE) {
                this.code = code;
            }
        }

        @Override
        public synchronized Boolean call() {
            return code != Integer.MIN_VALUE;
        }

        int get() throws Exception {
            waitFor(this);
            return code;
        }
    }

    /** Registers (if new) and logs in through the app's own calls; returns both codes. */
    static int[] loginAs(String phone, String password) throws Exception {
        Code register = new Code();
        XUtil.doRequestRegister("usRegist", phone, MD5.MD5("secret1"), register);
        Code login = new Code();
        int registered = register.get();
        XUtil.doRequestLogin(phone, MD5.MD5(password), login);
        return new int[]{registered, login.get()};
    }

    @Test
    public void loginIsAnsweredByTheBackendAndAWrongPasswordIsRefused() throws Exception {
        String phone = newPhone();
        int[] codes = loginAs(phone, "wrong");
        assertEquals(0, codes[0]);
        assertEquals(1, codes[1]);
        assertEquals("", RmApplication.getInstance().getUserSig());
        codes = loginAs(phone, "secret1");
        assertEquals(1, codes[0]);
        assertEquals(0, codes[1]);
        assertTrue(RmApplication.getInstance().getUserSig().length() > 5);
    }

    @Test
    public void aRobotCommandReachesTheSavedRobot() throws Exception {
        final String phone = newPhone();
        loginAs(phone, "secret1");
        final RmApplication app = RmApplication.getInstance();
        app.setDeviceId("robot" + phone);
        Robolectric.setupService(IMService.class);
        app.getMulQavsdkControl().startContext(app, phone, app.getUserSig());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getMulQavsdkControl().hasAVContext();
            }
        });
        OrderSend.sendOrder("1|255");
        final List<TIMMessage>[] sent = new List[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                sent[0] = TIMManager.getInstance()
                        .getConversation(TIMConversationType.C2C, "robot" + phone).getSentMessages();
                return sent[0].size() > 0;
            }
        });
        assertEquals("1|255", ((TIMTextElem) sent[0].get(0).getElement(0)).getText());
        assertEquals(phone, sent[0].get(0).getSender());
    }

    @Test
    public void aSavedEntityIsReadBackByTheAppsSql() {
        MessageTable row = new MessageTable();
        row.setData("2016-12-25 09:30:00");
        row.setUuid("/pics/a.jpg");
        assertTrue(row.save());
        MessageTable read = new MessageTable();
        read.setIsread(1);
        assertEquals(1, read.updateAll("uuid=?", "/pics/a.jpg"));

        Cursor cursor = Connector.getDatabase().rawQuery("select * from MessageTable order by isread", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("/pics/a.jpg", cursor.getString(cursor.getColumnIndex("uuid")));
        assertEquals("2016-12-25 09:30:00", cursor.getString(cursor.getColumnIndex("data")));
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("isread")));
        cursor.close();
        assertFalse(row.saveIfNotExist("uuid=?", "/pics/a.jpg"));
        assertEquals(1, DataSupport.deleteAll(MessageTable.class, "uuid=?", "/pics/a.jpg"));
    }
}
