// Stand-in for the sliding menu library's activity: the behind view waits until setContentView puts both in the window.
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setBehind(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(int layoutResID) {
		slidingMenu.setAbove(getLayoutInflater().inflate(layoutResID, null));
		if (slidingMenu.getParent() == null)
			super.setContentView(slidingMenu);
	}

	/** Back while the menu shows closes it. */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}
}
