/*
 * Renders one 144-pixel square thumbnail per activity preset between Capture.beginThumbnails and
 * endThumbnails. It then posts ThumbnailsReadyRunnable to the UI thread to hand over the list.
 * Thumbnails keep the order of activity.presets, so index i in both refers to the same preset.
 */
package com.pelvavio.tooncam;

import android.graphics.Bitmap;

import com.pelvavio.lib.Capture;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailLoader implements Runnable {
    final CamActivity activity;

    public ThumbnailLoader(CamActivity activity) {
        this.activity = activity;
    }

    public void run() {
        final List<Bitmap> thumbnails = new ArrayList<>(activity.presets.size());
        final int imgSize = 144;
        Capture.beginThumbnails(imgSize);
        for (int i = 0; i < activity.presets.size(); ++i) {
            Bitmap img = Bitmap.createBitmap(imgSize, imgSize, Bitmap.Config.ARGB_8888);
            Capture.getThumbnail(activity.presets.get(i), img);
            thumbnails.add(img);
        }
        Capture.endThumbnails();
        activity.runOnUiThread(new ThumbnailsReadyRunnable(this, thumbnails));
    }
}
