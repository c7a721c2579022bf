/*
 * Shows a list of cards, one row per VipCardData, each giving the card number as returned by
 * Common.maskCardNo and the card balance after a fixed label. Rows are recycled through a
 * Viewholder kept in the view tag, and both texts are reset on every bind, so a reused row never
 * keeps another card's values.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.VipCardData;
import cn.galdedex.util.Common;

import java.util.ArrayList;

/**
 * 礼品卡列表
 */
public class GiftCardAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<VipCardData> mDataList;

    public GiftCardAdapter(Context context, ArrayList<VipCardData> dataList) {
        this.context = context;
        this.mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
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
        final Viewholder viewholder;
        // Inflation and view lookup happen only for a new row; a recycled row gets its holder back
        // through getTag.
        if (convertView == null) {
            viewholder = new Viewholder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_giftcardlist, null);
            viewholder.unioncard_item_bank = (TextView) convertView.findViewById(R.id.unioncard_item_bank);
            viewholder.unioncard_item_number = (TextView) convertView.findViewById(R.id.unioncard_item_number);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }
        viewholder.unioncard_item_bank.setText(Common.maskCardNo(mDataList.get(position).getCardNo()));
        // The label comes first, so the balance is appended by string concatenation whatever its
        // type: a balance of 50 shows as 卡内余额：50.
        viewholder.unioncard_item_number.setText("卡内余额：" + mDataList.get(position).getBalance());
        return convertView;
    }

    static class Viewholder {
        TextView unioncard_item_bank;
        TextView unioncard_item_number;
    }
}
