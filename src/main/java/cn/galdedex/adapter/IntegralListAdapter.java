/*
 * Lists integral records, one row per IntegralItem, each showing the title, the active date after
 * a fixed 日期： label, and a record text built from getComma and getScore. Rows reuse a Viewholder
 * stored in the view tag, and all three texts are set on every bind.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.IntegralItem;

import java.util.ArrayList;

/**
 * 积分记录适配器
 */

public class IntegralListAdapter extends BaseAdapter {
    private ArrayList<IntegralItem> data;
    private Context context;

    public IntegralListAdapter(Context context, ArrayList<IntegralItem> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Viewholder viewholder;
        // Only a new row is inflated and has its three views looked up; a recycled row takes its
        // holder from the tag.
        if (convertView == null) {
            viewholder = new Viewholder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_integrallist, null);
            viewholder.title = (TextView) convertView.findViewById(R.id.integral_item_title);
            viewholder.date = (TextView) convertView.findViewById(R.id.integral_item_date);
            viewholder.record = (TextView) convertView.findViewById(R.id.integral_item_record);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }

        // Every text is overwritten here, so a recycled row shows nothing left over from its
        // earlier item.
        IntegralItem item = data.get(position);
        viewholder.title.setText(item.getTitle());
        viewholder.date.setText("日期：" + item.getActiveDate());
        viewholder.record.setText(item.getComma() + item.getScore());
        return convertView;
    }

    static class Viewholder {
        TextView title;
        TextView date;
        TextView record;
    }
}
