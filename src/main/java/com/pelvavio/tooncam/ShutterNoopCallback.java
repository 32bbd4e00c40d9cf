/*
 * Camera shutter callback whose onShutter does nothing.
 */
package com.pelvavio.tooncam;

import android.hardware.Camera;

/**
 * Shutter callback
 */
public class ShutterNoopCallback implements Camera.ShutterCallback {

    @SuppressWarnings("unused")
    final CamActivity activity;

    public ShutterNoopCallback(CamActivity activity) {
        this.activity = activity;
    }

    public void onShutter() {
    }

}
