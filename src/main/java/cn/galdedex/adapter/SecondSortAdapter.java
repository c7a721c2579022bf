package cn.galdedex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galdedex.R;

import java.util.HashMap;
import java.util.List;

/**
 * 二级分类adapter
 *
 */
public class SecondSortAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Position highlighted: the one given when the list is first shown, then the last tapped.
	 */
	private int index;
	private View recentView;
	private List<HashMap<String, Object>> data;

	public SecondSortAdapter(Context context, List<HashMap<String, Object>> data, int index) {
		this.context = context;
		this.data = data;
		this.index = index;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder viewholder;
		if (convertView == null) {
			viewholder = new Viewholder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_secondsortlist,
				null);
			viewholder.pop_tv_name = (TextView) convertView.findViewById(R.id.pop_tv_name);
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}
		// Every bind sets the colour, so a recycled row shows the highlight only at index.
		viewholder.position = position;
		if (position == index) {
			recentView = convertView;
		}
		viewholder.pop_tv_name.setTextColor(Color.parseColor(position == index ? "#ff4800" : "#333333"));
		viewholder.pop_tv_name.setText((String) data.get(position).get("name"));

		return convertView;
	}

	/**
	 * Moves the highlight. The previously highlighted row goes back to #333333, then the given row
	 * turns #ff4800 and is remembered, and its position becomes index. Because the reset comes
	 * first, passing the same view twice leaves it highlighted.
	 */
	public void setViewBgcolor(View view) {
		index = ((Viewholder) view.getTag()).position;
		if (recentView != null) {
			TextView item = (TextView) recentView.findViewById(R.id.pop_tv_name);
			item.setTextColor(Color.parseColor("#333333"));
		}
		TextView item = (TextView) view.findViewById(R.id.pop_tv_name);
		item.setTextColor(Color.parseColor("#ff4800"));
		recentView = view;
	}

	static class Viewholder {
		/** 二级分类名称 */
		TextView pop_tv_name;
		int position;
	}
}
