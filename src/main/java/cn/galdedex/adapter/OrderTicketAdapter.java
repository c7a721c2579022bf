/*
 * Lists the tickets of one order detail, each row showing the ticket number and the ticket's state
 * name. getView reuses rows through a cached holder and rebinds both texts on every call.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.OrderDetailData;

import java.util.ArrayList;

public class OrderTicketAdapter extends BaseAdapter {

    private ArrayList<OrderDetailData.OrderTicket> ticket;

    private Context context;

    public OrderTicketAdapter(Context context, ArrayList<OrderDetailData.OrderTicket> ticket) {
        this.ticket = ticket;
        this.context = context;
    }

    @Override
    public int getCount() {
        return ticket.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are only addressed by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewholder viewholder = null;
        if (null == convertView) {
            viewholder = new Viewholder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_orderticketlist, null);
            viewholder.trick_txt_ordertrick = (TextView) convertView.findViewById(R.id.trick_txt_ordertrick);
            viewholder.trick_txt_ins = (TextView) convertView.findViewById(R.id.trick_txt_ins);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }
        // The two texts are rewritten on each bind, so a recycled row never keeps another ticket's
        // number or state.
        OrderDetailData.OrderTicket item = ticket.get(position);
        viewholder.trick_txt_ordertrick.setText(item.getTicketNo());
        viewholder.trick_txt_ins.setText(item.getStateName());
        return convertView;
    }

    /**
     * Caches the two text views of a ticket row.
     */
    static class Viewholder {
        private TextView trick_txt_ordertrick;
        private TextView trick_txt_ins;
    }

}
