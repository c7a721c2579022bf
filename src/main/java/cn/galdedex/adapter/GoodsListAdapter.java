/*
 * Binds goods rows: picture, name, a description built from prefix and brief, member and original
 * prices in 元, distance, a prepay line and a free-booking tag. The constructor sets up the
 * ImageLoader from getInstance with the default_goodslist placeholder and sizes from Common.dip2px
 * of 100 and 80, and getView hands each row's image URL to it. getItem returns the goods id rather
 * than the item.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.GoodsItem;
import cn.galdedex.imageloader.ImageLoader;
import cn.galdedex.util.Common;

import java.util.ArrayList;

/**
 * 商品列表适配器
 */
public class GoodsListAdapter extends BaseAdapter
{
	private ArrayList<GoodsItem> data;
	private Context context;
	private ImageLoader imageLoader;

	public GoodsListAdapter(Context context,ArrayList<GoodsItem> data)
	{
		this.context = context;
		this.data = data;
		imageLoader = ImageLoader.getInstance(context);
		imageLoader.configureImageLoader(R.mipmap.default_goodslist, Common.dip2px(context, 100), Common.dip2px(context, 80));
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public String getItem(int position)
	{
		return data.get(position).getGoodsId();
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
		if(convertView==null){
			viewholder=new Viewholder();
			convertView=LayoutInflater.from(context).inflate(R.layout.adapter_goodslist, null);
			viewholder.pic  = (ImageView) convertView.findViewById(R.id.goods_item_pic);
			viewholder.tag  = (ImageView) convertView.findViewById(R.id.goods_item_tag);
			viewholder.name = (TextView) convertView.findViewById(R.id.goods_item_name);
			viewholder.desc = (TextView) convertView.findViewById(R.id.goods_item_desc);
			viewholder.currect_price = (TextView) convertView.findViewById(R.id.goods_item_xianjian);
			viewholder.original_price = (TextView) convertView.findViewById(R.id.goods_item_yuanjian);
			viewholder.distance = (TextView) convertView.findViewById(R.id.goods_item_distance);
			viewholder.prepay = (TextView) convertView.findViewById(R.id.goods_item_yufujia);

			// The strike-through is set once, when the row is inflated; the flag stays on that
			// TextView's paint, so later binds of the recycled row need not repeat it.
			viewholder.original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			convertView.setTag(viewholder);
		}else{
			viewholder=(Viewholder) convertView.getTag();
		}

		GoodsItem item=data.get(position);
		viewholder.name.setText(item.getGoodsName());
		// Prefix then brief are joined, each skipped when null: prefix "A" and brief "B" give
		// "AB", and both null give an empty description.
		String desc = "";
		if(item.getGoodsPrefix()!= null){
			desc += item.getGoodsPrefix();
		}
		if(item.getBrief()!= null){
			desc += item.getBrief();
		}
		viewholder.desc.setText(desc);
		viewholder.currect_price.setText(item.getMemberPrice()+"元");
		viewholder.original_price.setText(item.getOriginalPrice()+"元");
		// A range of exactly "0" shows no distance; any other value gets "km" appended, so "2.3"
		// shows as 2.3km.
		viewholder.distance.setText("0".equals(item.getRange())?"":(item.getRange()+"km"));
		viewholder.prepay.setText("预付"+item.getPayment()+"元");
		viewholder.tag.setImageResource(R.mipmap.icon_freebook);
		// Support "0" hides the prepay line and any other value shows it. The tag icon is set on
		// every bind but is visible only when isFreeBooking is "1". Both branches set visibility
		// because rows are recycled.
		if("0".equals(item.getSupport())){
			viewholder.prepay.setVisibility(View.GONE);
		}else{
			viewholder.prepay.setVisibility(View.VISIBLE);
		}
		if("1".equals(item.getIsFreeBooking())){
			viewholder.tag.setVisibility(View.VISIBLE);
		}else{
			viewholder.tag.setVisibility(View.GONE);
		}
		imageLoader.displayImage(item.getShowImage(), viewholder.pic);
		return convertView;
	}
	
	static class Viewholder {
		ImageView pic;
		ImageView tag;
		TextView name;
		TextView desc;
		TextView currect_price;
		TextView original_price;
		TextView distance;
		TextView prepay;
	}

}
