/*
 * Keeps a horizontal strip of frame-style thumbnails scrolled to the selected style, rerunning
 * after every global layout pass.
 */
package com.pelvavio.tooncam;

import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

// Implement ViewTreeObserver.OnGlobalLayoutListener interface to correctly position 
// ScrollView
class ScrollSyncListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final FrameStyleDialogFragment fragment;
	final HorizontalScrollView scrollView;
	
	ScrollSyncListener(FrameStyleDialogFragment fragment, HorizontalScrollView scrollView) {
		this.fragment = fragment;
		this.scrollView = scrollView;
	}

	@Override
	public void onGlobalLayout() {
		// Assumes each thumbnail is thumbSize wide: style 3 with thumbSize 100 scrolls to x 300.
		scrollView.scrollTo(fragment.selectedStyle * FrameStyleDialogFragment.thumbSize, 0);		
	}		
}
