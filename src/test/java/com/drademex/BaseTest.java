/*
 * Checks the app's basic wiring against the setup AppTest provides. The tests cover the
 * application object and image loader at start, a login answered by the backend stub, a robot
 * command sent over the messaging stub, and a LitePal row read back through raw SQL.
 */
package com.drademex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.drademex.entity.MessageTable;
import com.drademex.util.OrderSend;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

public class BaseTest extends AppTest {

    @Test
    public void applicationStartsFromTheManifest() {
        assertSame(RuntimeEnvironment.getApplication(), RmApplication.getInstance());
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals("family", RmApplication.getInstance().getUserrole());
    }

    @Test
    public void loginIsAnsweredByTheBackendAndAWrongPasswordIsRefused() throws Exception {
        String phone = newPhone();
        // loginAs returns two codes. A wrong password gives 0 then 1 and leaves the user signature
        // empty; the right password gives 1 then 0 and a signature longer than five characters.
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
        String phone = robotSession("robot-base");
        // OrderSend is given no robot id. The text goes to the robot robotSession saved, and the
        // sender recorded on it is the phone that logged in.
        OrderSend.sendOrder("1|255");
        assertEquals(Arrays.asList("1|255"), textsSentTo("robot-base"));
        List<TIMMessage> sent = TIMManager.getInstance()
                .getConversation(TIMConversationType.C2C, "robot-base").getSentMessages();
        assertEquals(phone, sent.get(0).getSender());
    }

    @Test
    public void aSavedEntityIsReadBackByTheAppsSql() {
        MessageTable row = new MessageTable();
        row.setData("2016-12-25 09:30:00");
        row.setUuid("/pics/a.jpg");
        assertTrue(row.save());
        MessageTable read = new MessageTable();
        read.setIsread(1);
        // updateAll returns the number of rows it matched, so 1 shows the uuid filter hit exactly
        // the row saved above.
        assertEquals(1, read.updateAll("uuid=?", "/pics/a.jpg"));

        // Rows are ordered by isread; only the first row is read back, and its columns are looked
        // up by their lower-case field names.
        Cursor cursor = Connector.getDatabase().rawQuery("select * from MessageTable order by isread", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("/pics/a.jpg", cursor.getString(cursor.getColumnIndex("uuid")));
        assertEquals("2016-12-25 09:30:00", cursor.getString(cursor.getColumnIndex("data")));
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("isread")));
        cursor.close();
        // The row still exists, so saveIfNotExist adds no second copy and returns false. The
        // delete then removes that single row, leaving the table without it.
        assertFalse(row.saveIfNotExist("uuid=?", "/pics/a.jpg"));
        assertEquals(1, DataSupport.deleteAll(MessageTable.class, "uuid=?", "/pics/a.jpg"));
    }
}
