/*
 * Plays the device and Android around CamActivity. It registers cameras and storage, overrides
 * camera parameters, starts the activity and creates its preview surface, feeds preview frames,
 * delivers the store's purchase answer and runs the main looper. device and cameraParameter must
 * come before start, since the activity reads them as it starts. waitFor polls while idling the
 * looper, for results that other threads produce.
 */
package com.pelvavio.tooncam;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.pelvavio.billing.PurchaseState;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of a run: what Android and the device do around the app.
 */
class Host {

    /** Registers cameras facing the given ways, and mounted storage with room to spare. */
    static void device(int... facings) {
        // A camera's id is its index in the arguments. With no arguments, no camera is registered.
        for (int id = 0; id < facings.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[id];
            ShadowCamera.addCameraInfo(id, info);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Total, free and available blocks are all 100000, which is enough room for shots. A test
        // can register less afterwards.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000,
                100000);
    }

    /** Gives camera 0 another parameter, as a different device would have it. */
    static void cameraParameter(String key, String value) {
        // Needs camera 0 to be registered already. The camera is released so that the activity can
        // open it later.
        Camera camera = Camera.open(0);
        Camera.Parameters params = camera.getParameters();
        params.set(key, value);
        camera.setParameters(params);
        camera.release();
    }

    /** Starts the launcher activity up to resumed, as Android does, and creates its surface. */
    static ActivityController<CamActivity> start() {
        ActivityController<CamActivity> controller = Robolectric.buildActivity(CamActivity.class)
                .setup();
        // Runs the work the activity queued while starting, before its surface exists.
        idle();
        createSurface(controller.get());
        return controller;
    }

    static void createSurface(CamActivity activity) {
        // Skips the surface when the activity built no preview.
        if (activity.cameraPreview == null)
            return;
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow
                .extract(activity.cameraPreview)).getFakeSurfaceHolder();
        // Calls surfaceCreated on every callback the preview registered, as Android does when the
        // surface appears.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** Delivers preview frames as the camera would and waits until one is drawn. */
    static void deliverFrames(CamActivity activity, int count) {
        for (int i = 0; i < count; i++) {
            // Each buffer is bufferSize bytes, the size the activity chose for its preview frames.
            shadowOf(activity.camera).invokePreviewCallback(new byte[activity.bufferSize]);
        }
        // The wait's result is not checked here, so callers assert on the frame themselves.
        waitFor(() -> activity.cameraPreview.readyIndex >= 0);
    }

    /** The store's answer to a purchase of "pro", delivered through the registered receiver. */
    static void purchasePro() {
        CamApplication app = CamApplication.getInstance();
        // Sends PURCHASED for "pro" through the application's observer, then idles so the UI
        // updates it queued take effect.
        app.getBillingObserver().purchaseResponse(app, PurchaseState.PURCHASED, "pro", "order",
                System.currentTimeMillis(), null);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, or five seconds have passed. */
    static boolean waitFor(BooleanSupplier done) {
        // The condition is tested before each 10 ms sleep, for at most 500 rounds, about five
        // seconds. An interrupt stops early, and the condition is tested once more for the result.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
            idle();
        }
        return done.getAsBoolean();
    }
}
