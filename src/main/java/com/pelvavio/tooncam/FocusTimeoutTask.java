/*
 * Timer task that, when fired, posts TimeoutRunnable to the activity's UI thread and then cancels
 * itself.
 */
package com.pelvavio.tooncam;

import java.util.TimerTask;

class FocusTimeoutTask extends TimerTask {
    final CamActivity activity;

    FocusTimeoutTask(CamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new TimeoutRunnable(this));
        cancel();
    }

}
