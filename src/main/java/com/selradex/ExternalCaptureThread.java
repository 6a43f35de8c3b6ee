package com.selradex;

import android.content.Context;

import com.drademex.RmApplication;
import com.tencent.av.sdk.AVContext;

import java.util.Arrays;

/** Feeds a picture of its own into the call in place of the camera until canRun is cleared. */
public class ExternalCaptureThread extends Thread {
	private static final int WIDTH = 320;
	private static final int HEIGHT = 240;
	/**
	 * volatile, so a change made on another thread is seen by the loop.
	 */
	public volatile boolean canRun = true;

	public ExternalCaptureThread(Context appCtx) {
	}

	@Override
	public void run() {
		// a plain grey picture in NV21, about 15 times a second
		byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
		// NV21 at 320 by 240 takes 320*240*3/2 = 115,200 bytes; 0x80 in every byte gives flat
		// grey.
		Arrays.fill(frame, (byte) 0x80);
		while (canRun) {
			// The context is looked up on every frame, and the thread ends as soon as it is gone.
			AVContext context = RmApplication.getInstance().getMulQavsdkControl().getAVContext();
			if (context == null) {
				return;
			}
			context.getVideoCtrl().fillExternalCaptureFrame(frame, WIDTH, HEIGHT);
			try {
				// 66 ms gives about 15 frames a second; an interrupt ends the thread.
				sleep(66);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
