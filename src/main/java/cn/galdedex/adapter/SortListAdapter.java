/*
 * Shows the value under "name" in each HashMap as a row's text; no other entry of a map is read.
 * There is no view holder, so the TextView lookup repeats on every bind.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galdedex.R;

import java.util.HashMap;
import java.util.List;

/**
 * 排序方式adapter: the "name" of each row.
 */
public class SortListAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> data;

	public SortListAdapter(Context context, List<HashMap<String, Object>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_secondsortlist, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.pop_tv_name);
		// The value under "name" must be a String or null; any other type throws
		// ClassCastException at this cast.
		name.setText((String) data.get(position).get("name"));
		return convertView;
	}
}
