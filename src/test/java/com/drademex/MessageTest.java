/*
 * Robolectric tests for picture and video messages between the user and a robot peer. Outgoing
 * photos go through PhotoSelectorActivity, which reads device pictures from the Pictures provider,
 * and shareAsMainActivityDoes() passes its result to IMService. Incoming pictures arrive through
 * TIMManager or receive(), are saved under Constant.ORG_IMG_CACHE_DIR and stored as MessageTable
 * rows, and are then listed, opened and deleted through the list screens. rowFor() and isread()
 * check those rows with raw SQL, and sentTo() reads what each conversation sent. Pictures.paths is
 * static and shared, so selector() clears it before each use, and @Before empties MessageTable so
 * each test's row counts start at zero.
 */
package com.drademex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drademex.activity.action.MediaRecorderActivity;
import com.drademex.activity.action.MessageDeletActivity;
import com.drademex.activity.action.message.ImageListActivity;
import com.drademex.activity.action.message.ImagePagerActivity;
import com.drademex.entity.MessageTable;
import com.drademex.service.IMService;
import com.drademex.util.image.ImageUtil;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.selradex.Constant;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMFileElem;
import com.tencent.TIMImageElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.yixia.camera.MediaRecorderNative;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Photos to the robot (J23), pictures from it (J24), video messages (J25). */
public class MessageTest extends AppTest {

    @Before
    public void noPicturesYet() {
        // Without this, rows saved by an earlier test would show up in the list counts and the
        // empty-list toast.
        DataSupport.deleteAll(MessageTable.class);
    }

    @Test
    public void photosTickedInTheSelectorAreSentToTheRobot() throws Exception {
        robotSession("robot-photos");
        File first = file("first.jpg", "first"), second = file("second.jpg", "second");
        PhotoSelectorActivity selector = selector(first, second);
        GridView grid = selector.findViewById(R.id.gv_photos_ar);
        assertEquals(2, grid.getAdapter().getCount());
        // Ticking 0, then 1, then 0 again unticks the first photo, so only the second is returned
        // and sent.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 0, 0);
        selector.findViewById(R.id.tv_right_lh).performClick();

        // The selector's result code and intent are fed to the same handling MainActivity uses, so
        // the test sees what the app would send.
        shareAsMainActivityDoes(shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        waitFor(() -> "分享图片成功".equals(toast()));
        List<TIMElem> sent = sentTo("robot-photos");
        assertEquals(1, sent.size());
        assertEquals(second.getPath(), ((TIMImageElem) sent.get(0)).getPath());
    }

    @Test
    public void anEmptySelectionSendsNothing() throws Exception {
        robotSession("robot-no-photos");
        // Nothing is ticked here, so confirming must finish the selector with RESULT_CANCELED, and
        // the share guard then sends nothing.
        PhotoSelectorActivity selector = selector(file("only.jpg", "only"));
        selector.findViewById(R.id.tv_right_lh).performClick();
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(selector).getResultCode());

        shareAsMainActivityDoes(shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        assertTrue(sentTo("robot-no-photos").isEmpty());
    }

    @Test
    public void aPictureFromTheRobotIsSavedListedAndShownFullSize() throws Exception {
        robotSession("robot-pics");
        ImageListActivity list = Robolectric.buildActivity(ImageListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageListActivity.class)).setup().get();
        // An empty list shows a toast and the empty-state view before any picture arrives.
        waitFor(() -> "没有消息哦".equals(toast()));
        assertEquals(View.VISIBLE, list.findViewById(R.id.message_list_null).getVisibility());

        TIMMessage msg = new TIMMessage();
        msg.addElement(picture(file("robot1.jpg", "robot picture")));
        TIMManager.getInstance().deliver("robot-pics", msg);
        ListView rows = list.findViewById(android.R.id.list);
        waitFor(() -> rows.getCount() == 1);
        // The delivered picture is saved in the cache folder under its own file name, here
        // "robot1.jpg", and its bytes are copied unchanged.
        File saved = new File(Constant.ORG_IMG_CACHE_DIR + "robot1.jpg");
        assertEquals("robot picture", new String(Files.readAllBytes(saved.toPath())));
        assertEquals(View.GONE, list.findViewById(R.id.message_list_null).getVisibility());

        Thread.sleep(800);
        rows.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        ArrayList<MessageTable> images = (ArrayList<MessageTable>) open.getSerializableExtra("images");
        // The row stores the saved file's path as its uuid, and opening the picture must mark it
        // read (isread 1).
        assertEquals(saved.getPath(), images.get(0).getUuid());
        assertEquals(1, isread(images.get(0)));

        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, open).setup().get();
        ViewPager pages = pager.findViewById(R.id.pager);
        // The pager gets as many pages as the list has rows and opens on the tapped row, position
        // 0.
        assertEquals(rows.getCount(), pages.getAdapter().getCount());
        assertEquals(0, pages.getCurrentItem());
        assertNotNull(pages.findViewById(R.id.image_detail));
    }

    @Test
    public void picturesAreDeletedOneFromTheListOrSeveralAtOnceWithTheirFiles() throws Exception {
        // Each saved file holds its own name as content, as receive() writes it.
        List<File> saved = Arrays.asList(receive("del-a.jpg"), receive("del-b.jpg"), receive("del-c.jpg"));
        ImageListActivity list = Robolectric.buildActivity(ImageListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageListActivity.class)).setup().get();
        ListView rows = list.findViewById(android.R.id.list);
        waitFor(() -> rows.getCount() == 3);
        popupOn(rows).getContentView().findViewById(R.id.btn_message_delete_one).performClick();
        waitFor(() -> rows.getCount() == 2);
        int kept = 0;
        for (File f : saved) {
            // After deleting one row, each file must exist exactly when its row does, so the
            // deleted row took its file with it.
            assertEquals(f.exists(), rowFor(f) == 1);
            kept += f.exists() ? 1 : 0;
        }
        assertEquals(2, kept);

        popupOn(rows).getContentView().findViewById(R.id.btn_message_delete_more).performClick();
        MessageDeletActivity delete = Robolectric.buildActivity(MessageDeletActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ListView ticks = delete.findViewById(R.id.listview_message_del);
        waitFor(() -> ticks.getCount() == 2);
        // Ticking "all" and then confirming the dialog must remove the remaining two rows and
        // files.
        delete.findViewById(R.id.iv_message_del_all).performClick();
        delete.findViewById(R.id.message_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_yes).performClick();
        waitFor(() -> ticks.getCount() == 0 && "删除数据成功".equals(toast()));
        for (File f : saved) {
            assertFalse(f.exists());
            assertEquals(0, rowFor(f));
        }
    }

    @Test
    public void aPictureWhoseNameLeadsOutOfTheCacheFolderIsNotSaved() throws Exception {
        // A link named escape.jpg inside the cache folder points at a file outside it. Receiving a
        // picture of that name must leave the outside file's content "kept" unchanged and add no
        // row.
        File outside = file("outside.jpg", "kept");
        new File(Constant.ORG_IMG_CACHE_DIR).mkdirs();
        File link = new File(Constant.ORG_IMG_CACHE_DIR + "escape.jpg");
        link.delete();
        Files.createSymbolicLink(link.toPath(), outside.toPath());
        receive("escape.jpg");
        assertEquals("kept", new String(Files.readAllBytes(outside.toPath())));
        assertEquals(0, rowFor(link));
    }

    @Test
    public void aRecordedVideoIsSentToTheRobot() throws Exception {
        robotSession("robot-video");
        // The fake recorder is loaded with this file before the screen opens, so stopping the
        // recording yields it.
        MediaRecorderNative.deliverRecording(file("clip.mp4", "recorded video").getPath());
        MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MediaRecorderActivity.class)).setup().get();
        View record = recorder.findViewById(R.id.bottom_layout);
        record.performClick();
        // After three idle seconds the progress bar must read at least 3000; the second click then
        // stops the recording and sends it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(((ProgressBar) recorder.findViewById(R.id.secondbar)).getProgress() >= 3000);
        record.performClick();

        waitFor(() -> sentTo("robot-video").size() == 1);
        // The sent file element must carry the recorded bytes, and the recorder must finish
        // afterwards.
        assertEquals("recorded video", new String(((TIMFileElem) sentTo("robot-video").get(0)).getData()));
        assertTrue(recorder.isFinishing());
    }

    /** The device's pictures as MediaStore gives them. */
    public static class Pictures extends ContentProvider {
        /**
         * Static, so it outlives a single provider instance; selector() refills it for each test.
         */
        static final List<String> paths = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row holds one value, so the projection must name exactly one column, or
            // MatrixCursor.addRow throws IllegalArgumentException. The uri, selection, arguments
            // and order are ignored, so every query returns all paths in insertion order.
            MatrixCursor c = new MatrixCursor(projection);
            for (String p : paths) {
                c.addRow(new Object[]{p});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static PhotoSelectorActivity selector(File... pictures) {
        Pictures.paths.clear();
        for (File p : pictures) {
            Pictures.paths.add(p.getPath());
        }
        // Registering under the "media" authority routes the selector's MediaStore queries to
        // Pictures.
        Robolectric.setupContentProvider(Pictures.class, "media");
        return Robolectric.buildActivity(PhotoSelectorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoSelectorActivity.class)).setup().get();
    }

    /** MainActivity.onActivityResult for request code 0. */
    @SuppressWarnings("unchecked")
    private static void shareAsMainActivityDoes(int resultCode, Intent data) {
        // A cancelled result, a missing intent or extras, or a null or empty photo list each sends
        // nothing. Otherwise one message is sent per photo, in list order.
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
            if (photos != null && !photos.isEmpty()) {
                for (PhotoModel photo : photos) {
                    IMService.getInstance().sendMessage(4, photo.getOriginalPath());
                }
            }
        }
    }

    private static PopupWindow popupOn(ListView rows) {
        // Idling first lets the list lay out its rows, since getChildAt(0) is null before layout.
        // The long-click listener is then called directly for row 0.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A file on the robot's side. */
    private static File file(String name, String content) throws Exception {
        // Files live under the app cache's robot folder, so they stay outside
        // Constant.ORG_IMG_CACHE_DIR, where received pictures are saved.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "robot/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }

    private static TIMImageElem picture(File f) {
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(f.getPath());
        return elem;
    }

    /** The robot's picture named name, as IMService hands it to ImageUtil; returns where it is kept. */
    private static File receive(String name) throws Exception {
        new ImageUtil(RuntimeEnvironment.getApplication())
                .saveTIMImageList(picture(file(name, name)).getImageList());
        // Returns where the picture should be saved without checking it exists; callers assert
        // that themselves.
        return new File(Constant.ORG_IMG_CACHE_DIR + name);
    }

    private static int rowFor(File saved) {
        return count("select count(*) from MessageTable where uuid=?", saved.getPath());
    }

    private static int isread(MessageTable row) {
        return count("select isread from MessageTable where data=? and uuid=?", row.getData(), row.getUuid());
    }

    private static int count(String sql, String... args) {
        // Reads the first column of the first row without checking the cursor is non-empty. This
        // holds for count(*), which always returns one row; for isread it needs a matching row to
        // exist.
        Cursor c = Connector.getDatabase().rawQuery(sql, args);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private static List<TIMElem> sentTo(String peer) {
        // Idling first runs any sends still queued on the main looper, so the elements are read
        // after them.
        shadowOf(getMainLooper()).idle();
        List<TIMElem> elems = new ArrayList<TIMElem>();
        // Flattens every element of every message sent to peer, in order; a peer with no sent
        // messages gives an empty list.
        for (TIMMessage msg : TIMManager.getInstance()
                .getConversation(TIMConversationType.C2C, peer).getSentMessages()) {
            for (int i = 0; i < msg.getElementCount(); i++) {
                elems.add(msg.getElement(i));
            }
        }
        return elems;
    }

}
