/*
 * Lists exercise items in two row kinds. An item whose ca is 1 gets a text-only heading row, and
 * any other item gets a row with its name and a picture. getItemViewType and getViewTypeCount tell
 * the list which kind each position is, so getView can inflate or reuse the matching layout and
 * cast a recycled row's tag to the matching holder. Exercise rows choose their picture by
 * comparing the name against a fixed set of display names. They show either a still drawable or a
 * looping AnimationDrawable built from numbered frames, each shown for 500 ms. Any exception
 * during binding is printed, and the row is returned as far as it got.
 */
package com.dorrirex.huluer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.entity.Action;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class FitnessAdapter2 extends BaseAdapter {

	private Context context;
	private List<Action.Step.Item> items=new ArrayList<Action.Step.Item>();
	int count = 0;
	/**
	 * Both holders are shared between calls. getView assigns only the one for the current row's
	 * type and reads only that one, so a value left by a row of the other kind is never used.
	 */
	ViewHolder holder = null;
	ViewHolder2 holder2 = null;
	int[] imgs = { R.drawable.jumpingjacks0, R.drawable.jumpingjacks1,
			R.drawable.jumpingjacks2 };
	int[] imgs2 = { R.drawable.wallsit0 };
	int[] imgs3 = { R.drawable.sideplank };
	int[] imgs4 = { R.drawable.plank0 };
	int[] imgs5 = { R.drawable.highkneesrunning0,
			R.drawable.highkneesrunning1, R.drawable.highkneesrunning2 };
	int[] imgs6 = { R.drawable.reachcrunches0, R.drawable.reachcrunches1,
			R.drawable.reachcrunches2, R.drawable.reachcrunches3,
			R.drawable.reachcrunches4, R.drawable.reachcrunches5 };

	/**
	 * Keeps the caller's list itself rather than a copy; getCount, getItem and getView read it on
	 * every call.
	 */
	public FitnessAdapter2(Context context, List<Action.Step.Item> items) {
		this.context = context;
		this.items = items;
	}



	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position serves as the id, so every row has a distinct id.
		return position;
	}

	
	@Override
	public int getItemViewType(int position) {
		// Only ca equal to 1 marks a heading. Every other value, 0 and negatives included, gives
		// an exercise row.
		if (items.get(position).getCa() == 1) {
			return 1;
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// One recycle pool per row kind. Both returned types, 0 and 1, must stay below this count.
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// The type is computed once and drives both the inflate-or-reuse choice and the
			// binding below, which keeps layout, holder and data in step.
			int type=getItemViewType(position);
			if (convertView == null) {
				if (type==1) {
					// Inflating against the parent with attach set to false applies the parent's
					// layout parameters but leaves adding the row to the list.
					convertView = LayoutInflater.from(context).inflate(
							R.layout.fitness_item2, parent,false);
					holder = new ViewHolder();
					holder.text = (TextView) convertView.findViewById(R.id.text);
					convertView.setTag(holder);
				}else{
					convertView = LayoutInflater.from(context).inflate(
							R.layout.fitness_item_item, parent,false);
					holder2 = new ViewHolder2();
					holder2.text = (TextView) convertView.findViewById(R.id.text);
					holder2.img = (ImageView) convertView.findViewById(R.id.img);
					convertView.setTag(holder2);
				}
			} else {
				// The list pools rows by getItemViewType, so a recycled row arrives only for the
				// same type. Its tag is therefore the holder class this type created.
				if (type==1) {
					holder = (ViewHolder) convertView.getTag();
				}else{
					holder2 = (ViewHolder2) convertView.getTag();
				}
			}
			if (type==1) {
				holder.text.setText(items.get(position).getName());
			}else{
				holder2.text.setText(items.get(position).getName());
				// Exercise rows are matched by their exact display name. Each branch either sets a
				// still image or builds a looping frame animation; any other name clears the image
				// that a recycled row still holds.
				if (items.get(position).getName().equals("开合跳")) {
					// Three frames of 500 ms loop every 1.5 s. A new drawable per bind replaces
					// whatever a recycled row showed before.
					AnimationDrawable animation =new AnimationDrawable();
					animation.addFrame(context.getResources().getDrawable(R.drawable.jumpingjacks0), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.jumpingjacks1), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.jumpingjacks2), 1*500);
					// Not one-shot, so after the last frame the animation restarts from the first
					// instead of stopping.
					animation.setOneShot(false);
					holder2.img.setImageDrawable(animation);
					animation.start();
				} else if (items.get(position).getName().equals("半蹲")) {
					// Still picture only; it replaces any animation a recycled row was running in
					// this image.
					holder2.img.setImageResource(R.drawable.wallsit0);
				} else if (items.get(position).getName().equals("仰卧起坐")) {
					// Six frames at 500 ms make a 3 s loop.
					AnimationDrawable animation =new AnimationDrawable();
					animation.addFrame(context.getResources().getDrawable(R.drawable.reachcrunches0), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.reachcrunches1), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.reachcrunches2), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.reachcrunches3), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.reachcrunches4), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.reachcrunches5), 1*500);
					animation.setOneShot(false);
					holder2.img.setImageDrawable(animation);
					animation.start();
				} else if (items.get(position).getName().equals("ups步")) {
					// Eighteen frames, stepups0 to stepups17, make a 9 s loop.
					AnimationDrawable animation =new AnimationDrawable();
					animation.addFrame(context.getResources().getDrawable(R.drawable.stepups0), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.stepups1), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.stepups2), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.stepups3), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.stepups4), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.stepups5), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.stepups6), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.stepups7), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.stepups8), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.stepups9), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.stepups10), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.stepups11), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.stepups12), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.stepups13), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.stepups14), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.stepups15), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.stepups16), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.stepups17), 1*500);
					animation.setOneShot(false);
					holder2.img.setImageDrawable(animation);
					animation.start();
				} else if (items.get(position).getName().equals("下蹲")) {
					// Four frames make a 2 s loop.
					AnimationDrawable animation =new AnimationDrawable();
					animation.addFrame(context.getResources().getDrawable(R.drawable.squats0), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.squats1), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.squats2), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.squats3), 1*500);
					animation.setOneShot(false);
					holder2.img.setImageDrawable(animation);
					animation.start();
				} else if (items.get(position)
						.getName().equals("椅子三头肌撑体")) {
					// Five frames make a 2.5 s loop.
					AnimationDrawable animation =new AnimationDrawable();
					animation.addFrame(context.getResources().getDrawable(R.drawable.chairdips0), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.chairdips1), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.chairdips2), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.chairdips3), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.chairdips4), 1*500);
					animation.setOneShot(false);
					holder2.img.setImageDrawable(animation);
					animation.start();
				} else if (items.get(position)
						.getName().equals("箭步蹲")) {
					// Twenty-one frames, lunges0 to lunges20, make a 10.5 s loop.
					AnimationDrawable animation =new AnimationDrawable();
					animation.addFrame(context.getResources().getDrawable(R.drawable.lunges0), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.lunges1), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.lunges2), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.lunges3), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.lunges4), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.lunges5), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.lunges6), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.lunges7), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.lunges8), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.lunges9), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.lunges10), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.lunges11), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.lunges12), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.lunges13), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.lunges14), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.lunges15), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.lunges16), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.lunges17), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.lunges18), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.lunges19), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.lunges20), 1*500);
					animation.setOneShot(false);
					holder2.img.setImageDrawable(animation);
					animation.start();
				} else if (items.get(position)
						.getName().equals("侧平板支撑")) {
					// Still picture, taken from the sideplank drawable.
					holder2.img.setImageResource(R.drawable.sideplank);
				} else if (items.get(position)
						.getName().equals("平板支撑")) {
					holder2.img.setImageResource(R.drawable.plank0);
				} else if (items.get(position)
						.getName().equals("臀部运动")) {
					// Three frames make a 1.5 s loop, the same timing as the jumpingjacks row.
					AnimationDrawable animation =new AnimationDrawable();
					animation.addFrame(context.getResources().getDrawable(R.drawable.highkneesrunning0), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.highkneesrunning1), 1*500);
					animation.addFrame(context.getResources().getDrawable(R.drawable.highkneesrunning2), 1*500);
					animation.setOneShot(false);
					holder2.img.setImageDrawable(animation);
					animation.start();
				} else {
					holder2.img.setImageDrawable(null);
				}
			}
		} catch (Exception e) {
			// A failure anywhere in binding, including a null name on an exercise row, is printed
			// here. The view is then returned as it stands, which is null if inflating a fresh row
			// failed.
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Holder for heading rows; only the name is bound.
	 */
	class ViewHolder {
		private TextView text;
	}

	/**
	 * Holder for exercise rows, caching the name and picture views that are looked up once at
	 * inflation.
	 */
	class ViewHolder2 {
		private TextView text;
		private ImageView img;
	}
}
