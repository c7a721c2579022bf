/*
 * Lists the member's ticket groups, one row per TicketItem, with the goods name, the number of
 * tickets and the validity date, reusing rows through a cached holder.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.TicketItem;

import java.util.ArrayList;

public class MineTicketListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<TicketItem> data;

    public MineTicketListAdapter(Context context, ArrayList<TicketItem> ticketList) {
        this.context = context;
        this.data = ticketList;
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
        // Views are looked up only when a row is first inflated; recycled rows get their holder
        // back from the tag and all three texts are rewritten.
        Viewholder viewholder = null;
        if (null == convertView) {
            viewholder = new Viewholder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_mineticketlist, null);
            viewholder.name = (TextView) convertView.findViewById(R.id.ticket_item_name);
            viewholder.number = (TextView) convertView.findViewById(R.id.ticket_item_sum);
            viewholder.endtime = (TextView) convertView.findViewById(R.id.ticket_item_enddate);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }
        TicketItem item = data.get(position);
        viewholder.name.setText(item.getGoodsName());
        // The count is placed between 共 and 张, so a getTicketNos value of 3 shows "共 3 张" (3
        // tickets in total).
        viewholder.number.setText("共 " + item.getTicketNos() + " 张");
        // The deadline is shown as returned, prefixed with 有效期 (valid until).
        viewholder.endtime.setText("有效期：" + item.getDeadLine());
        return convertView;
    }

    /**
     * Holds the three text views of a ticket-group row.
     */
    static class Viewholder {
        private TextView name;
        private TextView number;
        private TextView endtime;
    }
}
