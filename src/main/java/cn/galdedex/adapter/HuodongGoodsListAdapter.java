/*
 * Binds activity goods rows like the plain goods list, but each row has a buy button instead of a
 * prepay line. The button is enabled when the adapter-wide isStart flag is set or the item's goods
 * state is "1". A click sends a logged-in user to HuoDongOrderActivity with the goods id, activity
 * id, tag, limit, name and a price-only Goodsinfo; otherwise it opens LoginActivity. setStart
 * changes the flag and rebinds the rows so the buttons follow it.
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

/**
 * 活动商品列表适配器
 */
public class HuodongGoodsListAdapter extends BaseAdapter {
    private ArrayList<GoodsItem> data;
    private Context context;
    private ImageLoader imageLoader;
    /**
     * Shared by all rows: when true, every item's button is enabled whatever its goods state.
     */
    private boolean isStart = false;
    /**
     * Both values are passed unchanged to the order screen as the extras "huodongId" and
     * "huodongTag".
     */
    private String huodongId, huodongTag;
    /**
     * Passed unchanged to the order screen as the int extra "limit".
     */
    private int limit;

    public HuodongGoodsListAdapter(Context context, ArrayList<GoodsItem> data, String huodongId, String tag, int limit) {
        this.context = context;
        this.data = data;
        this.huodongId = huodongId;
        this.huodongTag = tag;
        this.limit = limit;
        imageLoader = ImageLoader.getInstance(context);
        imageLoader.configureImageLoader(R.mipmap.default_goodslist, Common.dip2px(context, 100), Common.dip2px(context, 80));
    }

    /**
     * notifyDataSetChanged makes the list rebind its visible rows, so each buy button takes the
     * new flag.
     */
    public void setStart(boolean isStart) {
        this.isStart = isStart;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public String getItem(int position) {
        return data.get(position).getGoodsId();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Viewholder viewholder;
        if (convertView == null) {
            viewholder = new Viewholder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_huodonggoodslist, null);
            viewholder.pic = (ImageView) convertView.findViewById(R.id.goods_item_pic);
            viewholder.tag = (ImageView) convertView.findViewById(R.id.goods_item_tag);
            viewholder.name = (TextView) convertView.findViewById(R.id.goods_item_name);
            viewholder.desc = (TextView) convertView.findViewById(R.id.goods_item_desc);
            viewholder.currect_price = (TextView) convertView.findViewById(R.id.goods_item_xianjian);
            viewholder.original_price = (TextView) convertView.findViewById(R.id.goods_item_yuanjian);
            viewholder.distance = (TextView) convertView.findViewById(R.id.goods_item_distance);
            viewholder.buy = (Button) convertView.findViewById(R.id.goods_item_buy);

            viewholder.original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }

        // Declared final so the click listener below can read the item of this bind.
        final GoodsItem item = data.get(position);
        viewholder.name.setText(item.getGoodsName());
        String desc = "";
        if (item.getGoodsPrefix() != null) {
            desc += item.getGoodsPrefix();
        }
        if (item.getBrief() != null) {
            desc += item.getBrief();
        }
        viewholder.desc.setText(desc);
        viewholder.currect_price.setText(item.getMemberPrice() + "元");
        viewholder.original_price.setText(item.getOriginalPrice() + "元");
        viewholder.distance.setText("0".equals(item.getRange()) ? "" : (item.getRange() + "km"));
        // Buying is allowed when the flag is set or the state is "1". Otherwise the button shows
        // the state name and is disabled: with isStart false and state "2", the button is grey,
        // carries getGoodsStateName's text and does not respond.
        if (isStart || "1".equals(item.getGoodsState())) {
            viewholder.buy.setText("立即购买");
            viewholder.buy.setBackgroundResource(R.drawable.button_orange_3r);
            viewholder.buy.setEnabled(true);
        } else {
            viewholder.buy.setText(item.getGoodsStateName());
            viewholder.buy.setBackgroundResource(R.drawable.button_click_false);
            viewholder.buy.setEnabled(false);
        }
        imageLoader.displayImage(item.getShowImage(), viewholder.pic);

        // Only member and original prices are copied into this Goodsinfo, which reaches the order
        // screen as the extra "info".
        final GoodsDetailData.Goodsinfo mGoodsinfo = new GoodsDetailData.Goodsinfo();
        mGoodsinfo.setMemberPrice(item.getMemberPrice());
        mGoodsinfo.setOriginalPrice(item.getOriginalPrice());
        // Each bind sets a new listener, replacing the previous one, so a recycled button acts on
        // its current item.
        viewholder.buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The condition is checked again at click time against the current isStart value,
                // so a click does nothing unless buying is allowed at that moment.
                if (isStart || "1".equals(item.getGoodsState())) {
                    ComSharePce sharePce = new ComSharePce(context);
                    // A user whom ComSharePce does not report as logged in is sent to
                    // LoginActivity, and that intent carries no extras.
                    if (sharePce.getLoginStatus()) {
                        Intent intent = new Intent(context, HuoDongOrderActivity.class);
                        intent.putExtra("goodsId", item.getGoodsId());
                        intent.putExtra("huodongId", huodongId);
                        intent.putExtra("huodongTag", huodongTag);
                        intent.putExtra("info", mGoodsinfo);
                        intent.putExtra("goodsName", item.getGoodsName());
                        intent.putExtra("limit", limit);
                        context.startActivity(intent);
                    } else {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                }
            }
        });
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
        Button buy;
    }

}
