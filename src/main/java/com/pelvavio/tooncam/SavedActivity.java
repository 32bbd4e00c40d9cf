/*
 * Fills the saved screen from the starting intent: the previewPath extra is decoded into the image
 * view, and the fullPath extra is shown as text.
 */
package com.pelvavio.tooncam;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Saved screen: the preview of the photo just saved, and the path of the full photo.
 */
public class SavedActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saved);

		// getExtras gives null for an intent without extras, so this screen must be started with
		// both strings set.
		Bundle extras = getIntent().getExtras();
		ImageView image = (ImageView) findViewById(R.id.saved_image);
		image.setImageBitmap(BitmapFactory.decodeFile(extras.getString("previewPath")));
		TextView path = (TextView) findViewById(R.id.saved_path);
		path.setText(extras.getString("fullPath"));
	}
}
