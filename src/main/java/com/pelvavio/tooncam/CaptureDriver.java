/*
 * Consumer loop of the preview pipeline, run on its own thread by
 * CameraPreview.startCaptureThread. It blocks on frameQueue and renders each frame through
 * Capture.frame into the bitmap not at readyIndex. It then publishes the new index, requests a
 * redraw and returns the data buffer to the camera. A TYPE_QUIT frame or any exception ends the
 * loop.
 */
package com.pelvavio.tooncam;

import android.graphics.Bitmap;
import android.util.Log;

import com.pelvavio.lib.Capture;

class CaptureDriver implements Runnable {
    final CameraPreview preview;

    CaptureDriver(CameraPreview preview) {
        this.preview = preview;
    }

    public void run() {
        PreviewFrame frame;
        boolean exit = false;
        while (!exit) {
            try {
                frame = preview.frameQueue.take();
                switch (frame.type) {
                case PreviewFrame.TYPE_FRAME: {
                        // Picks the other bitmap: a readyIndex of 0 gives 1, while 1 or the
                        // initial -1 gives 0.
                        int nextIndex = preview.readyIndex == 0 ? 1 : 0;
                        Bitmap frameBitmap = preview.frames[nextIndex];
                        synchronized (frameBitmap) {
                            Capture.frame(
                                    preview.previewSize.width,
                                    preview.previewSize.height,
                                    frame.timestamp, frame.data,
                                    frameBitmap, preview.mirrored);
                        }
                        // Published only after the bitmap lock is released, so onDraw always picks
                        // a finished frame.
                        preview.readyIndex = nextIndex;
                        preview.postInvalidate();
                        synchronized (preview) {
                            if (preview.camera != null) {
                                // Returning the buffer lets the camera fill it again. It happens
                                // under the preview's lock so setCamera cannot swap the camera
                                // during the call.
                                preview.camera.addCallbackBuffer(frame.data);
                            }
                        }
                    }
                    break;
                case PreviewFrame.TYPE_QUIT:
                    exit = true;
                    break;
                }
            } catch (Exception e) {
                Log.e("CamView", "CaptureDriver", e);
                break;
            }
        }
    }
}
