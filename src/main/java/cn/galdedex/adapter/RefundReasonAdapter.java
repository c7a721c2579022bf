/*
 * Shows refund reasons as radio buttons of which only one can be checked. The choice lives in a
 * single index, not in the views. A click stores its row's index and redraws the list, and each
 * bind checks only the row equal to that index, so getReason always matches what is shown.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import cn.galdedex.R;

/**
 * 退款原因adapter: the reasons, of which one may be chosen.
 */
public class RefundReasonAdapter extends BaseAdapter {

	private Context context;
	private String[] reasons;
	/** The chosen row, -1 while none is. */
	private int chosen = -1;

	public RefundReasonAdapter(Context context, String[] reasons) {
		this.context = context;
		this.reasons = reasons;
	}

	/** The chosen reason, or null when none is chosen. */
	public String getReason() {
		// chosen is only ever -1 or a position passed to getView, so the index stays within the
		// array.
		return chosen < 0 ? null : reasons[chosen];
	}

	@Override
	public int getCount() {
		return reasons.length;
	}

	@Override
	public Object getItem(int position) {
		return reasons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_refundreasonlist, null);
		}
		// The layout's root must be a RadioButton for this cast to succeed.
		RadioButton item = (RadioButton) convertView;
		item.setText(reasons[position]);
		// Set on every bind, because a recycled button may still be checked from another row.
		item.setChecked(position == chosen);
		// A new listener is set on every bind, so it always carries the position the view shows
		// now.
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chosen = position;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
