/*
 * Uploads a local file as the raw body of an HTTP POST and reports the JSON reply to an optional
 * listener. pistFileImage checks that a fixed image path exists, then posts it on a new thread
 * with the user name appended to the query. postFile blocks until the reply arrives. Only a 200
 * reply that has an entity reaches commonJsonParse, which calls success when statusCode is 0 and
 * faild otherwise. Network, HTTP and parsing exceptions are all swallowed, so in those cases the
 * listener gets no callback at all.
 */
package com.drademex.util;

import android.text.TextUtils;

import com.drademex.data.AppConfig;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateFile {

    SendListener listener;

    /**
     * If the file is missing, nothing is sent and nothing is reported.
     */
    public static void pistFileImage(final String userName) {

        String path = AppConfig.BASE_URL + "/drademex/update.png";
        final File photofile = new File(path);
        if (photofile.exists()) {
            // postFile performs blocking network I/O, so it runs off the calling thread.
            new Thread() {
                public void run() {
                    String url = "http://server.example:88/tlsuser.php?action=newSetUserIcon&username="
                            + userName;
                    // A null listener means commonJsonParse returns without parsing.
                    postFile(photofile, url, null);

                }
            }.start();


        }
    }


    public static void postFile(File file, String url, SendListener listener) {
        try {
            final HttpClient httpclient = new DefaultHttpClient();
            final HttpPost httppost = new HttpPost(url);

            FileEntity fileEntity = new FileEntity(file, "binary/octet-stream");

            httppost.setEntity(fileEntity);

            HttpResponse response = httpclient.execute(httppost);

            HttpEntity resEntity = response.getEntity();

            System.out.println(response.getStatusLine());

            // A non-200 status or a missing entity produces no callback.
            if (resEntity != null
                    && response.getStatusLine().getStatusCode() == 200) {

                String body = EntityUtils.toString(response.getEntity(), "utf-8");
                System.out.println("body is===== " + body);

                commonJsonParse(body, listener);

            }
            // This releases the entity whether or not its body was read.
            if (resEntity != null) {
                resEntity.consumeContent();
            }

        } catch (Exception e) {
        }
    }


    private static void commonJsonParse(String response, SendListener listener) {
        // pistFileImage uploads without a listener
        if (listener == null) {
            return;
        }
        // An empty body counts as a failure and calls faild.
        if (response.length() > 0) {
            JSONTokener jsonParser;
            try {
                jsonParser = new JSONTokener(removeBOM(response));

                // A reply whose top level is not an object throws ClassCastException. That is not
                // a JSONException, so it falls through to postFile's catch.
                JSONObject json = (JSONObject) jsonParser.nextValue();

                // If statusCode is missing, a JSONException is thrown and swallowed here, and no
                // callback is made.
                int ret = json.getInt("statusCode");

                if (ret == 0) {

                    System.out.println("=======方法文件上传成功");
                    listener.success();

                } else {
                    System.out.println("=======方法文件上传失败");
                    listener.faild();

                }
            } catch (JSONException e) {
            }
        } else {
            System.out.println("=======方法文件上传失败");
            listener.faild();

        }
    }

    public interface SendListener {
        void success();

        void faild();
    }


    /**
     * Strips a leading byte order mark.
     */
    public static final String removeBOM(String data) {
        // Null and empty input are returned unchanged.
        if (TextUtils.isEmpty(data)) {
            return data;
        }

        if (data.startsWith("\uFEFF")) {
            // Removes the single U+FEFF character so JSONTokener sees the opening brace first.
            return data.substring(1);
        } else {
            return data;
        }
    }
}
