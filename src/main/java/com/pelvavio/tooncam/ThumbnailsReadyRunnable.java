/*
 * Runs on the UI thread: it stores the loaded thumbnails in the activity, then calls
 * loadPresetViews, in that order so the views see the new list.
 */
package com.pelvavio.tooncam;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Thumbnail completion callback
 */
class ThumbnailsReadyRunnable implements Runnable {
    final ThumbnailLoader loader;
    final List<Bitmap> thumbnails;

    ThumbnailsReadyRunnable(ThumbnailLoader loader, List<Bitmap> thumbnails) {
        this.loader = loader;
        this.thumbnails = thumbnails;
    }

    public void run() {
        loader.activity.presetThumbnails = thumbnails;
        loader.activity.loadPresetViews();
    }
}
