package com.drademex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import com.drademex.activity.action.HeadsetActivity;
import com.drademex.data.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

public class MeTest extends AppTest {

    /** The avatar the backend serves for phone, or null while it has none. */
    private static byte[] avatar(String phone) throws Exception {
        HttpURLConnection conn = (HttpURLConnection)
                new URL("http://server.example:88/upload/usericon/" + phone + ".jpg").openConnection();
        if (conn.getResponseCode() != 200) {
            return null;
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void aNewAvatarIsSavedUploadedAndServedAgain() throws Exception {
        final String phone = newPhone();
        loginAs(phone, "secret1");
        Intent intent = new Intent();
        intent.setClass(RmApplication.getInstance(), HeadsetActivity.class);
        intent.putExtra("photoNum", phone);
        HeadsetActivity screen = Robolectric.buildActivity(HeadsetActivity.class, intent).setup().get();

        screen.findViewById(R.id.take_photo_button).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return avatar(phone) != null;
            }
        });
        assertArrayEquals(Files.readAllBytes(new File(AppConfig.BASE_URL + "/drademex/update.png").toPath()), avatar(phone));
    }
}
