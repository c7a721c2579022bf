/*
 * Binds card billing records, one per row, to a five-field layout. Found views are kept in a
 * holder stored as the row's tag, so recycled rows skip the lookups. getItem and getItemId return
 * fixed values, so position is the only key to a record.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.VipCardBillData;

import java.util.ArrayList;

/**
 * 会员卡消费、充值流水适配器
 *
 */
public class VipCardBillAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<VipCardBillData> mListdata;

	public VipCardBillAdapter(Context context, ArrayList<VipCardBillData> mListdata) {
		this.context = context;
		this.mListdata = mListdata;
	}
	@Override
	public int getCount() {
		// The count follows the list given to the constructor, which is held and not copied.
		return mListdata.size();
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
		// A fresh row inflates the layout once and caches its five text views; a recycled row
		// fetches them back from its tag.
		if (convertView == null) {
			viewholder = new Viewholder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_vipcardbilllist, null);

			viewholder.wuzhoucard_state = (TextView) convertView.findViewById(R.id.wuzhoucard_state);
			viewholder.wuzhoucard_limit_date = (TextView) convertView.findViewById(R.id.wuzhoucard_limit_date);
			viewholder.wuzhoucard_sel_shibai = (TextView) convertView.findViewById(R.id.wuzhoucard_sel_shibai);
			viewholder.wuzhoucard_sel_shijian = (TextView) convertView.findViewById(R.id.wuzhoucard_sel_shijian);
			viewholder.wuzhoucard_shanghuhao = (TextView) convertView.findViewById(R.id.wuzhoucard_shanghuhao);

			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}
		
		// All five fields are set on every bind, so nothing from a recycled row's previous record
		// stays visible.
		viewholder.wuzhoucard_state.setText(mListdata.get(position).getTxnCode());
		// The amount is shown as given with 元 appended, so an amount of 50 reads 50元.
		viewholder.wuzhoucard_limit_date.setText(mListdata.get(position).getAmount() +"元");
		viewholder.wuzhoucard_sel_shibai.setText(mListdata.get(position).getStatus());
		viewholder.wuzhoucard_sel_shijian.setText(mListdata.get(position).getTxnTime());
		viewholder.wuzhoucard_shanghuhao.setText(mListdata.get(position).getMerchantNo());

		return convertView;
	}
	static class Viewholder {
		/** 交易类型 */
		TextView wuzhoucard_state;
		/** 金额 */
		TextView wuzhoucard_limit_date;
		TextView wuzhoucard_no;
		TextView wuzhoucard_jiaoyiriqi;
		/** 状态 */
		TextView wuzhoucard_sel_shibai;
		/** 交易时间 */
		TextView wuzhoucard_sel_shijian;
		/** 商户号 */
		TextView wuzhoucard_shanghuhao;
	}
}
