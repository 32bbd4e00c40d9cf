/*
 * Posted to the UI thread by BillingListener after a purchase state change, to refresh the
 * activity's ad state.
 */
package com.pelvavio.tooncam;

class RefreshRunnable implements Runnable {
    final BillingListener listener;

    RefreshRunnable(BillingListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.activity.updateAdState();
    }
}
