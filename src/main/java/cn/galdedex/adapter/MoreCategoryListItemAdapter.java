/*
 * Puts one extra cell in front of the children for the whole category, shifting every child's
 * position down by one.
 */
package cn.galdedex.adapter;

import android.content.Context;

import cn.galdedex.bean.CommonData;

import java.util.List;

/**
 * 分类格子adapter of a category row: cell 0 stands for the whole category, cell k for child k-1.
 */
public class MoreCategoryListItemAdapter extends MoreCategoryListItem2Adapter {

	public MoreCategoryListItemAdapter(Context context, List<CommonData.TextId> children) {
		super(context, children);
	}

	@Override
	public int getCount() {
		// With children X and Y this returns 3: "全部" at 0, X at 1, Y at 2.
		return children.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// getItemId is inherited and still returns the raw position, not a child index.
		return position == 0 ? null : children.get(position - 1);
	}

	@Override
	protected String getName(int position) {
		return position == 0 ? "全部" : super.getName(position - 1);
	}
}
