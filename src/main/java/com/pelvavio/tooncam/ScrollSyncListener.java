package com.pelvavio.tooncam;

import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

// Implement ViewTreeObserver.OnGlobalLayoutListener interface to correctly position 
// ScrollView
class ScrollSyncListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final FrameStyleDialogFragment d;
	final HorizontalScrollView mScrollView;
	
	ScrollSyncListener(FrameStyleDialogFragment self, HorizontalScrollView sv) {
		d = self;
		mScrollView = sv;
	}

	@Override
	public void onGlobalLayout() {
		// Runs after every layout pass; e.g. style 3 with a thumbSize of 100 scrolls to x=300.
		mScrollView.scrollTo(d.selectedStyle * FrameStyleDialogFragment.thumbSize, 0);		
	}		
};
