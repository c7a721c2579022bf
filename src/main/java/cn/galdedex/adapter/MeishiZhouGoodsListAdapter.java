/*
 * Binds a list of GoodsItem records into rows of adapter_meishizhougoodslist for an event's goods,
 * showing the name, prefix-plus-brief text, member and original prices, distance, valid date,
 * remaining amount and a state button. getView reuses rows through the Viewholder stored in the
 * view tag and loads each picture through the ImageLoader configured in the constructor. A row's
 * button is enabled only when the goods state is "1". Tapping it then opens HuoDongOrderActivity
 * with the event id, event tag and purchase limit held by the adapter, or opens LoginActivity when
 * ComSharePce reports no login.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.GoodsDetailData;
import cn.galdedex.bean.GoodsItem;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.imageloader.ImageLoader;
import cn.galdedex.util.Common;
import cn.galdedex.view.activity.HuoDongOrderActivity;
import cn.galdedex.view.activity.LoginActivity;

import java.util.ArrayList;

public class MeishiZhouGoodsListAdapter extends BaseAdapter {

	private ArrayList<GoodsItem> data;
	private Context context;
	/**
	 * Event id and tag are not shown in rows; they are only forwarded unchanged as the "huodongId"
	 * and "huodongTag" extras of the order screen.
	 */
	private String huodongId, huodongTag;
	/**
	 * Forwarded as the "limit" extra of every order intent this adapter starts.
	 */
	private int limit;
	private ImageLoader imageLoader;
	public MeishiZhouGoodsListAdapter(Context context, ArrayList<GoodsItem> data, String huodongId, String huodongTag, int limit) {
		super();
		this.context = context;
		this.data = data;
		this.huodongId = huodongId;
		this.huodongTag = huodongTag;
		this.limit = limit;
		imageLoader = ImageLoader.getInstance(context);
		// Every goods picture gets the R.mipmap.default_goodslist placeholder and a target size of
		// dip2px(100) by dip2px(80).
		imageLoader.configureImageLoader(R.mipmap.default_goodslist, Common.dip2px(context, 100), Common.dip2px(context, 80));
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String getItem(int position) {
		// Returns the goods id string rather than the GoodsItem, so callers of getItem receive
		// only the id.
		return data.get(position).getGoodsId();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder viewholder;
		// Inflation and view lookups happen only for a new row; a recycled row takes its cached
		// lookups from the tag.
		if (convertView == null) {
			viewholder = new Viewholder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_meishizhougoodslist, null);
			viewholder.pic = (ImageView) convertView.findViewById(R.id.goods_item_pic);
			viewholder.tag = (ImageView) convertView.findViewById(R.id.goods_item_tag);
			viewholder.name = (TextView) convertView.findViewById(R.id.goods_item_name);
			viewholder.desc= (TextView) convertView.findViewById(R.id.goods_item_desc);
			viewholder.currect_price = (TextView) convertView.findViewById(R.id.goods_item_xianjian);
			viewholder.original_price = (TextView) convertView.findViewById(R.id.goods_item_yuanjian);
			viewholder.distance = (TextView) convertView.findViewById(R.id.goods_item_distance);
			viewholder.goods_item_date = (TextView) convertView.findViewById(R.id.goods_item_date);
			viewholder.state = (Button) convertView.findViewById(R.id.goods_item_state);
			viewholder.amount = (TextView) convertView.findViewById(R.id.goods_item_amount);
			// The strike-through bit is ORed onto the paint's existing flags so the other flags
			// survive. It is set once at creation because the paint stays with the recycled view.
			viewholder.original_price.getPaint().setFlags(viewholder.original_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中间划线
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}
		
		final GoodsItem item = data.get(position);
		viewholder.name.setText(item.getGoodsName());
		// The description is the prefix followed by the brief, with null parts skipped: prefix "A"
		// and brief null give "A", and both null give an empty line.
		String name = "";
		if(item.getGoodsPrefix()!=null){
		name = name+item.getGoodsPrefix();
		}
		if(item.getBrief()!=null){
			name =  name+item.getBrief();
		}
		viewholder.desc.setText(name);
		viewholder.currect_price.setText(item.getMemberPrice() + "元");
		viewholder.original_price.setText(item.getOriginalPrice() + "元");
		// A range of exactly "0" clears the distance; any other value gets "km" appended, so "1.2"
		// shows "1.2km".
		viewholder.distance.setText("0".equals(item.getRange()) ? "" : item.getRange() + "km");
		viewholder.state.setText(item.getGoodsStateName());
		viewholder.goods_item_date.setText(item.getValidDate());
		// Both branches set the text, background and enabled state, because a recycled row would
		// otherwise keep the button state of the goods it showed before.
		if ("1".equals(item.getGoodsState())) {
			viewholder.state.setText("立即购买");
			viewholder.state.setBackgroundResource(R.drawable.button_orange_3r);
			viewholder.state.setEnabled(true);
		} else {
			viewholder.state.setText(item.getGoodsStateName());
			viewholder.state.setBackgroundResource(R.drawable.button_click_false);
			viewholder.state.setEnabled(false);
		}
		viewholder.amount.setText("剩" + Common.subZeroAndDot(item.getAmount()));
		
		imageLoader.displayImage(item.getShowImage(), viewholder.pic);
		
		// Carries only the member and original prices; it goes to the order screen as the "info"
		// extra.
		final GoodsDetailData.Goodsinfo mGoodsinfo = new GoodsDetailData.Goodsinfo();
		mGoodsinfo.setMemberPrice(item.getMemberPrice());
		mGoodsinfo.setOriginalPrice(item.getOriginalPrice());
		viewholder.state.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The state is checked again at tap time, so the order screen opens only for goods
				// in state "1".
				if("1".equals(item.getGoodsState())){//进入预约页
					// The login status is read fresh on each tap, not when the row is bound.
					if (new ComSharePce(context).getLoginStatus()) {//如果已登录
						Intent intent = new Intent(context, HuoDongOrderActivity.class);
						intent.putExtra("goodsId", item.getGoodsId());
						intent.putExtra("huodongId", huodongId);
						intent.putExtra("huodongTag", huodongTag);
						intent.putExtra("info",mGoodsinfo);
						intent.putExtra("goodsName", item.getGoodsName());
						intent.putExtra("limit", limit);
						context.startActivity(intent);
					} else {
						// Without a login only LoginActivity opens, with no goods extras, so no
						// order screen follows from this tap.
						context.startActivity(new Intent(context, LoginActivity.class));
					}
					
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Caches the row's child views so that recycled rows skip the findViewById lookups.
	 */
	static class Viewholder {
		ImageView pic,tag;//商品图片,商品推荐(上新，热款等)
		TextView name;//商品名
		TextView  desc,distance;//别名简介  距离
		TextView currect_price, original_price;//现价,原价
		TextView goods_item_date;//有效日期
		TextView amount;//剩余数量
		Button state;//商品状态
	}
}
