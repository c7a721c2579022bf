/*
 * Shows a merchant's AdvertImage pictures, one image per adapter_imagetxtlist row, with that row's
 * text view hidden. The constructor sizes the ImageLoader to the full screen width, and getView
 * reuses rows through the Viewholder kept in the view tag.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.AdvertImage;
import cn.galdedex.imageloader.ImageLoader;

import java.util.ArrayList;

/**
 * 商家详细:多图
 */
public class MerchantImageAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AdvertImage> picture=null;
	private ImageLoader imageLoader;

	public MerchantImageAdapter(Context context,
			ArrayList<AdvertImage> picture) {
		super();
		this.picture = picture;
		this.context = context;
		imageLoader = ImageLoader.getInstance(context);
		// Integer division runs before the multiply: a width of 1080 gives 1080 / 4 = 270 and 270
		// × 3 = 810, and 1081 also gives 810.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Height is 3/4 of the width.
		imageLoader.configureImageLoader(R.mipmap.default_header, dm.widthPixels, dm.widthPixels / 4 * 3);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView never reads from it.
		return picture == null ? 0 : picture.size();
	}

	@Override
	public Object getItem(int position) {
		return picture.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_imagetxtlist, null);
			viewholder.merchantdetails_txt_txt = (TextView) convertView .findViewById(R.id.merchantdetails_txt_txt);
			viewholder.merchantdetails_img_pic = (ImageView) convertView.findViewById(R.id.merchantdetails_img_pic);
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}
		// The shared layout's text view is hidden on every bind, leaving only the picture.
		viewholder.merchantdetails_txt_txt.setVisibility(View.GONE);
		imageLoader.displayImage(picture.get(position).getImage(), viewholder.merchantdetails_img_pic);
		return convertView;
	}

	static class Viewholder {
		ImageView merchantdetails_img_pic;//图
		TextView merchantdetails_txt_txt;//文字
	}
}
