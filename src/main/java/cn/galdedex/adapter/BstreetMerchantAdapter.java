/*
 * Lists merchants as rows showing a signboard picture, name, landmark, classification, a distance
 * label and two badge icons. The constructor passes Common.getWidth and dip2px of 160 to the
 * ImageLoader as its two sizes. getView reuses rows through a tag-stored Viewholder and then maps
 * each item's protocol type onto the visibility of the card and tuan badges. Rows are bound only
 * by position, since getItem returns null and getItemId returns 0 for every position.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.BstreetMerchantItem;
import cn.galdedex.imageloader.ImageLoader;
import cn.galdedex.util.Common;

import java.util.ArrayList;

public class BstreetMerchantAdapter extends BaseAdapter {

	private Context context;
	private ImageLoader imageLoader;
	private ArrayList<BstreetMerchantItem> merchants;

	public BstreetMerchantAdapter(Context context,
			ArrayList<BstreetMerchantItem> merchants) {
		this.context = context;
		this.merchants = merchants;
		imageLoader = ImageLoader.getInstance(context);
		imageLoader.configureImageLoader(R.mipmap.default_shoplist, Common.getWidth(context),
				Common.dip2px(context, 160));
	}

	@Override
	public int getCount() {
		return merchants.size();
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
					R.layout.adapter_bstreetmerchantlist, null);
			viewholder.merchant_img_pic = (ImageView) convertView
					.findViewById(R.id.merchant_img_pic);
			viewholder.card = (ImageView) convertView
					.findViewById(R.id.merchant_icon_card);
			viewholder.tuan = (ImageView) convertView
					.findViewById(R.id.merchant_icon_tuan);
			viewholder.merchant_txt_name1 = (TextView) convertView
					.findViewById(R.id.merchant_txt_name1);
			viewholder.merchant_txt_name2 = (TextView) convertView
					.findViewById(R.id.merchant_txt_name2);
			viewholder.merchant_txt_name3 = (TextView) convertView
					.findViewById(R.id.merchant_txt_name3);
			viewholder.merchant_txt_name4 = (TextView) convertView
					.findViewById(R.id.merchant_txt_name4);
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}
		BstreetMerchantItem item = merchants.get(position);
		// Each branch sets both badges explicitly, because a recycled row would otherwise keep the
		// badges of the merchant it last showed. Type "1" shows only tuan, "2" only card and "3"
		// both. Any other value, null included, hides both, since "1".equals(null) is false.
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

		viewholder.merchant_txt_name1.setText(item.getMerchantName());
		viewholder.merchant_txt_name2.setText(item.getLandmarkName());
		viewholder.merchant_txt_name3.setText(item.getClassifyName());
		// The range is appended in whatever string form getRange gives, followed by Km. A range of
		// 1.5 shows as "1.5Km", with no rounding or unit conversion here.
		viewholder.merchant_txt_name4.setText(item.getRange() + "Km");
		// Loaded on every bind, recycled rows included, so a reused ImageView is pointed at the
		// current merchant's signboard.
		imageLoader.displayImage(item.getSignboard(),
				viewholder.merchant_img_pic);
		return convertView;
	}

	static class Viewholder {
		ImageView merchant_img_pic;
		TextView merchant_txt_name1;
		TextView merchant_txt_name2;
		TextView merchant_txt_name3;
		TextView merchant_txt_name4;
		ImageView card;
		ImageView tuan;
	}

}
