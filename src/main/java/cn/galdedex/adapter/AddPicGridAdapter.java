/*
 * Backs a grid of chosen local pictures that ends with an add-picture cell while fewer than five
 * are present. getCount and getView share one rule: for a list of n paths below five, positions 0
 * to n-1 load paths through displayLocationImage and position n shows the add icon. At five or
 * more, every position is a picture. Each cell's Viewholder records the position it was last bound
 * to.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.galdedex.R;
import cn.galdedex.imageloader.ImageLoader;
import cn.galdedex.util.Common;

import java.util.ArrayList;

public class AddPicGridAdapter extends BaseAdapter {
	private ImageLoader imageLoader;
	private ArrayList<String> mList = new ArrayList<String>();
	private Context context;

	public AddPicGridAdapter(Context context, ArrayList<String> mList) {
		this.mList = mList;
		this.context = context;
		imageLoader = ImageLoader.getInstance(context);
		imageLoader.configureImageLoader(R.mipmap.default_goodslist, Common.dip2px(context, 60),
				Common.dip2px(context, 60));
	}

	@Override
	public int getCount() {
		// one extra cell for the "add picture" button until five pictures are chosen
		return mList.size() >= 5 ? mList.size() : mList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// No item object or id is supplied for any position, the add cell included.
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
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.adapter_discuss_item, null);

			viewholder.item_grida_image = (ImageView) convertView
					.findViewById(R.id.item_grida_image);
			viewholder.position = position;
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}
		// Example: with two paths getCount gives 3, positions 0 and 1 load mList.get(0) and
		// mList.get(1), and position 2 equals mList.size() so it gets the add icon.
		if (mList.size() < 5) {
			if (position == mList.size()) {
				viewholder.item_grida_image
						.setImageResource(R.mipmap.icon_addpic_unfocused);
			} else {
				imageLoader.displayLocationImage(mList.get(position), viewholder.item_grida_image);
			}
		} else {
			imageLoader.displayLocationImage(mList.get(position), viewholder.item_grida_image);
		}
		// Reassigned on every bind because a recycled view still carries the position set when it
		// was first created.
		viewholder.position = position;
		return convertView;
	}

	public static class Viewholder {
		ImageView item_grida_image;
		public int position;
	}
}
