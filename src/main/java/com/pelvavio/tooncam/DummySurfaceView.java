/*
 * A SurfaceView set up as a push-buffer surface that registers itself for its own holder's events.
 * All three surface callbacks are empty, so it only supplies a surface holder.
 */
package com.pelvavio.tooncam;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Preview surface
 */
class DummySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    SurfaceHolder holder;

    public DummySurfaceView(Context context) {
        super(context);

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        holder = getHolder();
        holder.addCallback(this);
        // deprecated setting
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
