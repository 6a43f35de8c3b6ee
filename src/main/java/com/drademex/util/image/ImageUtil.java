/*
 * Saves received TIMImage originals into a cache directory, records each saved file in the
 * MessageTable store, and broadcasts intents so other components can react. It also loads a user's
 * icon from a URL into an ImageView, with a fallback drawable. saveTIMImageList keeps only
 * Original-type images whose computed path stays inside the cache directory. It fetches their
 * bytes asynchronously and passes them to saveImage, which writes the file and then saves the
 * record.
 */
package com.drademex.util.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.selradex.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.drademex.entity.MessageTable;
import com.drademex.util.MyLog;
import com.drademex.util.SimpleDateUtil;
import com.tencent.TIMImage;
import com.tencent.TIMImageType;
import com.tencent.TIMValueCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageUtil {
	Context context;

	public ImageUtil(Context context) {
		super();
		this.context = context;
	}

	public void saveTIMImageList(ArrayList<TIMImage> imgs) {
		if (imgs == null || imgs.size() <= 0) {
			return;
		}
		for (TIMImage img : imgs) {
			if (img.getType() == TIMImageType.Original) {
				MyLog.i("login", "===收到图片了，准备保存====");
				String uuid = img.getUuid();
				final String pathF = Constant.ORG_IMG_CACHE_DIR + uuid + ".jpg";
				// A uuid containing separators or parent-directory segments would resolve outside
				// the cache directory, so such an image is skipped.
				if (!isInCacheDir(pathF)) {
					continue;
				}
				// The callback runs later. onSuccess sends the unread broadcast even when
				// saveImage failed. If the save succeeded, saveImage has already sent a second,
				// different broadcast.
				img.getImage(new TIMValueCallBack<byte[]>() {
					@Override
					public void onSuccess(byte[] data) {
						saveImage(pathF, data);
						context.sendBroadcast(new Intent(
								"com.drademex.message.unread"));
					}

					@Override
					public void onError(int code, String message) {
						System.out.println("cc-> 获取图片失败..");
					}
				});
			}
		}
	}

	private static boolean isInCacheDir(String path) {
		try {
			// The file name only serves to get a parent directory. Both paths are built by the
			// same concatenation, so comparing canonical parents works whether or not the constant
			// ends with a separator.
			File base = new File(Constant.ORG_IMG_CACHE_DIR + "img.jpg")
					.getCanonicalFile().getParentFile();
			File target = new File(path).getCanonicalFile().getParentFile();
			return base != null && base.equals(target);
		} catch (IOException e) {
			// If the paths cannot be resolved, the image is treated as outside the cache and
			// skipped.
			return false;
		}
	}

	/**
	 * 存储图片文件
	 */
	private void saveImage(String path, byte[] data) {
		try {
			File file = new File(path);
			if (!file.getParentFile().exists()) {
				// The result of mkdirs is not checked. If it fails, the write throws and is caught
				// below.
				file.getParentFile().mkdirs();
			}
			// An existing file with the same uuid is overwritten. try-with-resources closes the
			// stream even when the write fails.
			try (FileOutputStream outputStream = new FileOutputStream(file)) {
				outputStream.write(data);
				outputStream.flush();
			}

			// This is reached only after a successful write. The record stores the file path in
			// its uuid field and sets isread and ischeck to 0.
			MessageTable messageTab = new MessageTable();
			messageTab.setData(SimpleDateUtil.formatMessage(System
					.currentTimeMillis()));
			messageTab.setUuid(path);
			messageTab.setIsread(0);
			messageTab.setIscheck(0);
			boolean isSave = messageTab.save();
			MyLog.i("AVProgress", "======数据库保存成功===" + isSave);

			// The broadcast is sent only when save reports true.
			if (isSave) {
				context.sendBroadcast(new Intent("com.jc.msg"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("cc-> 存储消息文件出错:" + e.toString());
		}
	}

	public static void showImage(String loginName, final ImageView iv,
			final int defaultImage) {
		// The default is set first so the view never keeps an earlier image, including when no
		// load is started.
		iv.setImageResource(defaultImage);
		// Only names exactly 11 characters long trigger a network load. Otherwise the default
		// stays.
		if (loginName.length() == 11) {
			// Images are cached in memory and on disk and decoded as RGB_565, and the default is
			// also shown while loading and on failure.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(defaultImage)
					.showImageOnFail(defaultImage).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			String url_pic = "http://server.example:88/upload/usericon/"
					+ loginName + ".jpg";
			ImageLoader.getInstance().displayImage(url_pic, iv, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							iv.setImageResource(defaultImage);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		}
	}
}
