/*
 * Shows each search-history string as one text row. It reads straight from the list passed to the
 * constructor, so clearing or changing that list changes what the adapter reports.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.util.Common;

import java.util.List;

public class SearchHistoryAdpater extends BaseAdapter {

	Context context;
	List<String> searchhistoryList;

	public SearchHistoryAdpater(Context context, List<String> searchhistoryList) {
		this.context = context;
		this.searchhistoryList = searchhistoryList;
	}

	@Override
	public int getCount() {
		return searchhistoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return searchhistoryList.get(position);
	}
	/**
	 * Empties the shared list; the caller must notify the adapter for the view to redraw.
	 */
	public void removewAllData() {
		searchhistoryList.clear();
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_searchlist, null);
		TextView selectLetterIndex = (TextView) view.findViewById(R.id.sectionTextView);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) selectLetterIndex.getLayoutParams();
		// Row height is the value Common.dip2px gives for 40.
		lp.height = Common.dip2px(context, 40);

		selectLetterIndex.setText(searchhistoryList.get(position));

		return view;
	}

}
