/*
 * Lets the user pick a frame style from a horizontal row of thumbnails. onCreateDialog asks
 * Capture how many styles exist, renders each one into a square bitmap between beginFramePreviews
 * and endFramePreviews, and tags each item view with its index. onClick moves the selected state
 * between views and records the index. selectedStyle survives re-creation under the "style" key. A
 * ScrollSyncListener is registered for the scroll view's layout events, and SaveClickListener
 * handles the OK button.
 */
package com.pelvavio.tooncam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvavio.lib.Capture;

import java.util.ArrayList;
import java.util.List;

/**
 * Frame style selection
 */
public class FrameStyleDialogFragment extends DialogFragment implements View.OnClickListener {
    List<View> frameViews;
    int selectedStyle;
    /**
     * Thumbnail edge in pixels, used both to set up the Capture previews and to allocate each
     * bitmap, so the two always match.
     */
    static int thumbSize = 192;

    public FrameStyleDialogFragment() {
    }

    public FrameStyleDialogFragment(int selectedStyle) {
        this.selectedStyle = selectedStyle;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            selectedStyle = savedInstanceState.getInt("style");
        }

        final CamActivity activity = (CamActivity) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        Resources res = activity.getResources();

        LayoutInflater inflater = activity.getLayoutInflater();
        View content = inflater.inflate(R.layout.frame_dialog, null);
        // The returned count is the number of styles, indexed 0 to count-1. Every getFramePreview
        // call must fall between this call and endFramePreviews.
        int count = Capture.beginFramePreviews(thumbSize);
        LinearLayout container = (LinearLayout) content.findViewById(R.id.frame_styles);
        frameViews = new ArrayList<View>();
        for (int i = 0; i < count; ++i) {
            View v = inflater.inflate(R.layout.frame_style_item, container, false);
            Bitmap bmp = Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.ARGB_8888);
            Capture.getFramePreview(i, bmp);
            ImageView image = (ImageView)v.findViewById(R.id.frame_style_image);
            image.setImageBitmap(bmp);
            v.setOnClickListener(this);
            // The tag holds the boxed index that onClick reads back as the new selectedStyle.
            v.setTag(i);
            // Marks the saved choice; if selectedStyle is not below count, no view starts out
            // selected.
            if (i == selectedStyle) {
                v.setSelected(true);
            }
            frameViews.add(v);
            container.addView(v);
        }
        Capture.endFramePreviews();

        HorizontalScrollView scrollView = (HorizontalScrollView) content.findViewById(R.id.frame_styles_container);
        ViewTreeObserver vto = scrollView.getViewTreeObserver();
        // Adding a listener to a ViewTreeObserver that is no longer alive throws, hence the check.
        if (vto != null && vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ScrollSyncListener(this, scrollView));
        }

        builder.setView(content)
                .setPositiveButton(res.getText(R.string.ok), new SaveClickListener(this, activity));

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("style", selectedStyle);
    }

    public void onClick(View view) {
        // deselect previous selection
        View previousSelection = frameViews.get(selectedStyle);
        previousSelection.setSelected(false);

        // update new selection
        selectedStyle = (Integer) view.getTag();
        frameViews.get(selectedStyle).setSelected(true);
    }
}
