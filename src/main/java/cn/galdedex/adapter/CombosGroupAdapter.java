/*
 * Shows a package's menu groups, each row holding an optional group title and a non-scrolling
 * inner list of dishes. On every bind, getView converts the group's Details into maps keyed name,
 * unit and price and hands them to a fresh SimpleAdapter. That adapter copies each value into the
 * matching TextView of adapter_packagelist. No item or id is exposed, since getItem returns null
 * and getItemId returns 0.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.GoodsDetailData.Combo.MenuGroup;
import cn.galdedex.bean.GoodsDetailData.Combo.MenuGroup.Details;
import cn.galdedex.view.widget.UnScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CombosGroupAdapter extends BaseAdapter {

	private Context context;
	private List<MenuGroup> data;

	public CombosGroupAdapter(Context context, List<MenuGroup> groups) {
		this.context = context;
		this.data = groups;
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
					R.layout.adapter_combosgrouplist, null);
			viewholder.groupname = (TextView) convertView
					.findViewById(R.id.menugroup_item_name);
			viewholder.grouplist = (UnScrollListView) convertView
					.findViewById(R.id.menugroup_item_listview);
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}
		// The title is hidden when the name is null, empty, or the four-letter text "null".
		// Otherwise it is made visible again, which undoes a hide left on a recycled row.
		if (!TextUtils.isEmpty(data.get(position).getName()) && !"null".equals(data.get(position).getName())) {
			viewholder.groupname.setVisibility(View.VISIBLE);
			viewholder.groupname.setText(data.get(position).getName());
		} else {
			viewholder.groupname.setVisibility(View.GONE);
		}
		List<Details> menus = data.get(position).getDetail();
		// The inner list gets a new adapter when the group has dishes, and none when it has not,
		// so a recycled row drops the previous group's dishes.
		if (menus != null && menus.size() > 0) {
			// Example: a dish with quantity 2, unit "份" and unit price 18 becomes a row with unit
			// "2份" and price "18元". Quantity and unit are joined as text, with no separator.
			List<HashMap<String, Object>> menudata = new ArrayList<HashMap<String, Object>>();
			for (Details menu : menus) {
				HashMap<String, Object> row = new HashMap<String, Object>();
				row.put("name", menu.getName());
				row.put("unit", menu.getQuantity() + menu.getUnit());
				row.put("price", menu.getUnitPrice() + "元");
				menudata.add(row);
			}
			// The key array and id array are parallel, so the key at index i fills the view with
			// the id at index i.
			viewholder.grouplist
					.setAdapter(new SimpleAdapter(context, menudata,
							R.layout.adapter_packagelist, new String[] { "name",
									"unit", "price" }, new int[] {
									R.id.goodsdetails_tv_packagename,
									R.id.goodsdetails_tv_packageunit,
									R.id.goodsdetails_tv_packageprice }));
		} else {
			viewholder.grouplist.setAdapter(null);
		}
		return convertView;
	}

	static class Viewholder {
		TextView groupname;
		UnScrollListView grouplist;
	}

}
