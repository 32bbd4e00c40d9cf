/*
 * Shows the live camera preview as processed, double-buffered bitmaps. surfaceCreated gives the
 * camera two callback buffers, starts the capture thread and then starts the preview.
 * onPreviewFrame queues each filled buffer, and CaptureDriver renders it into the bitmap that is
 * not being shown, publishes that bitmap's index in readyIndex and returns the buffer to the
 * camera. onDraw scales the ready bitmap to the view's full height and can draw focus guide
 * corners on top. surfaceDestroyed stops the thread with a quit frame, then stops the preview.
 */
package com.pelvavio.tooncam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * A basic Camera preview class
 */
class CameraPreview extends SurfaceView implements
        Camera.PreviewCallback, SurfaceHolder.Callback {
    SurfaceHolder holder;
    SurfaceHolder surfaceHolder;
    /**
     * Index in frames of the bitmap the capture thread finished last. It stays -1 until the first
     * frame, which keeps onDraw from drawing. It is volatile so the UI thread sees the capture
     * thread's writes.
     */
    volatile int readyIndex = -1;
    /**
     * Two bitmaps: the capture thread writes the one not at readyIndex while onDraw reads the
     * other, and each is locked while in use.
     */
    Bitmap[] frames;
    boolean previewing;
    /**
     * Replaced only under this object's lock in setCamera, the same lock CaptureDriver holds when
     * it returns buffers, so returning a buffer and swapping the camera never overlap.
     */
    volatile Camera camera;
    Camera.Size previewSize;
    int bufferSize;
    boolean gridVisible;
    /**
     * onDraw turns this into the guide's half-width by multiplying by 30 and dividing by
     * DENSITY_DEFAULT.
     */
    int guideSize;
    Rect destRect, srcRect;
    Paint paint;
    /**
     * The two arrays the camera fills with preview data. isPreviewBuffer compares them by identity
     * so picture callbacks can tell when they were handed a preview buffer.
     */
    List<byte[]> previewBuffers;
    Thread thread;
    boolean mirrored;
    /**
     * Fair queue of capacity 2 from the camera callback to the capture thread. offer never blocks
     * the callback; when the queue is full, the frame is not queued.
     */
    BlockingQueue<PreviewFrame> frameQueue = new ArrayBlockingQueue<PreviewFrame>(2, true);
    Rect tmpRect = new Rect();

    public CameraPreview(Context context, Camera camera,
            Camera.Size previewSize, int bufferSize, SurfaceHolder surfaceHolder,
            int guideSize) {
        super(context);
        // SurfaceView skips onDraw by default, so without this, invalidate would never draw frames
        // or the guide.
        setWillNotDraw(false);
        // The camera draws its raw preview into this passed-in holder; this view's own holder is
        // used only for surface callbacks.
        this.surfaceHolder = surfaceHolder;
        this.camera = camera;
        this.previewSize = previewSize;
        this.bufferSize = bufferSize;
        this.guideSize = guideSize;
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        holder = getHolder();
        holder.addCallback(this);
        // deprecated setting
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // allocate frames
        frames = new Bitmap[2];
        // The bitmaps match the preview size so Capture.frame fills a whole frame with no scaling;
        // scaling happens only in onDraw.
        frames[0] = Bitmap.createBitmap(previewSize.width, previewSize.height,
            Bitmap.Config.ARGB_8888);
        frames[1] = Bitmap.createBitmap(previewSize.width, previewSize.height,
            Bitmap.Config.ARGB_8888);

        // prepare paint objects
        destRect = new Rect();
        srcRect = new Rect();
        paint = new Paint();
        paint.setColor(0xffe0e3cc);
        paint.setStrokeWidth(5.0f);
    }

    void setGuideColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Wraps the data with the current time in milliseconds. TYPE_QUIT with null data tells the
     * capture thread to exit.
     */
    void enqueueFrame(int type, byte[] data) {
        PreviewFrame frame = new PreviewFrame(this);
        frame.type = type;
        frame.data = data;
        frame.timestamp = System.currentTimeMillis();
        try {
            frameQueue.offer(frame);
        } catch (Exception e) {
            Log.e("CamView", "offer", e);
        }
    }

    void setCamera(Camera camera) {
        synchronized (this) {
            this.camera = camera;
        }
    }

    void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    boolean isGridVisible() {
        return gridVisible;
    }

    /**
     * True only when buffer is the very same array object as one of the two preview buffers, not
     * merely one with equal content.
     */
    boolean isPreviewBuffer(byte[] buffer) {
        if (buffer != null) {
            for (int i = 0; i < 2; ++i) {
                if (buffer == previewBuffers.get(i)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears stale frames first so the new thread does not process buffers left from an earlier
     * session.
     */
    void startCaptureThread() {
        frameQueue.clear();
        thread = new Thread(new CaptureDriver(this));
        thread.start();
    }

    void setGridVisible(boolean gridVisible) {
        this.gridVisible = gridVisible;
        invalidate();
    }

    /**
     * Clearing the queue first puts the quit frame next in line. It is sent only while the thread
     * is alive, and this method returns without waiting for the thread to end.
     */
    void stopCaptureThread() {
        frameQueue.clear();
        if (thread != null && thread.isAlive()) {
            enqueueFrame(PreviewFrame.TYPE_QUIT, null);
        }
    }

    public boolean isPreviewing() {
        return previewing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing until a camera is set and the capture thread has published at least one
        // frame.
        if (camera != null && frames != null && readyIndex >= 0) {
            // readyIndex is read once so a switch by the capture thread mid-draw cannot change
            // which bitmap is used, and the bitmap lock stops it being rewritten while it is
            // drawn.
            int index = readyIndex;
            Bitmap frame = frames[index];
            synchronized (frame) {
                int w = frame.getWidth();
                int h = frame.getHeight();
                if (w > 0 || h > 0) {
                    srcRect.top = 0;
                    srcRect.left = 0;
                    srcRect.right = w;
                    srcRect.bottom = h;
                    destRect.top = 0;
                    destRect.bottom = getHeight();
                    // Scales to the view's height and centres horizontally. A 640x480 frame on a
                    // 1280x720 view gives scaledWidth 640*720/480 = 960 and left (1280-960)/2 =
                    // 160, so it spans 160 to 1120. A frame wider than the view gets a negative
                    // left and is cropped on both sides.
                    int scaledWidth = w * getHeight() / h;
                    destRect.left = (getWidth() - scaledWidth) / 2;
                    destRect.right = destRect.left + scaledWidth;
                    canvas.drawBitmap(frame, srcRect, destRect, null);
                }
            }
            if (gridVisible) {
                // For example, a guideSize of 160 gives 160*30/160 = 30 pixels from the centre to
                // each guide corner.
                int len = guideSize * 30 / DisplayMetrics.DENSITY_DEFAULT;
                float cx = getWidth() / 2;
                float cy = getHeight() / 2;
                // Eight segments, two per corner of a square 2*len wide around the centre. Each
                // runs len/2 inward along one edge, forming bracket marks.
                canvas.drawLines(new float[] {
                        // top left
                        cx - len, cy - len, cx - len / 2f, cy - len,
                        cx - len, cy - len, cx - len, cy - len / 2f,
                        // top right
                        cx + len, cy - len, cx + len / 2f, cy - len,
                        cx + len, cy - len, cx + len, cy - len / 2f,
                        // bottom left
                        cx - len, cy + len, cx - len / 2f, cy + len,
                        cx - len, cy + len, cx - len, cy + len / 2f,
                        // bottom right
                        cx + len, cy + len, cx + len / 2f, cy + len,
                        cx + len, cy + len, cx + len, cy + len / 2f
                        }, paint);
            }
        }
    }

    /**
     * Preview frame callback
     */
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are ignored once the camera has been cleared.
        if (data != null && this.camera != null) {
            enqueueFrame(PreviewFrame.TYPE_FRAME, data);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }

    /**
     * The Surface has been created, now tell the camera where to draw the
     * preview.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            try {
                // Buffers are registered and the capture thread is started before startPreview, so
                // the first frame has a buffer to fill and a consumer waiting.
                camera.setPreviewDisplay(surfaceHolder);
                camera.setPreviewCallbackWithBuffer(this);

                previewBuffers = new ArrayList<byte[]>(2);
                for (int i = 0; i < 2; ++i) {
                    // bufferSize comes from the caller and must be large enough for one preview
                    // frame in the camera's format.
                    byte[] buffer = new byte[bufferSize];
                    previewBuffers.add(buffer);
                }
                for (int i = 0; i < 2; ++i) {
                    camera.addCallbackBuffer(previewBuffers.get(i));
                }

                startCaptureThread();

                camera.startPreview();
                previewing = true;
            } catch (Exception e) {
                Log.e("CamView", "Start preview", e);
                stopCaptureThread();
                CamActivity activity = (CamActivity) getContext();
                activity.errorCode = -10;
                activity.showDialog("error");
            }
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // The capture thread is stopped before the preview, and the buffers are dropped;
        // surfaceCreated allocates new ones.
        previewing = false;
        stopCaptureThread();
        if (camera != null) {
            camera.stopPreview();
        }

        if (previewBuffers != null) {
            previewBuffers.clear();
            previewBuffers = null;
        }
    }
}
