/*
 * Shows one BankInfo per list row, with the bank name and its discount text. The first bind of a
 * view inflates the layout and keeps its two TextViews in a Viewholder tag. Later binds reuse
 * them, so findViewById runs once per view and not once per row.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.MerchantDetailData;

import java.util.ArrayList;

/**
 * 银行优惠adapter: a bank and its offer per row.
 */
public class DiscountAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, so getCount and getView always read the list's current contents.
	 */
	private ArrayList<MerchantDetailData.BankInfo> data;

	public DiscountAdapter(Context context, ArrayList<MerchantDetailData.BankInfo> data) {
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
		Viewholder viewholder;
		if (convertView == null) {
			viewholder = new Viewholder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_discountlist, null);
			viewholder.bankName = (TextView) convertView.findViewById(R.id.discount_bank_name);
			viewholder.discounts = (TextView) convertView.findViewById(R.id.discount_discounts);
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}
		// Both texts are set on every bind because a recycled view still holds the previous row's
		// text.
		viewholder.bankName.setText(data.get(position).getBankName());
		viewholder.discounts.setText(data.get(position).getDiscounts());
		return convertView;
	}

	static class Viewholder {
		TextView bankName;
		TextView discounts;
	}
}
