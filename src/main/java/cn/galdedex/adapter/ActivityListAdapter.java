/*
 * Feeds a ListView with one row per ActivityRespItem, showing its picture, name and state label.
 * The constructor configures the ImageLoader once. getView inflates adapter_activitylist only when
 * no recycled row is offered, and caches the three child views in a Viewholder stored as the row's
 * tag so later binds skip findViewById. The list is held by reference, so changes to it show only
 * after the adapter is notified.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.ActivityRespItem;
import cn.galdedex.imageloader.ImageLoader;
import cn.galdedex.util.Common;
import cn.galdedex.view.widget.RoundedImageView;

import java.util.ArrayList;

public class ActivityListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ActivityRespItem> data;
	private ImageLoader imageLoader;

	public ActivityListAdapter(Context context,
			ArrayList<ActivityRespItem> data) {
		this.context = context;
		this.data = data;
		imageLoader = ImageLoader.getInstance(context);
		// The placeholder resource and two sizes, both Common.dip2px of 60, are set here once
		// rather than on every bind.
		imageLoader.configureImageLoader(R.mipmap.default_goodslist, Common.dip2px(context, 60),
				Common.dip2px(context, 60));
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
		// The position doubles as the id, so an item's id shifts whenever items before it are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder viewholder;
		if (convertView == null) {
			viewholder = new Viewholder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_activitylist, null);
			viewholder.pic = (RoundedImageView) convertView
					.findViewById(R.id.activity_item_pic);
			viewholder.name = (TextView) convertView
					.findViewById(R.id.activity_item_name);
			viewholder.state = (TextView) convertView
					.findViewById(R.id.activity_item_state);
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}
		ActivityRespItem item = data.get(position);
		viewholder.name.setText(item.getName());
		viewholder.state.setText(item.getStateName());
		// Every row gets the same fixed red background behind the state text, whatever the item's
		// state.
		viewholder.state.setBackgroundColor(Color.parseColor("#EF6D6D"));
		imageLoader.displayImage(item.getImage(), viewholder.pic);
		return convertView;
	}

	static class Viewholder {
		RoundedImageView pic;
		TextView name;
		TextView state;
	}
}
