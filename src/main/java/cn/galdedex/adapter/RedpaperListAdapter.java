/*
 * Lists red-packet records using the integral-list row layout. Each RedpaperItem fills the title,
 * a date prefixed with 日期 (date) and an amount line. Rows are reused through a cached holder.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.RedpaperItem;

import java.util.ArrayList;

public class RedpaperListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<RedpaperItem> data;

    public RedpaperListAdapter(Context context, ArrayList<RedpaperItem> data) {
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
        Viewholder viewholder = null;
        if (null == convertView) {
            viewholder = new Viewholder();
            // Inflates the shared integral row layout, so the holder uses its integral_item view
            // ids.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_integrallist, null);
            viewholder.title = (TextView) convertView.findViewById(R.id.integral_item_title);
            viewholder.date = (TextView) convertView.findViewById(R.id.integral_item_date);
            viewholder.record = (TextView) convertView.findViewById(R.id.integral_item_record);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }
        RedpaperItem item = data.get(position);
        viewholder.title.setText(item.getTitle());
        viewholder.date.setText("日期：" + item.getActiveDate());
        // The amount line is getComma followed directly by getTicketMoney with no separator; for
        // example "+" and "5" show as "+5".
        viewholder.record.setText(item.getComma() + item.getTicketMoney());
        return convertView;
    }

    /**
     * Holds the three text views of a record row.
     */
    static class Viewholder {
        private TextView title;
        private TextView date;
        private TextView record;
    }
}
