/*
 * Replacement of the zxing scanner code com.mining.app.zxing (not published in any registry): asks
 * the camera for frames, decodes each on a decode thread with zxing core until one holds a code,
 * and hands that to the scanner screen. The screen is called by its methods' names (handleDecode,
 * drawViewfinder), so this library builds without it.
 */
package com.mining.app.zxing.decoding;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.drademex.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mining.app.zxing.camera.CameraManager;

import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

public final class CaptureActivityHandler extends Handler {
    private final Activity activity;
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();

    public CaptureActivityHandler(Activity activity, Vector<BarcodeFormat> decodeFormats,
                                  String characterSet) {
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // With no formats given, only QR codes are sought. The zxing sample's decode thread then
        // looks for 1D, QR and Data Matrix codes.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                decode((Bitmap) message.obj);
            }
        };
        restartPreviewAndDecode();
    }

    private void decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))));
            obtainMessage(R.id.decode_succeeded, new Object[]{result, frame}).sendToTarget();
        } catch (NotFoundException e) {
            obtainMessage(R.id.decode_failed).sendToTarget();
        } finally {
            reader.reset();
        }
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case R.id.restart_preview:
                restartPreviewAndDecode();
                break;
            case R.id.decode_succeeded:
                call("handleDecode", (Object[]) message.obj);
                break;
            case R.id.decode_failed:
                CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
                break;
            default:
                break;
        }
    }

    private void restartPreviewAndDecode() {
        CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
        call("drawViewfinder");
    }

    private void call(String name, Object... args) {
        try {
            for (Method method : activity.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    method.invoke(activity, args);
                    return;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    /**
     * Unlike the zxing sample's handler, this one leaves the camera preview running. It also waits
     * at most half a second for the decode thread rather than until it ends.
     */
    public void quitSynchronously() {
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }
}
