/*
 * Shows the current avatar loaded from the server and replaces it with a picture from the gallery
 * or the camera. Both pickers are started with a request code, and onActivityResult uses that code
 * to tell them apart. The chosen bitmap is written as a PNG to the local file, shown, and handed
 * to UpdateFile. The cached copies of the old avatar address are then dropped. url is built once
 * in onCreate and serves both the first load and the cache removal.
 */
package com.drademex.activity.action;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.drademex.R;
import com.drademex.data.AppConfig;
import com.drademex.util.ActivityCollector;
import com.drademex.util.MyToastView;
import com.drademex.util.UpdateFile;
import com.drademex.view.SwipeBackActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The avatar screen, opened from the "me" tab with the user's phone number in "photoNum": a
 * picture picked from the gallery or taken with the camera is saved where UpdateFile uploads the
 * avatar from and sent to the server, which serves it again at upload/usericon/<phone>.jpg.
 */
public class HeadsetActivity extends SwipeBackActivity implements View.OnClickListener {
	private static final int PICK_PHOTO = 1;
	private static final int TAKE_PHOTO = 2;
	/** Gallery pictures are scaled down to about this many pixels across. */
	private static final int SIZE = 300;

	/**
	 * Displays the server avatar at first and the new bitmap after a successful pick.
	 */
	private ImageView touxiang_iv;
	private String photoNum;
	/**
	 * The avatar's address, built from photoNum; it is also the key that the image loader's memory
	 * and disk caches are cleared under.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.touxiangselect);
		photoNum = getIntent().getStringExtra("photoNum");
		url = "http://server.example:88/upload/usericon/" + photoNum + ".jpg";
		touxiang_iv = (ImageView) findViewById(R.id.touxiang_iv);
		// imageLoader comes from the base class; it loads the avatar asynchronously, so the view
		// stays empty until the download ends.
		imageLoader.displayImage(url, touxiang_iv);
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.local_select_button).setOnClickListener(this);
		findViewById(R.id.take_photo_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.local_select_button:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
			break;
		case R.id.take_photo_button:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
			break;
		// Any other registered view, here the back image, closes the screen with the return
		// animation.
		default:
			finish();
			overridePendingTransition(R.anim.return_in, R.anim.return_out);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without an intent end here with no toast.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap photo = null;
		try {
			if (requestCode == TAKE_PHOTO) {
				// The camera intent is started without an output file, so the picture comes back
				// as the small bitmap in the "data" extra.
				photo = data.getParcelableExtra("data");
			} else if (data.getData() != null) {
				// A gallery pick gives a content Uri that is read through decode; a pick with no
				// Uri leaves photo null and ends in the error toast.
				photo = decode(data);
			}
			if (photo != null) {
				File file = new File(AppConfig.BASE_URL + "/drademex/update.png");
				// Creates the missing folders so that opening the stream does not fail.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				// PNG is lossless, so the quality argument of 100 has no effect.
				photo.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			}
		} catch (Exception e) {
			photo = null;
		}
		if (photo == null) {
			MyToastView.getInstance().Toast(this, "无法读取图片");
			return;
		}
		touxiang_iv.setImageBitmap(photo);
		// Runs only after the file has been written, because the upload reads that file.
		UpdateFile.pistFileImage(photoNum);
		// The "me" tab reloads the avatar from its address, so the old picture must not be cached.
		MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
		DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
	}

	/**
	 * Decodes in two passes over two streams: the first reads only the size, the second decodes
	 * with a sample size. A single stream cannot be read twice.
	 */
	private Bitmap decode(Intent data) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(data.getData());
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		// Example: 3000×4000 gives min 3000 / 300 = 10; the decoder may round that down to 8,
		// which gives about 375×500. Pictures under 600 pixels on the short side keep a factor of
		// 1.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / SIZE);
		options.inJustDecodeBounds = false;
		in = getContentResolver().openInputStream(data.getData());
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}
}
