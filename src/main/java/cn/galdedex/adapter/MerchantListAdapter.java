/*
 * Binds MerchantItem records into rows of adapter_merchantlist, showing the signboard image, name,
 * protocol icons, comment count, per-person spend, classification with business circle, distance
 * and star rating. getView reuses rows through the Viewholder stored in the view tag and loads the
 * signboard through the ImageLoader sized in the constructor.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.MerchantItem;
import cn.galdedex.imageloader.ImageLoader;
import cn.galdedex.util.Common;

import java.util.ArrayList;

public class MerchantListAdapter extends BaseAdapter {

	private ArrayList<MerchantItem> data;
	private Context context;
	private ImageLoader imageLoader;

	public MerchantListAdapter(Context context, ArrayList<MerchantItem> data) {
		super();
		this.context = context;
		this.data = data;
		imageLoader = ImageLoader.getInstance(context);
		// Shop pictures use the R.mipmap.default_shoplist placeholder with a target size of
		// dip2px(100) by dip2px(80).
		imageLoader.configureImageLoader(R.mipmap.default_shoplist, Common.dip2px(context, 100), Common.dip2px(context, 80));
	}

	@Override
	public int getCount() {
		// The list must not be null; its size is read directly.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_merchantlist, null);
			viewholder.pic = (ImageView) convertView.findViewById(R.id.merchant_item_pic);
			viewholder.tag = (ImageView) convertView.findViewById(R.id.merchant_item_tag);
			viewholder.card = (ImageView) convertView.findViewById(R.id.merchant_icon_card);
			viewholder.tuan = (ImageView) convertView.findViewById(R.id.merchant_icon_tuan);
			viewholder.name = (TextView) convertView.findViewById(R.id.merchant_item_name);
			viewholder.ratingBar = (RatingBar) convertView.findViewById(R.id.merchant_item_rating);
			viewholder.evaluates = (TextView) convertView.findViewById(R.id.merchant_item_evaluates);
			viewholder.mincost = (TextView) convertView.findViewById(R.id.merchant_item_mincost);
			viewholder.config = (TextView) convertView.findViewById(R.id.merchant_item_config);
			viewholder.distance = (TextView) convertView.findViewById(R.id.merchant_item_distance);
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}

		MerchantItem item = data.get(position);
		viewholder.name.setText(item.getName());
		//协议类型:1协议，2储值卡，3协议＋储值卡
		if ("1".equals(item.getProtocolType())) {
			viewholder.card.setVisibility(View.GONE);
			viewholder.tuan.setVisibility(View.VISIBLE);
		} else if ("2".equals(item.getProtocolType())) {
			viewholder.card.setVisibility(View.VISIBLE);
			viewholder.tuan.setVisibility(View.GONE);
		} else if ("3".equals(item.getProtocolType())) {
			viewholder.card.setVisibility(View.VISIBLE);
			viewholder.tuan.setVisibility(View.VISIBLE);
		} else {
			viewholder.card.setVisibility(View.GONE);
			viewholder.tuan.setVisibility(View.GONE);
		}
		viewholder.evaluates.setText(item.getSumComment() + "评价");
		// Spend appears only when it is non-empty and not "0": "50" shows as "人均消费50元". Otherwise
		// the text is cleared so a recycled row drops the previous merchant's figure.
		if(!TextUtils.isEmpty(item.getConsumptionPerson())&&!"0".equals(item.getConsumptionPerson())){
		viewholder.mincost.setText( "人均消费" + item.getConsumptionPerson() + "元");
		}else{
			viewholder.mincost.setText("");
		}
		// The two names are joined with no separator between them.
		viewholder.config.setText(item.getMainClassifyName() + item.getBusinessCircleName());
		viewholder.distance.setText(item.getRange() + "km");
		// A score such as "4.0" gives four stars. Float.parseFloat throws NumberFormatException
		// for non-numeric text and NullPointerException for null.
		float score=Float.parseFloat(item.getScore());
		viewholder.ratingBar.setRating(score);
		
		imageLoader.displayImage(item.getSignboard(), viewholder.pic);
		
		return convertView;
	}

	static class Viewholder {
		ImageView pic, tag;// 商家图片,商家推荐(上新，热款等)
		ImageView card;// 储值卡
		ImageView tuan;// 团购
		TextView name;// 商家名
		TextView distance;// 距离
		RatingBar ratingBar;
		TextView evaluates;// 评价
		TextView mincost;// 人均消费
		TextView config;// 分类与商圈
	}
}
