package com.pelvavio.tooncam;

class ReportRunnable implements Runnable {
    final CamActivity activity;
    final int code;
    final String title;
    final String message;

    ReportRunnable(CamActivity activity, int code, String title,
            String message) {
        this.activity = activity;
        this.code = code;
        this.title = title;
        this.message = message;
    }

    public void run() {
        activity.onPhotoSaved(code, title, message);
    }

}
