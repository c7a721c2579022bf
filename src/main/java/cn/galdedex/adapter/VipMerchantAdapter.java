/*
 * Fills a merchant list in which each row shows name, protocol icons, comment count, member-card
 * discount, category and address, distance, score and picture. The constructor configures the
 * ImageLoader with a placeholder and a target size, and getView hands each row's image to it. A
 * holder kept in the row tag saves view lookups on recycled rows. The icons, texts, rating and
 * image are set on every call, so recycled rows carry nothing from their previous merchant.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.graphics.Color;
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

/**
 * 会员商家Adapter
 *
 */
public class VipMerchantAdapter extends BaseAdapter {

	/**  商家列表 */
	private ArrayList<MerchantItem> data;

	/**  图片加载 **/
	private ImageLoader imageLoader;

	/** 上下文 */
	private Context context;

	/**
	 * 商家Adapter构造方法
	 *
	 * @param context 上下文
	 * @param data 商家列表
	 */
	public VipMerchantAdapter(Context context, ArrayList<MerchantItem> data) {
		this.context = context;
		this.data = data;

		// Uses R.mipmap.default_shoplist as the placeholder, with the sizes Common.dip2px gives
		// for 100 and 80.
		imageLoader = ImageLoader.getInstance(context);
		imageLoader.configureImageLoader(R.mipmap.default_shoplist, Common.dip2px(context, 100), Common.dip2px(context, 80));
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
		// The position doubles as the id, so ids stay stable only while the list order does.
		return position;
	}

	/**
	 * 获取第position条数据的视图
	 * @param position 数据位置
	 * @param convertView 缓存视图
	 * 
	 * @return View 相应内容的视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder viewholder;
		if (convertView == null) {
			viewholder = new Viewholder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_merchantlist, null);

			viewholder.pic = (ImageView) convertView.findViewById(R.id.merchant_item_pic);
			viewholder.tag = (ImageView) convertView.findViewById(R.id.merchant_item_tag);
			viewholder.name = (TextView) convertView.findViewById(R.id.merchant_item_name);
			viewholder.card = (ImageView) convertView.findViewById(R.id.merchant_icon_card);
			viewholder.tuan = (ImageView) convertView.findViewById(R.id.merchant_icon_tuan);
			viewholder.ratingBar = (RatingBar) convertView.findViewById(R.id.merchant_item_rating);
			viewholder.evaluates = (TextView) convertView.findViewById(R.id.merchant_item_evaluates);
			viewholder.mincost = (TextView) convertView.findViewById(R.id.merchant_item_mincost);
			viewholder.config = (TextView) convertView.findViewById(R.id.merchant_item_config);
			viewholder.distance = (TextView) convertView.findViewById(R.id.merchant_item_distance);

			// The discount badge colours do not change per merchant, so they are set once at
			// inflation.
			viewholder.mincost.setBackgroundColor(Color.parseColor("#fb7128"));
			viewholder.mincost.setTextColor(Color.WHITE);
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}

		MerchantItem item = data.get(position);
		viewholder.name.setText(item.getName());
		// Protocol type picks the icons: 1 shows tuan only, 2 shows card only, 3 shows both, and
		// anything else, null included, shows neither. Calling equals on the literal avoids a null
		// dereference.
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

		// A missing or "0" discount hides the badge; a discount of 8.5 would read 会员卡8.5折.
		if (TextUtils.isEmpty(item.getWzDiscounts())||"0".equals(item.getWzDiscounts())) {
			viewholder.mincost.setVisibility(View.GONE);
		} else {
			viewholder.mincost.setVisibility(View.VISIBLE);
			viewholder.mincost.setText("会员卡" + item.getWzDiscounts() + "折");
		}

		// Category and address are joined by a full-width space.
		viewholder.config.setText(item.getMainClassifyName() + "　" + item.getRegisterAddress());
		// The range is shown as given plus km, so 1.2 reads 1.2km.
		viewholder.distance.setText(item.getRange() + "km");

		// The score must be numeric text: null throws NullPointerException and other text throws
		// NumberFormatException, ending the bind.
		float score = Float.parseFloat(item.getScore());
		viewholder.ratingBar.setRating(score);

		imageLoader.displayImage(item.getImage(), viewholder.pic);

		return convertView;
	}
	
	/**
	 * 类说明:
	 * 定义ListView缓存控件及布局
	 */
	static class Viewholder {
		/** 图标  **/
		ImageView pic;
		ImageView tag;
		/** 名称 **/
		TextView  name;
		/** 卡图标 **/
		ImageView card;
		/** 团购图标 **/
		ImageView tuan;
		/** 评分 **/
		RatingBar ratingBar;
		/** 评价 **/
		TextView  evaluates;
		/** 会员卡折扣 */
		TextView mincost;
		/** 主营分类及地址 **/
		TextView  config;
		/** 距离 **/
		TextView distance;
	}
}
