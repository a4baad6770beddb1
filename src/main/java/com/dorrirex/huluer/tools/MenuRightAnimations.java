package com.dorrirex.huluer.tools;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class MenuRightAnimations {

	/** Rotates a view about its centre and keeps it at toDegrees afterwards. */
	public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int durationMillis) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		rotate.setFillAfter(true);
		return rotate;
	}
}
