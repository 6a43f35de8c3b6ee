package com.drademex.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码: draws a QR code of the text, with a logo in its middle, and saves it as a JPEG.
 */
public class QRCodeUtil {

	/** Whether the code of content, widthPix by heightPix, was written to filePath. */
	public static boolean createQRImage(String content, int widthPix, int heightPix, Bitmap logoBm,
			String filePath) {
		// An empty text makes no code; nothing is written and false comes back.
		if (content == null || content.isEmpty()) {
			return false;
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// the highest correction level keeps the code readable under the logo
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// The margin is counted in code modules, not pixels: two modules of white border around
		// the code.
		hints.put(EncodeHintType.MARGIN, 2);
		FileOutputStream out = null;
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix,
					heightPix, hints);
			// One ARGB int per pixel, row after row; e.g. 300 by 300 gives 90,000 entries.
			int[] pixels = new int[widthPix * heightPix];
			for (int y = 0; y < heightPix; y++) {
				for (int x = 0; x < widthPix; x++) {
					// Set modules become opaque black, all others opaque white.
					pixels[y * widthPix + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
			if (logoBm != null) {
				addLogo(bitmap, logoBm);
			}
			out = new FileOutputStream(filePath);
			// The result of compress is the method's result; the finally below still closes the
			// stream after this return.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (WriterException e) {
			MyLog.e("QRCodeUtil", "cannot encode: " + e);
		} catch (IOException e) {
			MyLog.e("QRCodeUtil", "cannot write " + filePath + ": " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					MyLog.e("QRCodeUtil", "cannot close " + filePath);
				}
			}
		}
		return false;
	}

	/** Draws the logo in the middle of the code, a fifth of its width. */
	private static void addLogo(Bitmap code, Bitmap logo) {
		int width = code.getWidth();
		int height = code.getHeight();
		// The same factor is used for both axes, so the logo keeps its shape. E.g. a 300-pixel
		// code and a 100-pixel logo give 0.6, so the logo shows 60 pixels wide.
		float scale = width / 5f / logo.getWidth();
		Canvas canvas = new Canvas(code);
		// Scaling about the centre keeps the logo centred, because it is drawn below at the
		// position that centres it unscaled.
		canvas.scale(scale, scale, width / 2f, height / 2f);
		canvas.drawBitmap(logo, (width - logo.getWidth()) / 2f, (height - logo.getHeight()) / 2f, null);
	}
}
