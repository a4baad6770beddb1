/*
 * Shows workout steps as rows, each with a heading and a nested MyListView of that step's items.
 * getView binds a step through the row's ViewHolder. It then gives the nested list a new MyAdapter
 * over the step's items, and a click listener that opens VideoActivity with the clicked item's
 * name. MyAdapter builds each item row from scratch and picks its picture by matching the item's
 * exact English name. For two names it starts a one-second frame cycle that reposts itself through
 * the row's image.
 */
package com.dorrirex.huluer.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.activity.VideoActivity;
import com.dorrirex.huluer.entity.Action;
import com.dorrirex.huluer.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class FitnessAdapter extends BaseAdapter {

	private Context context;
	List<Action.Step> steps=new ArrayList<Action.Step>();
	/**
	 * Holds the holder bound most recently. Each getView call assigns it in both branches before
	 * reading it, so a row never reads another row's holder.
	 */
	ViewHolder holder=null;
	public FitnessAdapter(Context context,List<Action.Step> steps){
		this.context=context;
		this.steps=steps;
	}
	
	@Override
	public int getCount() {

		return steps.size();
	}

	@Override
	public Object getItem(int position) {

		return steps.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a fresh row needs the layout inflated and its views looked up. A recycled row
		// carries its holder in its tag, stored when it was first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fitness_item, null);
			holder = new ViewHolder();
			holder.text=(TextView)convertView.findViewById(R.id.text);
			holder.lv=(MyListView)convertView.findViewById(R.id.lv);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// A step whose name is null gets its heading hidden; a named one shows it, also in a
		// recycled row.
		if(steps.get(position).getName()==null){
			holder.text.setVisibility(View.GONE);
		}else{
			holder.text.setVisibility(View.VISIBLE);
		}
		holder.text.setText(steps.get(position).name);
		// The listener is replaced on every bind, so a recycled row's nested list opens videos for
		// its current step.
		holder.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// take the item from the clicked list itself, not from the last bound holder
					Action.Step.Item item=(Action.Step.Item) parent.getItemAtPosition(position);
					Intent i=new Intent(context, VideoActivity.class);
					// VideoActivity receives the item's name under the "name" extra. A failure to
					// read the item or start the activity is printed, and the click otherwise has
					// no effect.
					i.putExtra("name", item.getName());
					context.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// A new adapter per bind points the nested list at this step's items, dropping the one a
		// recycled row held for an earlier step.
		holder.adapter=new MyAdapter(steps.get(position).getItems());
		holder.adapter.notifyDataSetChanged();
		holder.lv.setAdapter(holder.adapter);
		
		return convertView;
	}

	protected void resetViewHolder(ViewHolder viewHolder) {
		viewHolder.text.setText(null);
		viewHolder.lv.setAdapter(null);
	}

	class ViewHolder {
		private TextView text;
		private MyListView lv;
		private MyAdapter adapter;
	}

	/**
	 * Binds one step's items inside the nested list, using the outer adapter's context to inflate
	 * rows.
	 */
	class MyAdapter extends BaseAdapter {
		private List<com.dorrirex.huluer.entity.Action.Step.Item> items=new ArrayList<com.dorrirex.huluer.entity.Action.Step.Item>();

		public MyAdapter(List<com.dorrirex.huluer.entity.Action.Step.Item> items) {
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

			return 0;
		}
		
		/**
		 * Drawable ids of exercise frames. Rows show element 0 first, and only the jumping jacks
		 * and high knees rows step through their three frames.
		 */
		int[] imgs = { R.drawable.jumpingjacks0,
				R.drawable.jumpingjacks1, R.drawable.jumpingjacks2 };
		int[] imgs2 = { R.drawable.wallsit0 };
		int[] imgs3 = { R.drawable.sideplank };
		int[] imgs4 = { R.drawable.plank0 };
		int[] imgs5 = { R.drawable.highkneesrunning0,
				R.drawable.highkneesrunning1, R.drawable.highkneesrunning2 };
		int[] imgs6={R.drawable.reachcrunches0,R.drawable.reachcrunches1,R.drawable.reachcrunches2,R.drawable.reachcrunches3,R.drawable.reachcrunches4,R.drawable.reachcrunches5};
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a fresh row instead of reusing convertView, so no picture from
			// an earlier item is carried into it.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fitness_item_item, null);
			TextView text=(TextView)convertView.findViewById(R.id.text);
			ImageView img=(ImageView)convertView.findViewById(R.id.img);
			text.setText(items.get(position).getName());
			// Names are compared exactly and case-sensitively. A name matching no branch leaves
			// the image as the layout defines it.
			if (items.get(position).getName().equals("wall sit")) {
				img.setImageResource(imgs2[0]);
			} else if (items.get(position).getName().equals("jumping jacks")) {
				img.setImageResource(imgs[0]);
				// The Handler belongs to the looper of the thread running getView and schedules
				// only the first tick; later ticks go through the image.
				final Handler handler = new Handler();
				final ImageView img0=img;
				final Runnable runnable = new Runnable() {
					// Each row's cycle counts its own frames.
					int count=0;
					public void run() {
						// Wrapping at 3 keeps the index inside the three-frame arrays: 0, 1, 2,
						// then back to 0. The counter starts at 0, so the first tick shows frame
						// 0 again and that frame stays up about 2 s.
						if (count==3) {
							count=0;
						}
						img0.setImageResource(imgs[count]);
						count++;
						// Reposting itself through the image makes the frame change every 1000
						// ms while the row is shown; once the image leaves the window (its row
						// rebound or gone), the next frame waits in the image and goes with it.
						img0.postDelayed(this, 1000);
					}
				};
				handler.postDelayed(runnable, 1000);
			} else if (items.get(position).getName().equals("reach crunches")) {
				img.setImageResource(imgs6[0]);
			} else if (items.get(position).getName().equals("step ups")) {
				img.setImageResource(R.drawable.stepups0);
			} else if (items.get(position).getName().equals("squats")) {
				img.setImageResource(R.drawable.squats0);
			} else if (items.get(position).getName().equals("lunges")) {
				img.setImageResource(R.drawable.lunges0);
			} else if (items.get(position).getName().equals("side plank")) {
				img.setImageResource(imgs3[0]);
			} else if (items.get(position)
					.getName().equals("plank")) {
				img.setImageResource(imgs4[0]);
			} else if (items.get(position)
					.getName().equals("high knees running")) {
				// Same cycle as jumping jacks, over the high knees frames: indexes 0, 1, 2, each
				// shown for one second, with the count wrapping when it reaches 3.
				img.setImageResource(imgs5[0]);
				final Handler handler = new Handler();
				final ImageView img0=img;
				final Runnable runnable = new Runnable() {
					int count=0;
					public void run() {
						if (count==3) {
							count=0;
						}
						img0.setImageResource(imgs5[count]);
						count++;
						img0.postDelayed(this, 1000);
					}
				};
				handler.postDelayed(runnable, 1000);
			}
			return convertView;
		}

	}
}
