/*
 * Static bridge to a native library: the static block loads the native libraries when the class is
 * first used, and every method is a native call. The camera activity drives it through its
 * lifecycle calls, sends filter, frame and full-version settings, and calls save for each captured
 * photo.
 */
package com.pelvavio.lib;

import android.graphics.Bitmap;

import com.pelvavio.tooncam.FilterPreset;

public class Capture {
	static {
		// The shared C++ runtime is loaded first, because loading the Capture library before it
		// can leave that library's runtime symbols unresolved.
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("Capture");
	}

	public static native void onCreate(Object context, Object assetManager, String workDir);

	public static native void onPause();

	public static native void onResume();

	public static native void onDestroy();

	public static native int beginFramePreviews(int width);

	public static native void endFramePreviews();

	public static native void beginThumbnails(int size);

	public static native void endThumbnails();

	public static native void setFrame(int style);

	public static native void setFull(boolean full);

	public static native void setJpeg(byte[] buf, boolean mirror);

	public static native void setParams(FilterPreset pi);

	public static native void getThumbnail(FilterPreset fi,
			Bitmap thumbnailOut);

	public static native void getFramePreview(int f, Bitmap bitmapOut);

	public static native int frame(int x, int y, long t, byte[] out,
			Bitmap bitmapOut, boolean pauseUntilNext);

	public static native int save(String filePath, boolean mirror,
			String previewFilePath, int maxPreviewSize);
}
