/*
 * Lists child categories as grid cells, taking each cell's text only from getName so that a
 * subclass can change what each position shows by overriding it. A null list passed in becomes an
 * empty one, so the adapter then shows no cells.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.CommonData;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类格子adapter: one cell per child category.
 */
public class MoreCategoryListItem2Adapter extends BaseAdapter {

	private Context context;
	protected List<CommonData.TextId> children;

	public MoreCategoryListItem2Adapter(Context context, List<CommonData.TextId> children) {
		this.context = context;
		// With null replaced here, getCount returns 0 instead of throwing.
		this.children = children == null ? new ArrayList<CommonData.TextId>() : children;
	}

	@Override
	public int getCount() {
		return children.size();
	}

	@Override
	public Object getItem(int position) {
		return children.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The name shown in a cell. */
	protected String getName(int position) {
		// Positions map one-to-one onto children here; the subclass shifts them by overriding this
		// method.
		return children.get(position).getValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// getView casts the inflated root to TextView, so this layout must have a TextView as
			// its root.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_morecategory_item, null);
		}
		((TextView) convertView).setText(getName(position));
		return convertView;
	}
}
