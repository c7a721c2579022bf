package cn.galdedex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galdedex.R;

import java.util.HashMap;
import java.util.List;

/**
 * 一级分类列表适配器
 */

public class FirstSortAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> data;
	private Context context;
	private int index;
	private View recentView;

	public FirstSortAdapter(Context context,
			List<HashMap<String, Object>> data, int index) {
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_firstsortlist, null);
			viewholder.pop_tv_name = (TextView) convertView
					.findViewById(R.id.pop_tv_name);
			viewholder.arrow = viewholder.pop_tv_name.getCompoundDrawables()[2];
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}
		// Every bind sets the background, so a recycled view shows the highlight only at index.
		viewholder.position = position;
		if (position == index) {
			recentView = convertView;
		}
		convertView.setBackgroundResource(position == index ? R.color.theme_bgcolor : R.color.theme_white);
		// The name value is cast to String, so a non-String under that key throws here.
		viewholder.pop_tv_name.setText((String) data.get(position).get("name"));

		// 当没有二级分类时，取消右边箭头
		if ("0".equals(data.get(position).get("child"))) {
			viewholder.pop_tv_name.setCompoundDrawables(null, null, null,
					null);
		} else {
			viewholder.pop_tv_name.setCompoundDrawables(null, null, viewholder.arrow,
					null);
		}
		return convertView;
	}

	static class Viewholder {
		TextView pop_tv_name;
		/** The row's own right arrow, put back on a recycled row that has children. */
		Drawable arrow;
		int position;
	}

	/**
	 * Moves the highlight: the previously remembered row goes back to white, then view is
	 * highlighted and remembered, and its position becomes index, so only one row stays
	 * highlighted.
	 */
	public void setViewBgcolor(View view) {
		index = ((Viewholder) view.getTag()).position;
		if (recentView != null) {
			recentView.setBackgroundResource(R.color.theme_white);
		}
		view.setBackgroundResource(R.color.theme_bgcolor);
		recentView = view;
	}

}
