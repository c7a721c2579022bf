/*
 * Binds a list of SortModel rows to a ListView of cities. The first bind of a view inflates the
 * row layout and keeps its two TextViews in a Viewholder stored as the view's tag, and later binds
 * reuse them. Each row shows the model's name, and shows its sort letter as a header only when
 * that letter differs from the previous row's, so the list must be ordered by letter for each
 * letter to appear just once.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.SortModel;

import java.util.List;

/**
 * 城市列表adapter: a city per row, with its letter above the first city of each letter.
 */
public class CitySortAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The adapter stores the caller's list itself, so later changes to it show after
	 * notifyDataSetChanged.
	 */
	private List<SortModel> list;

	public CitySortAdapter(Context context, List<SortModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder viewholder;
		if (convertView == null) {
			viewholder = new Viewholder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_searchlist, null);
			viewholder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			viewholder.name = (TextView) convertView.findViewById(R.id.sectionTextView);
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}
		SortModel model = list.get(position);
		String letter = model.getSortLetters();
		// Rows with letters A, A, B get headers on positions 0 and 2 only; position 0 always gets
		// one because it has no previous row.
		if (position == 0 || !letter.equals(list.get(position - 1).getSortLetters())) {
			viewholder.catalog.setVisibility(View.VISIBLE);
			viewholder.catalog.setText(letter);
		} else {
			// GONE rather than INVISIBLE, so a recycled row that last showed a header loses its
			// space as well.
			viewholder.catalog.setVisibility(View.GONE);
		}
		viewholder.name.setText(model.getName());
		return convertView;
	}

	static class Viewholder {
		TextView catalog;
		TextView name;
	}
}
