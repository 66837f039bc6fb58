package com.meltara.pullmeapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be switched off, so that an item of the paired LauncherView can
 * be dragged.
 */
public class MyScrollView extends ScrollView {

	boolean enablescrolling = true;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEnableScrolling(boolean enable) {
		enablescrolling = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return enablescrolling && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return enablescrolling && super.onTouchEvent(ev);
	}
}
