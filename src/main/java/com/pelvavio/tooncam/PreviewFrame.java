/*
 * Message from CameraPreview to CaptureDriver through frameQueue: a type, a time in milliseconds
 * and the raw preview bytes, which are null for quit.
 */
package com.pelvavio.tooncam;

class PreviewFrame {
    static final int TYPE_FRAME = 1;
    static final int TYPE_QUIT = 9;

    final CameraPreview preview;
    int type;
    long timestamp;
    byte[] data;

    PreviewFrame(CameraPreview preview) {
        this.preview = preview;
    }

}
