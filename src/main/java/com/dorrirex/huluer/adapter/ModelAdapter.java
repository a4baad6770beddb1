/*
 * Adapter for a list of Model entries. Each row shows the model name (getMon), the company
 * (getCpn) and an image loaded through Tools.displayImageView from getImg. Rows are recycled with
 * a ViewHolder stored as the view's tag, so findViewById runs only when a row is first inflated.
 */
package com.dorrirex.huluer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.entity.Model;
import com.dorrirex.huluer.tools.Tools;

import java.util.List;

/**
 * 设备型号列表：每行显示型号名称、厂商和图片
 */
public class ModelAdapter extends BaseAdapter {
	private Context context;
	private List<Model> list;

	public ModelAdapter(Context context, List<Model> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Model getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the three child views of one row so that recycled rows skip the lookups.
	 */
	class ViewHolder {
		private ImageView img;
		private TextView name, company;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the root's layout width and height attributes are not
			// applied and the list's defaults are used.
			convertView = LayoutInflater.from(context).inflate(R.layout.device_list_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.company = (TextView) convertView.findViewById(R.id.company);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Model model = list.get(position);
		holder.name.setText(model.getMon());
		holder.company.setText(model.getCpn());
		// Runs on every bind, including for recycled rows, so the image view is always given the
		// current row's image.
		Tools.displayImageView(holder.img, model.getImg());
		return convertView;
	}
}
