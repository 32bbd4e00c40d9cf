/*
 * Shared base for activities. It shows short toasts and reports UI events for buttons, filters and
 * resolutions to Google Analytics through EasyTracker. It also starts and stops the tracker's
 * activity session in onStart and onStop.
 */
package com.pelvavio.tooncam;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

public class BaseActivity extends FragmentActivity {
	
	void showToast(int resId) {
		Toast.makeText(getApplicationContext(), getResources().getText(resId), Toast.LENGTH_SHORT)
		.show();
	}
	
	public void trackResolution(int prevWidth, int prevHeight, int photoWidth,
			int photoHeight) {
		// Sends category "ui", action "res" and a label built from both sizes, with no value. For
		// example, preview 640x480 and photo 2048x1536 give the label "640x480 2048x1536".
		EasyTracker.getInstance()
			.getTracker()
			.sendEvent("ui", "res",
					String.format("%dx%d %dx%d", prevWidth, prevHeight, photoWidth,
							photoHeight), null);
	}
	
	public void trackButton(String buttonId) {
		EasyTracker.getInstance().getTracker()
				.sendEvent("ui", "button", buttonId, null);
	}
	
	public void trackFilter(String id) {
		EasyTracker.getInstance().getTracker()
				.sendEvent("ui", "filter", id, null);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		EasyTracker.getInstance().activityStart(this);		
	}
	
	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance().activityStop(this);
	}	
}
