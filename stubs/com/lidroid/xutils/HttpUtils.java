/*
 * Working replacement of xUtils 2's HttpUtils (not served by the registry): requests run on a
 * thread pool over HttpURLConnection, their callbacks on the main thread; GET answers are cached
 * for the configured expiry, as xUtils does by default.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final Map<String, Object[]> getCache = new HashMap<String, Object[]>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private long cacheExpiry = 60 * 1000;
    /** The pool requests share, as in xUtils; the app makes a new HttpUtils for each request. */
    private static final ExecutorService sharedExecutor = Executors.newFixedThreadPool(3);

    private ExecutorService executor = sharedExecutor;

    public HttpUtils configCurrentHttpCacheExpiry(long expiryMillis) {
        cacheExpiry = expiryMillis;
        return this;
    }

    public HttpUtils configRequestThreadPoolSize(int size) {
        // This pool belongs to this instance alone. xUtils 2 instead resizes the single pool that
        // all HttpUtils instances share.
        executor = Executors.newFixedThreadPool(size);
        return this;
    }

    public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    public <T> void send(final HttpMethod method, String url, RequestParams params,
                         final RequestCallBack<T> callBack) {
        final String fullUrl = params == null ? url : params.appendTo(url);
        final String form = params == null ? null : params.getBody();
        callBack.onStart();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = null;
                    if (method == HttpMethod.GET) {
                        synchronized (getCache) {
                            Object[] hit = getCache.get(fullUrl);
                            if (hit != null && (Long) hit[0] > System.currentTimeMillis()) {
                                body = (String) hit[1];
                            }
                        }
                    }
                    if (body == null) {
                        body = new String(fetch(method, fullUrl, form, callBack), "UTF-8");
                        if (method == HttpMethod.GET) {
                            synchronized (getCache) {
                                getCache.put(fullUrl, new Object[]{System.currentTimeMillis() + cacheExpiry, body});
                            }
                        }
                    }
                    success(callBack, body);
                } catch (HttpException e) {
                    failure(callBack, e);
                } catch (IOException e) {
                    failure(callBack, new HttpException(0, e.toString(), e));
                }
            }
        });
    }

    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        callBack.onStart();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The whole file is held in memory before anything is written to target.
                    // xUtils writes it to the file as it arrives.
                    byte[] data = fetch(HttpMethod.GET, url, null, callBack);
                    File file = new File(target);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    OutputStream out = new FileOutputStream(file);
                    out.write(data);
                    out.close();
                    success(callBack, file);
                } catch (IOException e) {
                    failure(callBack, new HttpException(0, e.toString(), e));
                } catch (HttpException e) {
                    failure(callBack, e);
                }
            }
        });
    }

    private static byte[] fetch(HttpMethod method, String url, String form, final RequestCallBack<?> callBack)
            throws HttpException {
        HttpURLConnection conn = null;
        try {
            // As HttpClient under xUtils, non-ASCII characters go out percent-encoded in UTF-8.
            conn = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setRequestMethod(method.name());
            if (form != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new HttpException(code, conn.getResponseMessage(), null);
            }
            final long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                final long current = out.size();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onLoading(total, current, false);
                    }
                });
            }
            in.close();
            return out.toByteArray();
        } catch (IOException | URISyntaxException e) {
            throw new HttpException(0, e.toString(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void success(final RequestCallBack<T> callBack, final Object result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The status is always 200 here, because only 2xx answers reach this point. xUtils
                // reports the response's own status code.
                callBack.onSuccess(new ResponseInfo<T>((T) result, 200));
            }
        });
    }

    private static void failure(final RequestCallBack<?> callBack, final HttpException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }
}
