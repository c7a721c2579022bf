/*
 * Refund request screen. It reads the order id and the refundable tickets from its intent and
 * fills a ticket list and a reason list. Each ticket check change asks the server for the refund
 * amount and points. Submit posts the reason, the selected tickets and the last amount and points
 * that were returned, then opens ApplySuccessActivity. It registers in
 * WzApplication.stackFinshPActivities so the success screen can close it.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.RefundReasonAdapter;
import cn.galdedex.adapter.RefundTicketAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.OrderDetailData;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.listener.RefundListener;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.abstractbase.WzApplication;
import cn.galdedex.view.widget.UnScrollListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 退款
 */
public class ApplyRefundActivity extends BaseActivity {

	/**
	 * Shows the refund amount and points returned for the current ticket selection.
	 */
	private TextView apply_tv_jinge;

	private UnScrollListView refund_reason_list;
	private UnScrollListView refund_ticket_list;

	private String mRefund;
	private ArrayList<OrderDetailData.OrderTicket> refundTicketlist;
	private String orderId;
	/**
	 * Set only by the last getBackdrawInfo response and sent unchanged on submit; null until a
	 * response arrives.
	 */
	private String backdrawAmount;
	private String backdrawScore;
	private RefundTicketAdapter adapterTick;

	private RefundReasonAdapter reasonAdapter;

	@Override
	protected void initLayoutView() {
		// Adding this screen to stackFinshPActivities lets clearTicketView finish it from the
		// success screen.
		setContentView(R.layout.activity_applyrefund);
		initTitleShow();
		((WzApplication) getApplication()).stackFinshPActivities.add(this);
	}

	private void initTitleShow() {
		((TextView) findViewById(R.id.navigation_title)).setText("申请退款");
		final ImageButton navigation_back = (ImageButton) findViewById(R.id.navigation_back);
		navigation_back.setVisibility(View.VISIBLE);
		navigation_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				thisActivityFinish();
			}
		});
	}

	private void thisActivityFinish() {
		finish();
	}

	@Override
	protected void initView() {
		refund_ticket_list = (UnScrollListView) findViewById(R.id.refund_ticket_list);
		refund_reason_list = (UnScrollListView) findViewById(R.id.refund_reason_list);
		apply_tv_jinge = (TextView) findViewById(R.id.apply_tv_jinge);

	}

	@Override
	protected void initData() {
		// Intent extras keyed "mRefund", "orderId" and "refundTicketlist".
		mRefund = getIntent().getStringExtra("mRefund");
		orderId = getIntent().getStringExtra("orderId");
		refundTicketlist = getIntent().getParcelableArrayListExtra(
				"refundTicketlist");
		// Every checkbox change in the ticket list calls refreshBackInfo, so the amount always
		// follows the current selection.
		adapterTick = new RefundTicketAdapter(ApplyRefundActivity.this,
				refundTicketlist, new RefundListener() {

					@Override
					public void checkedChange() {
						refreshBackInfo();
					}
				});
		refund_ticket_list.setAdapter(adapterTick);

		// The reason choices come from the order_refund_reason string array.
		String[] reason = getResources().getStringArray(
				R.array.order_refund_reason);

		reasonAdapter = new RefundReasonAdapter(ApplyRefundActivity.this,
				reason);
		refund_reason_list.setAdapter(reasonAdapter);
	}

	@Override
	protected void initOnclick() {
		findViewById(R.id.refund_btn_sure).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						applySubmit();
					}
				});
	}

	/**
	 * 对票据刷新同时查询退款情况
	 */
	private void refreshBackInfo() {
		// With no ticket selected it shows zero without a request. Otherwise the server returns a
		// string "amount$points", split on a literal $, which is escaped because split takes a
		// regex. For example, "50.00$20" shows 50.00 and 20, while "50.00" leaves points null and
		// it prints as "null".
		if (TextUtils.isEmpty(adapterTick.getAllTrick())) {
			apply_tv_jinge.setText("退款金额：0元");
		} else {
			HashMap<String, Object> request = new HashMap<String, Object>();
			request.put("orderId", orderId);
			request.put("ticketId", adapterTick.getAllTrick());
			this.postData("https://api.example/rest/client"
					+ "/member/mobileOrderWebService/getBackdrawInfo", request,
					new BaseJsonBean() {

						@Override
						public void getonFailure() {

						}

						@Override
						public void getonFailure(String mesg) {

						}

						@Override
						public void getData(JsonElement d) {
							String[] back = new Gson().fromJson(d, String.class)
									.split("\\$");
							backdrawAmount = back[0];
							// Cleared first so points from an earlier answer don't survive a
							// response without a $ part.
							backdrawScore = null;
							if (back.length > 1) {
								backdrawScore = back[1];
							}
							apply_tv_jinge.setText("退款金额："
									+ backdrawAmount + "元  退还积分："
									+ backdrawScore);
						}
					}, true, "获取数据中...");
		}
	}

	/**
	 * 提交退款申请
	 */
	private void applySubmit() {
		// Checks the reason before the ticket selection, so with neither chosen only the reason
		// toast shows.
		if (reasonAdapter.getReason() == null) {
			showToast("请选择退款原因");
		} else if (adapterTick.getAllTrick().length() == 0) {
			showToast("请选择退款券号");
		} else {
			HashMap<String, Object> request = new HashMap<String, Object>();
			request.put("orderId", orderId);
			request.put("userId", new ComSharePce(this).getUserID());
			request.put("reason", reasonAdapter.getReason());
			request.put("ticketId", adapterTick.getAllTrick());
			request.put("backdrawAmount", backdrawAmount);
			request.put("backdrawScore", backdrawScore);
			this.postData("https://api.example/rest/client"
					+ "/member/mobileOrderWebService/applyBackdraw", request,
					new BaseJsonBean() {

						@Override
						public void getonFailure() {

						}

						@Override
						public void getonFailure(String mesg) {

						}

						@Override
						public void getData(JsonElement d) {
							// This screen is left open; it is closed later through
							// stackFinshPActivities.
							startActivity(new Intent(ApplyRefundActivity.this,
									ApplySuccessActivity.class));
						}
					}, true, "申请中...");
		}
	}
}
