/*
 * Lists the combos of a goods detail, each row showing an optional combo name with a divider above
 * a nested list of menu groups. Each bind builds a fresh CombosGroupAdapter over the combo's
 * groups and sets it on the row's UnScrollListView, so a recycled row shows the groups of its
 * current combo.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.GoodsDetailData;
import cn.galdedex.view.widget.UnScrollListView;

import java.util.List;

/**
 * 商品套餐列表
 */
public class GoodsCombosAdapter extends BaseAdapter {
	private Context context;
	private List<GoodsDetailData.Combo> combos;

	public GoodsCombosAdapter(Context context, List<GoodsDetailData.Combo> combos) {
		this.context = context;
		this.combos = combos;
	}

	@Override
	public int getCount() {
		return combos.size();
	}

	@Override
	public Object getItem(int position) {
		return combos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Viewholder viewholder;
		if (convertView == null) {
			viewholder = new Viewholder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_goodscomboslist, null);
			viewholder.name = (TextView) convertView.findViewById(R.id.goodsdetails_combos_name);
			viewholder.div = convertView.findViewById(R.id.goodsdetails_combos_div);
			viewholder.groups = (UnScrollListView) convertView.findViewById(R.id.goodsdetails_combos_groups);
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}
		GoodsDetailData.Combo combo = combos.get(position);
		// A null, empty or literal "null" name hides both the name and its divider. The else
		// branch must make them visible again because a recycled row may have been hidden by an
		// earlier bind.
		if (TextUtils.isEmpty(combo.getName()) || "null".equals(combo.getName())) {
			viewholder.name.setVisibility(View.GONE);
			viewholder.div.setVisibility(View.GONE);
		} else {
			viewholder.name.setVisibility(View.VISIBLE);
			viewholder.div.setVisibility(View.VISIBLE);
			viewholder.name.setText(combo.getName());
		}
		List<GoodsDetailData.Combo.MenuGroup> groupslist = combo.getGroups();
		// A null or empty group list hides the nested list instead of giving it an adapter; any
		// adapter from an earlier bind stays attached but is not shown.
		if (groupslist != null && groupslist.size() > 0) {
			CombosGroupAdapter groupListAdapter = new CombosGroupAdapter(context, groupslist);
			viewholder.groups.setAdapter(groupListAdapter);
			viewholder.groups.setVisibility(View.VISIBLE);
		} else {
			viewholder.groups.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class Viewholder {
		TextView name;
		View div;
		UnScrollListView groups;
	}
}
