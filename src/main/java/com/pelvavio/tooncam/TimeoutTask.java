package com.pelvavio.tooncam;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
    final CamActivity activity;

    TimeoutTask(CamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new TimeoutRunnable(this));
        cancel();
    }

}
