/*
 * Lists a goods item's merchants in rows of layout_merchant_info with name, rating bar, score
 * text, address, distance and a phone icon. Each row's icon carries the merchant's mobile string
 * as its view tag. One shared click listener reads that tag and passes it to alertShowPhone. That
 * method splits the string on "/" into numbers and shows them in a dialog list. Tapping a number
 * opens the dialer with it and closes the dialog.
 */
package cn.galdedex.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.GoodsDetailData;
import cn.galdedex.view.widget.UnScrollListView;

import java.util.ArrayList;

/**
 * 商家详细查看
 */
public class MerchantInfoAdapter extends BaseAdapter{
	
	private Context contetx;
	private ArrayList<GoodsDetailData.Merchants> allmerchant=null;
	/**
	 * A single listener serves every row; the number comes from the tag set during binding, so a
	 * recycled icon dials its current merchant.
	 */
	View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(android.view.View v) {
			alertShowPhone((String) v.getTag());
		}
	};
	
	public MerchantInfoAdapter(Context contetx,ArrayList<GoodsDetailData.Merchants> allmerchant) {
		super();
		this.allmerchant=allmerchant;
		this.contetx = contetx;
	}

	@Override
	public int getCount() {
		// A null merchant list counts as zero rows.
		if(allmerchant==null){
			return 0;
		}else{
			return allmerchant.size();
		}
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
		Viewholder viewholder = null;
		if (convertView == null) {
			viewholder = new Viewholder();
			convertView = LayoutInflater.from(contetx).inflate(R.layout.layout_merchant_info, null);
			viewholder.order_txt_name = (TextView) convertView.findViewById(R.id.order_txt_name);
			viewholder.order_rat_conut = (RatingBar) convertView.findViewById(R.id.order_rat_conut);
			viewholder.order_txt_conut = (TextView) convertView.findViewById(R.id.order_txt_conut);
			viewholder.order_txt_address = (TextView) convertView.findViewById(R.id.order_txt_address);
			viewholder.order_txt_dis = (TextView) convertView.findViewById(R.id.order_txt_dis);
			viewholder.order_call_phone = (ImageView) convertView.findViewById(R.id.order_call_phone);
			
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}
		
			GoodsDetailData.Merchants merchants = allmerchant.get(position);
			// The tag is rewritten on each bind, replacing the number left by the row's previous
			// merchant.
			viewholder.order_call_phone.setTag(merchants.getMobile());
			// A numeric score string such as "4.5" sets 4.5 stars, and null sets 0. A non-numeric
			// string throws NumberFormatException from Float.valueOf.
			if(merchants.getAvgScore()!=null){
				viewholder.order_rat_conut.setRating(Float.valueOf(merchants.getAvgScore()));
			}else{
				viewholder.order_rat_conut.setRating(0);
			}
			viewholder.order_txt_name.setText(merchants.getName());
			viewholder.order_txt_conut.setText(merchants.getAvgScore());
			viewholder.order_txt_address.setText(merchants.getRegisterAddress());
			// The range goes through a float before "Km" is appended, so "1.50" shows as "1.5Km".
			viewholder.order_txt_dis.setText(Float.valueOf(merchants.getRange())+"Km");
			viewholder.order_call_phone.setOnClickListener(clickListener);
			
		
		return convertView;
	}

	/**
	 * 拨打电话
	 * @param mPhone
	 */
	protected void alertShowPhone(final String mPhone) {
		View view=LayoutInflater.from(contetx).inflate(R.layout.dialog_show_phone, null);
		UnScrollListView phone_list=(UnScrollListView) view.findViewById(R.id.dialog_phone_list);
		// Each "/"-separated part becomes one list row: "111/222" gives two rows, and a string
		// without "/" gives one.
		ArrayAdapter<String> arr=new ArrayAdapter<String>(contetx,android.R.layout.simple_list_item_1,mPhone.split("/"));
		phone_list.setAdapter(arr);
		final AlertDialog dialog = new AlertDialog.Builder(contetx).create();
		
		// Zero spacing lets the inflated layout fill the dialog without extra padding.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
		phone_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// The tapped position indexes a fresh split of the same string, so it matches
					// the row the adapter built from the first split.
					Intent phoneIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+mPhone.split("/")[position]));
					// FLAG_ACTIVITY_NEW_TASK is required when the context used to start the dialer
					// is not an Activity.
					phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					contetx.startActivity(phoneIntent);
					dialog.dismiss();
			}
		});
		
	}

	static class Viewholder
	{	 TextView order_txt_name;//商家
	     RatingBar order_rat_conut ;//评分等级
		 TextView order_txt_conut ;//评分分数
		 TextView order_txt_address;//地址内容
		 TextView order_txt_dis ;//距离
		 ImageView order_call_phone;//拨打电话按钮
		 
	}

	
}
