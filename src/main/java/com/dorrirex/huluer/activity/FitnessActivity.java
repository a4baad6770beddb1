/*
 * Loads workout groups from an asset file and flattens them into one list for the ListView, with
 * each group's title row followed by its actions. The same list backs both the adapter and the
 * click handler, so a list position indexes it directly. Title rows ignore clicks, and action rows
 * open VideoActivity with the action's name.
 */
package com.dorrirex.huluer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.adapter.FitnessAdapter2;
import com.dorrirex.huluer.entity.Action;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 健身：各组标题和动作的列表，点动作播放视频
 *
 */
public class FitnessActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView lv;
	private List<Action.Step.Item> items = new ArrayList<Action.Step.Item>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fitness);
		lv = (ListView) findViewById(R.id.lv);
		// 每组先放标题（ca 为 1），再放它的动作
		for (Action.Step step : readSteps()) {
			Action.Step.Item title = new Action.Step.Item();
			title.setName(step.name);
			title.setCa(1);
			items.add(title);
			items.addAll(step.getItems());
		}
		lv.setAdapter(new FitnessAdapter2(this, items));
		lv.setOnItemClickListener(this);
	}

	/** assets/fitness.txt：每行一组，"标题|动作,动作,..." */
	private List<Action.Step> readSteps() {
		// If reading fails partway, the groups parsed so far are still returned and the list shows
		// only those.
		List<Action.Step> steps = new ArrayList<Action.Step>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getAssets().open("fitness.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Example: the line "Arms|Curl,Press" gives a group named Arms with the actions
				// Curl and Press; the pipe is escaped because split takes a regular expression.
				String[] parts = line.split("\\|");
				Action.Step step = new Action.Step();
				step.name = parts[0];
				List<Action.Step.Item> list = new ArrayList<Action.Step.Item>();
				for (String name : parts[1].split(",")) {
					Action.Step.Item item = new Action.Step.Item();
					item.setName(name);
					list.add(item);
				}
				step.setItems(list);
				steps.add(step);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return steps;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (items.get(position).getCa() == 1) {
			return;
		}
		Intent intent = new Intent(this, VideoActivity.class);
		intent.putExtra("name", items.get(position).getName());
		startActivity(intent);
	}
}
