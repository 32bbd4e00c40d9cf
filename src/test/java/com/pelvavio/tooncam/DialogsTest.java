/*
 * Checks the camera screen's dialogs and messages: choosing a frame style, buying the pro version,
 * the toast shown without billing, the ad in the free version, restoring purchases only once, the
 * rate prompt, and the camera and storage errors. The main looper is idled before a dialog is
 * fetched and after a button is pressed, so that queued work to show it or to act on the press has
 * already run. BillingService as built for these tests answers unpaid, so only Host.purchasePro
 * turns the app into the pro version.
 */
package com.pelvavio.tooncam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    static final int BACK = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * Returns the latest alert dialog shown once the looper is idle, or null if none has been
     * shown.
     */
    static AlertDialog dialog() {
        Host.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Host.idle();
    }

    /**
     * Counts the log lines under a tag whose message matches exactly. This is how the tests read
     * what billing and ads were asked to do.
     */
    static long logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(message)).count();
    }

    @Test
    public void frameDialogChoosesTheFrameOfSavedPhotos() {
        Host.device(BACK);
        CamActivity activity = Host.start().get();
        activity.frameButton.performClick();
        AlertDialog dialog = dialog();
        LinearLayout styles = (LinearLayout) dialog.findViewById(R.id.frame_styles);
        // The dialog offers four styles, and style 0 starts selected. Picking style 2 clears that
        // selection, and frameStyle is checked after the positive button.
        assertEquals(4, styles.getChildCount());
        assertTrue(styles.getChildAt(0).isSelected());

        styles.getChildAt(2).performClick();
        assertFalse(styles.getChildAt(0).isSelected());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, activity.frameStyle);
    }

    @Test
    public void purchaseStaysUnpaidUntilTheStoreReportsPro() {
        Host.device(BACK);
        Host.cameraParameter("zoom-supported", "true");
        Host.cameraParameter("max-zoom", "30");
        CamActivity activity = Host.start().get();
        assertTrue(Host.waitFor(() -> activity.presetsLayout.getChildCount() == 4));
        activity.proButton.performClick();
        // Confirming the purchase sends exactly one requestPurchase for "pro". The request is
        // answered as cancelled, so the pro button stays and the zoom bar stays hidden.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, logged("BillingService", "requestPurchase pro"));
        assertEquals(View.VISIBLE, activity.proButton.getVisibility());
        assertEquals(View.GONE, activity.zoomBar.getVisibility());

        // Once the store reports "pro", the app hides the pro button and the ad, hides the paid
        // label of preset 2, and shows the zoom bar.
        Host.purchasePro();
        assertEquals(View.GONE, activity.proButton.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.presetsLayout.getChildAt(2)
                .findViewById(R.id.preset_text2).getVisibility());
        assertEquals(View.VISIBLE, activity.zoomBar.getVisibility());
    }

    @Test
    public void proWithoutBillingShowsTheNoBillingMessage() {
        Host.device(BACK);
        CamActivity activity = Host.start().get();
        // Reports billing as unsupported straight to the listener, so the pro button shows a toast
        // instead of the purchase dialog.
        activity.billingListener.onBillingSupported(false, null);
        activity.proButton.performClick();
        assertEquals(activity.getString(R.string.no_billing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freeVersionLoadsAnAd() {
        Host.device(BACK);
        CamActivity activity = Host.start().get();
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        // The ad view logs the request's test devices in the order they were added, so this exact
        // string also fixes the order in which the activity adds them.
        assertTrue(logged("AdView", "loadAd [TEST_EMULATOR, D2F0FC70AC0D441C633B6B9D468A7591, "
                + "72A18351D3C439B43666514FC0D4E1BF, 716928471209A4FD560BAEA50B2B5170, "
                + "7628EBD8461EDBFB9763D6F81CB38B3B]") > 0);
    }

    @Test
    public void purchasesAreRestoredOnce() {
        Host.device(BACK);
        Host.start();
        // The first start restores purchases and records that it did. The second start sees that
        // record, so the restore is logged only once.
        assertTrue(CamApplication.getInstance().getSettings().isPurchaseChecked());
        Host.start();
        assertEquals(1, logged("BillingService", "restoreTransactions"));
    }

    @Test
    public void rateDialogOnTheFifteenthSession() {
        Host.device(BACK);
        UserDataPrefs settings = CamApplication.getInstance().getSettings();
        // The stored session count is 14 before the start, which makes this start the fifteenth,
        // the one that shows the rate dialog.
        settings.prefs.edit().putInt("session", 14).commit();
        CamActivity activity = Host.start().get();
        // "Not now" leaves the request flag false, so the prompt can come again. "Never" sets the
        // flag. The positive button opens the market URL with ACTION_VIEW.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE); // not now
        assertFalse(settings.isRatingRequested());

        activity.showDialog("rate");
        press(dialog(), AlertDialog.BUTTON_NEUTRAL); // never
        assertTrue(settings.isRatingRequested());

        activity.showDialog("rate");
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(activity.getString(R.string.market_url), market.getDataString());
    }

    @Test
    public void cameraErrorDismissEndsTheApp() {
        // No camera is registered, so the camera error is shown. Its positive button finishes the
        // activity.
        Host.device();
        CamActivity activity = Host.start().get();
        AlertDialog dialog = dialog();
        assertEquals(activity.getString(R.string.msg_err_camera_not_available),
                shadowOf(dialog).getMessage());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void busyCameraShowsTheCameraErrorAndStopsTheCaptureThread() {
        Host.device(BACK);
        // The camera is busy only while the activity starts, so opening it fails at start. The
        // capture thread must then stop, which this waits up to five seconds for.
        ShadowDeviceCamera.setBusy(true);
        CamActivity activity = Host.start().get();
        ShadowDeviceCamera.setBusy(false);
        assertEquals(activity.getString(R.string.msg_err_camera_not_available),
                shadowOf(dialog()).getMessage());
        assertTrue(Host.waitFor(() -> !activity.cameraPreview.thread.isAlive()));
    }

    @Test
    public void unmountedStorageShowsTheStorageErrorAtStart() {
        Host.device(BACK);
        // Overrides the mounted state that Host.device just set.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        CamActivity activity = Host.start().get();
        assertEquals(activity.getString(R.string.msg_err_sdcard_not_available),
                shadowOf(dialog()).getMessage());
    }

    @Test
    public void fullStorageRefusesTheShot() {
        Host.device(BACK);
        // Only 100 blocks are available instead of Host.device's 100000. The shot is refused with
        // the storage-full message, capturing stays false, and no focus is requested.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
        CamActivity activity = Host.start().get();
        activity.shootButton.dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(activity.getString(R.string.msg_err_sdcard_full),
                shadowOf(dialog()).getMessage());
        assertFalse(activity.capturing);
        assertFalse(shadowOf(activity.camera).hasRequestedAutoFocus());
    }
}
