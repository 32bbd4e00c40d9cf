/*
 * Application object holding process-wide state. In onCreate it stores itself as a static
 * singleton, creates the user settings and a billing observer, and registers that observer with
 * BillingService. getInstance returns null until onCreate has run.
 */
package com.pelvavio.tooncam;

import android.app.Application;
import android.media.MediaScannerConnection;

import com.pelvavio.billing.BillingService;

public class CamApplication extends Application {
	
	static CamApplication instance;

	UserDataPrefs settings;
	BillingReceiver billingObserver;
	
	public static CamApplication getInstance() {
		return instance;
	}

	/**
	 * Asks the media scanner to index one file, with no MIME type and no completion callback.
	 */
	public void scanMediaFile(String path) {
		MediaScannerConnection.scanFile(this, new String[] { path }, null,
				null);
	}
	
	UserDataPrefs getSettings() {
		return settings;
	}
	
	BillingReceiver getBillingObserver() {
		return billingObserver;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		instance = this;
		settings = new UserDataPrefs(this);
		billingObserver = new BillingReceiver();
		BillingService.registerObserver(billingObserver);
	}
}
