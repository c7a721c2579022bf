/*
 * Backs a list of tickets with one checkbox per ticket number, and keeps the checked ticket
 * numbers in an internal list that outlives row recycling. Each toggle updates that list and then
 * calls the RefundListener, after which getAllTrick joins the current selection into one string.
 * getView restores each recycled box from the list rather than from its old state.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.OrderDetailData;
import cn.galdedex.listener.RefundListener;

import java.util.ArrayList;

/**
 * 退票Adapter
 *
 */
public class RefundTicketAdapter extends BaseAdapter {

	/** 票列表 */
	private ArrayList<OrderDetailData.OrderTicket> ticketList;
	
	/** 上下文 */
	private Context context;
	
	/** 选中的列表 */
	private ArrayList<String> stringslist = new ArrayList<String>();

	/** 选中状态变化监听者 */
	private RefundListener refundListener;


	/** 复选框监听者 */
	private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {


		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The tag is the ticket number set in getView, so the box identifies its ticket
			// without knowing its row position.
			String mTagNo = (String) buttonView.getTag();
			if (buttonView.isChecked()) {
				// getView detaches the listener before restoring a box, so rebinding a row never
				// adds a second copy here.
				stringslist.add(mTagNo);
			} else {
				if (stringslist.contains(mTagNo)) {
					stringslist.remove(mTagNo);
				}
			}
			// Called on every toggle, after the list is updated, so the listener can read the new
			// selection.
			refundListener.checkedChange();
		}
	};

	
    /**
     * 退票Adapter构造方法
     *
     */
    public RefundTicketAdapter( Context context, ArrayList<OrderDetailData.OrderTicket> ticketList, RefundListener refundListener) {
       
        this.ticketList = ticketList;
        this.context = context;
        this.refundListener = refundListener;
    }

    /**
     * 返回选中的票号，以逗号分隔
     *
     */
	public String getAllTrick() {
		// Joins in the order the boxes were checked, each number followed by a comma: checking A
		// then B gives "A,B,", and an empty selection gives an empty string.
		String mTrick = "";
		for (String mstr : stringslist) {
			mTrick += mstr + ",";
		}

		return mTrick;
	}

	@Override
	public int getCount() {
		return ticketList.size();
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
		Viewholder viewholder;
		if (convertView == null) {
			viewholder = new Viewholder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_refundticketlist, null);
			viewholder.sel = (CheckBox) convertView.findViewById(R.id.adapter_refund_ticket_sel);
			viewholder.no = (TextView) convertView.findViewById(R.id.adapter_refund_ticket_no);
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}
		// ticketList is the caller's list, held and not copied, so changes made through it show
		// once the view refreshes.
		OrderDetailData.OrderTicket ticket = ticketList.get(position);
		viewholder.no.setText(ticket.getTicketNo());
		// A recycled box still shows its previous ticket's state: it is set from the selection
		// list with no listener attached, so the list stays as it is.
		viewholder.sel.setOnCheckedChangeListener(null);
		viewholder.sel.setChecked(stringslist.contains(ticket.getTicketNo()));
		viewholder.sel.setTag(ticket.getTicketNo());
		viewholder.sel.setOnCheckedChangeListener(changeListener);

		return convertView;
	}

	static class Viewholder {

		TextView status;

		TextView no;

		CheckBox sel;
	}
}
