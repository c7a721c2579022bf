/*
 * Lists street entries with a picture and a name per row, reusing inflated adapter_circlebdetail
 * rows through a tag-stored Viewholder. Unlike the other adapters here, getItem returns the street
 * name string at the position rather than an item object.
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
import cn.galdedex.bean.CircleBdetailData.GStreetList;
import cn.galdedex.imageloader.ImageLoader;
import cn.galdedex.util.Common;

import java.util.ArrayList;

public class CircleBdetailAdapter extends BaseAdapter {

	private Context context;
	private ImageLoader imageLoader;
	private ArrayList<GStreetList> streetList;

	public CircleBdetailAdapter(Context context,
			ArrayList<GStreetList> streetList) {
		this.context = context;
		this.streetList = streetList;
		imageLoader = ImageLoader.getInstance(context);
		// The width from Common.getWidth and the height from dip2px of 160 are given to the loader
		// once, before any row binds.
		imageLoader.configureImageLoader(R.mipmap.default_shoplist,
				Common.getWidth(context), Common.dip2px(context, 160));
	}

	@Override
	public int getCount() {
		return streetList.size();
	}

	@Override
	public String getItem(int position) {
		// Returning the name means AdapterView.getItemAtPosition yields the street name directly
		// for this adapter.
		return streetList.get(position).getStreetName();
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
					R.layout.adapter_circlebdetail, null);
			viewholder.gtxt_img = (ImageView) convertView
					.findViewById(R.id.gtxt_img);
			viewholder.gtxt_name = (TextView) convertView
					.findViewById(R.id.gtxt_name);
			viewholder.gtxt_info = (TextView) convertView
					.findViewById(R.id.gtxt_info);
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}
		GStreetList item = streetList.get(position);
		// Name and image are both rebound each call, so a recycled row shows only the current
		// street.
		viewholder.gtxt_name.setText(item.getStreetName());
		imageLoader.displayImage(item.getImage(),
				viewholder.gtxt_img);
		return convertView;
	}

	static class Viewholder {
		ImageView gtxt_img;
		TextView gtxt_name;
		TextView gtxt_info;
	}

}
