/*
 * Sets up a left sliding menu for subclasses: R.layout.left becomes the behind view, a
 * MenuFragment is placed into R.id.menu, and initLeftMenu configures the exposed SlidingMenu
 * field.
 */
package com.dorrirex.huluer.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.fragment.MenuFragment;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseMainActivity extends SlidingFragmentActivity {
	public SlidingMenu slidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FragmentTransaction tra = this.getSupportFragmentManager()
				.beginTransaction();
		setBehindContentView(R.layout.left);
		MenuFragment menu = new MenuFragment();
		tra.replace(R.id.menu, menu);
		tra.commit();
		initLeftMenu();
	}

	// 初始化左侧菜单
	private void initLeftMenu() {
		slidingMenu = getSlidingMenu();
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		// When open, the menu leaves 20 percent of the display width of content visible, e.g. 216
		// pixels on a 1080-pixel-wide screen.
		slidingMenu.setBehindOffset((int) (getWindowManager()
				.getDefaultDisplay().getWidth() * (0.2)));
		slidingMenu.setShadowWidth(10);
		slidingMenu.setFadeDegree(0.35f);
		// Scale 0 keeps the behind view fixed while the content slides over it.
		slidingMenu.setBehindScrollScale(0);
	}
}
