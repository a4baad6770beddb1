// Stand-in for the sliding menu library: a frame holding the menu (behind) under the content (above).
package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;

	private View behind;
	private View above;
	private int behindOffset;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setBehind(View v) {
		behind = v;
		v.setVisibility(GONE);
		addView(v, 0, behindParams());
	}

	public void setAbove(View v) {
		if (above != null)
			removeView(above);
		above = v;
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private LayoutParams behindParams() {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.rightMargin = behindOffset;
		return lp;
	}

	public void setMode(int mode) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setShadowWidth(int width) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setBehindScrollScale(float scale) {
	}

	/** The menu covers the frame's width less this offset. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		if (behind != null)
			behind.setLayoutParams(behindParams());
	}

	public void showMenu() {
		menuShowing = true;
		if (behind != null)
			behind.setVisibility(VISIBLE);
		if (above != null)
			above.setTranslationX(getResources().getDisplayMetrics().widthPixels - behindOffset);
	}

	public void showContent() {
		menuShowing = false;
		if (behind != null)
			behind.setVisibility(GONE);
		if (above != null)
			above.setTranslationX(0);
	}

	/** A touch on the content while the menu shows returns to the content. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (menuShowing && ev.getX() >= above.getX()) {
			showContent();
			return true;
		}
		return false;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}
}
