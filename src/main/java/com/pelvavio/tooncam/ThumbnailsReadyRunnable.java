package com.pelvavio.tooncam;

import java.util.List;

/**
 * Thumbnail completion callback
 */
class ThumbnailsReadyRunnable implements Runnable {
    final ThumbnailLoader loader;
    final List thumbnails;

    ThumbnailsReadyRunnable(ThumbnailLoader loader, List thumbnails) {
        this.loader = loader;
        this.thumbnails = thumbnails;
    }

    public void run() {
        loader.activity.presetThumbnails = thumbnails;
        loader.activity.loadPresetViews();
    }
}
