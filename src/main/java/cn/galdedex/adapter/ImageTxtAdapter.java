/*
 * Shows picture-and-text rows for a goods detail, one per Pictures entry, each with its name text
 * and an image loaded through ImageLoader. The constructor sets the loader's placeholder and
 * target size from the screen width before any row is bound.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.GoodsDetailData;
import cn.galdedex.imageloader.ImageLoader;

import java.util.ArrayList;

/**
 * 图文介绍列表适配器
 */
public class ImageTxtAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<GoodsDetailData.Pictures> picture=null;
	private ImageLoader imageLoader;

	public ImageTxtAdapter(Context context, ArrayList<GoodsDetailData.Pictures> picture)
	{
		this.context = context;
		this.picture = picture;
		imageLoader = ImageLoader.getInstance(context);
		// Integer division runs before the multiply, so a 1080-pixel width gives 270*3 = 810, and
		// a 1082-pixel width also gives 810.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Sizes images to the full screen width at 4:3.
		imageLoader.configureImageLoader(R.mipmap.default_header, dm.widthPixels, dm.widthPixels/4*3);
	}

	@Override
	public int getCount()
	{
		// A null list counts as zero rows, so the list never calls getItem or getView, both of
		// which index the list without a null check.
		return picture == null ? 0 : picture.size();
	}

	@Override
	public Object getItem(int position)
	{
		return picture.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final Viewholder viewholder;
		if (convertView == null)
		{
			viewholder = new Viewholder();
			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.adapter_imagetxtlist, null);
			viewholder.merchantdetails_txt_txt = (TextView) convertView.findViewById(R.id.merchantdetails_txt_txt);
			viewholder.merchantdetails_img_pic = (ImageView) convertView.findViewById(R.id.merchantdetails_img_pic);
			convertView.setTag(viewholder);
		}
		else
		{
			viewholder = (Viewholder) convertView.getTag();
		}
	// TextUtils.isEmpty is true for null as well as "", so a missing name clears the text instead
	// of showing "null". The clear is needed because a recycled row may still hold an earlier
	// name.
	if(TextUtils.isEmpty(picture.get(position).getName())){
		viewholder.merchantdetails_txt_txt.setText("");
	}else{
		viewholder.merchantdetails_txt_txt.setText("" + picture.get(position).getName());
	}
		imageLoader.displayImage(picture.get(position).getPicture(), viewholder.merchantdetails_img_pic);
		return convertView;
	}

	static class Viewholder
	{
		TextView merchantdetails_txt_txt;
		ImageView merchantdetails_img_pic;
	}
}
