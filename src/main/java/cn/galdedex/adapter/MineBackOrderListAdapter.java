/*
 * Binds BackOrderInfo records into rows of adapter_minebackorderlist with the goods image, name,
 * coupon number and a two-colour amount-and-state line. Tapping the picture opens
 * GoodsDetailActivity for the goods unless the order's oflag is "2". Tapping elsewhere on the row
 * opens BackOrderDetailActivity with the order id, state and oflag. setTextViewColor builds the
 * coloured line by colouring the first part grey and the rest orange.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.BackOrderInfo;
import cn.galdedex.imageloader.ImageLoader;
import cn.galdedex.util.Common;
import cn.galdedex.view.activity.BackOrderDetailActivity;
import cn.galdedex.view.activity.GoodsDetailActivity;

import java.util.ArrayList;

public class MineBackOrderListAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<BackOrderInfo> orderList;
	private ImageLoader imageLoader;
	
	public MineBackOrderListAdapter(Context context, ArrayList<BackOrderInfo> orderList) {
		super();
		this.context = context;
		this.orderList = orderList;
		imageLoader = ImageLoader.getInstance(context);
		imageLoader.configureImageLoader(R.mipmap.default_goodslist, Common.dip2px(context, 100), Common.dip2px(context, 80));
	}

	@Override
	public int getCount() {
		// The order list must not be null; its size is read directly.
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_minebackorderlist, null);
			viewholder.pic = (ImageView) convertView.findViewById(R.id.adapter_backorder_item_pic);
			viewholder.name = (TextView) convertView.findViewById(R.id.adapter_backorder_item_name);
			viewholder.info = (TextView) convertView.findViewById(R.id.adapter_backorder_item_info);
			viewholder.info2 = (TextView) convertView.findViewById(R.id.adapter_backorder_item_info2);
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}
		final BackOrderInfo item = orderList.get(position);
		imageLoader.displayImage(item.getShowImage(), viewholder.pic);
		viewholder.name.setText(item.getGoodsName());
		viewholder.info.setText("券号：" + item.getOrderNumber());
		// An amount of "30" makes the grey part "金额：￥30" plus four spaces, followed by the state
		// name in orange.
		setTextViewColor(viewholder.info2, "金额：￥" + item.getAllPrice() + "    ", item.getStateName());
		
		// These values are read at bind time and captured for the listeners, so a tap uses the
		// order shown when the row was last bound.
		final String goodsId = item.getGoodsId();
		final String orderId = item.getOrderId();
		final String orderState = item.getState();
		final String orderType = item.getOflag();//订单类型
		viewholder.pic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Orders whose oflag is "2" ignore taps on the picture. Any other oflag, including
				// null, opens the goods detail.
				if(!"2".equals(item.getOflag())){
				context.startActivity(new Intent(context, GoodsDetailActivity.class).putExtra("goodsId", goodsId));
				}
			}
		});
		// The row's listener is replaced on every bind, so a recycled row opens its current order
		// rather than an earlier one.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, BackOrderDetailActivity.class)
				.putExtra("orderId", orderId)
				.putExtra("orderState", orderState)
				.putExtra("orderType", orderType));
			}
		});
		return convertView;
	}
	
	/**
	 * 设置TextView中文体显示部分字体颜色(前灰后橙)
	 * @param tv
	 * @param first
	 * @param second
	 */
	private void setTextViewColor(TextView tv, String first, String second) {
		// The span ranges are [0, first.length) in grey and [first.length, end) in orange, and
		// EXCLUSIVE_EXCLUSIVE keeps them from growing over text inserted at their edges. An empty
		// second part leaves the orange span zero-length.
		SpannableString sp = new SpannableString(first+second);
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#FC8024")), first.length(), sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(sp);
	}
	
	static class Viewholder {
		ImageView pic;// 商品图片
		TextView name;// 商品名称
		TextView info;// 券号
		TextView info2;// 金额
	}

}
