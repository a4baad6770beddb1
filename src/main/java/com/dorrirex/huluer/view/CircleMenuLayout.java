/*
 * A square ViewGroup that puts a centre child in its middle and the item views added by
 * setMenuItemIcons evenly on a ring around it. Items start hidden, and showItem and hideItem
 * switch every child except the centre one. onInterceptTouchEvent records the down point and the
 * finger's angle, and it takes the gesture once the finger passes the touch slop. onTouchEvent
 * then adds each change in finger angle to startAngle and requests a layout, and onLayout turns
 * that angle into item positions. Clicks on the items and on the centre all go to one
 * OnMenuItemClickListener.
 */
package com.dorrirex.huluer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrirex.huluer.R;

/**
 * 环形菜单：中心按钮（R.id.circle_menu_item_center）周围均匀排列菜单项，菜单项初始隐藏；手指拖动使菜单项绕中心转动
 */
public class CircleMenuLayout extends ViewGroup {

	public interface OnMenuItemClickListener {
		void itemClick(View view, int pos);

		void itemCenterClick(View view);
	}

	private OnMenuItemClickListener listener;
	private int itemCount;
	/**
	 * startAngle is the ring's rotation in radians. lastAngle is the finger's angle at the
	 * previous event, so that a move adds only the change.
	 */
	private double startAngle, lastAngle;
	private float downX, downY;

	public CircleMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
		listener = l;
	}

	/** Adds one item per icon from R.layout.circle_menu_item. */
	public void setMenuItemIcons(int[] imgs) {
		// onLayout divides the circle by itemCount, so it must match the number of ring children
		// for even spacing.
		itemCount = imgs.length;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < imgs.length; i++) {
			// Copied into a final local so that each click listener reports its own index.
			final int pos = i;
			View item = inflater.inflate(R.layout.circle_menu_item, this, false);
			((ImageView) item.findViewById(R.id.img)).setImageResource(imgs[i]);
			item.setVisibility(View.GONE);
			item.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (listener != null)
						listener.itemClick(v, pos);
				}
			});
			addView(item);
		}
		// Precondition: a view with this id must already be in this layout's tree.
		findViewById(R.id.circle_menu_item_center).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.itemCenterClick(v);
			}
		});
	}

	public void showItem() {
		setItemsVisibility(View.VISIBLE);
	}

	public void hideItem() {
		setItemsVisibility(View.GONE);
	}

	private void setItemsVisibility(int visibility) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getId() != R.id.circle_menu_item_center)
				child.setVisibility(visibility);
		}
	}

	/**
	 * Angle of the touch around the view's centre in radians, counter-clockwise from the right,
	 * with y flipped to point up; a point straight above the centre gives pi/2.
	 */
	private double angle(MotionEvent ev) {
		return Math.atan2(getHeight() / 2 - ev.getY(), ev.getX() - getWidth() / 2);
	}

	/** Takes the touch from an item once the finger moves, so a drag turns the ring and a tap opens the item. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			lastAngle = angle(ev);
		}
		// DOWN is never intercepted, so a tap still reaches the item. Only a MOVE farther than the
		// touch slop from the down point is taken.
		return ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.hypot(ev.getX() - downX, ev.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/** Turns the items by the finger's angle around the centre while they show. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		double angle = angle(ev);
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Only the difference since the last event is added, so the ring turns with the finger
			// wherever the finger started.
			startAngle += angle - lastAngle;
			requestLayout();
		}
		lastAngle = angle;
		// The result tells the framework whether this view consumes the event, and it is true only
		// while the last child is visible.
		return getChildAt(getChildCount() - 1).getVisibility() == View.VISIBLE;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The smaller offered size is used for both sides, so the view is square.
		int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(size, size);
		// Each child gets at most a quarter of the side, for example 100 px on a 400 px view.
		int childSpec = MeasureSpec.makeMeasureSpec(size / 4, MeasureSpec.AT_MOST);
		measureChildren(childSpec, childSpec);
	}

	/** Centre child in the middle, items evenly on a circle around it from the start angle. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int size = r - l;
		// On a 400 px view the radius is 200 - 50 = 150, so a 100 px child centred on the ring
		// reaches exactly to the edge.
		int radius = size / 2 - size / 8;
		int item = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int cx = size / 2;
			int cy = size / 2;
			if (child.getId() != R.id.circle_menu_item_center) {
				// item counts only ring children, so the centre child may sit anywhere in the
				// child order. With four items and startAngle 0, they land at 0, pi/2, pi and
				// 3pi/2.
				double angle = startAngle + 2 * Math.PI * item++ / itemCount;
				cx += (int) (radius * Math.cos(angle));
				// Sine is subtracted because screen y grows downward, matching angle(), so pi/2 is
				// straight above the centre.
				cy -= (int) (radius * Math.sin(angle));
			}
			child.layout(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
		}
	}
}
