/*
 * Loads one order by the id passed in the launching intent and fills a scrolling detail page with
 * its goods, tickets, combos and order summary. initData reads the intent extras and starts the
 * request. The success callback hands the parsed OrderDetailData to setDataToView, which stores
 * values in fields that the click handlers read later. Until then the loading view stands in for
 * the page, and goToDetails and goToTuWenDet do nothing while data is null. Which action button
 * appears depends on the order state in the reply, and each button opens another screen carrying
 * values saved from that reply.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.GoodsCombosAdapter;
import cn.galdedex.adapter.OrderTicketAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.GoodsDetailData;
import cn.galdedex.bean.OrderDetailData;
import cn.galdedex.bean.OrderInfo;
import cn.galdedex.bean.SubmitData;
import cn.galdedex.imageloader.ImageLoader;
import cn.galdedex.util.Common;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.abstractbase.WzApplication;
import cn.galdedex.view.widget.LoadingView;
import cn.galdedex.view.widget.UnScrollListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderDetailActivity extends BaseActivity {

	private ImageView orderdetail_img_pic;
	private TextView orderdetail_txt_name;
	private TextView orderdetail_txt_des;
	private TextView orderdetail_txt_price;

	private TextView orderdetail_isAnytimeBack;
	private TextView orderdetail_isOverdueBack;
	private TextView orderdetail_isFreeBooking;

	private UnScrollListView order_trick_listview;
	private UnScrollListView order_taocan_listview;

	private TextView order_txt_info;
	private TextView order_txtpic_detail;

	private View layout_order_view;

	private Button order_btn_refund;
	private Button order_btn_payment;
	private Button order_btn_discuss;

	private TextView order_txt_shuoming;

	private LoadingView loading_view;
	private ScrollView layout_data;

	private LinearLayout order_supper;

	private LinearLayout orderdetail_ticket;
	private LinearLayout orderdetail_taocan;

	private TextView orderdetail_validdate;

	private OrderDetailData data;

	/**
	 * Filled in setDataToView with the tickets whose state is "2". The refund button does nothing
	 * while this list is empty, and the list goes as an extra to the refund screen.
	 */
	private ArrayList<OrderDetailData.OrderTicket> refundTicketlist = new ArrayList<OrderDetailData.OrderTicket>();
	private String goodsName = "";
	private ImageLoader imageLoader;

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_orderdetail);
		// Sets the placeholder image, with the two sizes, 100 and 80 dp, converted to pixels for
		// the device density.
		imageLoader = ImageLoader.getInstance(this);
		imageLoader.configureImageLoader(R.mipmap.default_goodslist,
				Common.dip2px(OrderDetailActivity.this, 100),
				Common.dip2px(OrderDetailActivity.this, 80));

		TextView navigation_title = (TextView) findViewById(R.id.navigation_title);
		navigation_title.setText("订单详情");
		initTitleShow();
		((WzApplication) getApplication()).stackFinshPActivities
				.add(OrderDetailActivity.this);

	}

	// 初始化顶部
	private void initTitleShow() {
		ImageButton navigation_back = (ImageButton) findViewById(R.id.navigation_back);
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

		orderdetail_img_pic = (ImageView) findViewById(R.id.orderdetail_img_pic);
		orderdetail_txt_name = (TextView) findViewById(R.id.orderdetail_txt_name);
		orderdetail_txt_des = (TextView) findViewById(R.id.orderdetail_txt_des);
		orderdetail_txt_price = (TextView) findViewById(R.id.orderdetail_txt_price);

		orderdetail_isAnytimeBack = (TextView) findViewById(R.id.orderdetail_isAnytimeBack);
		orderdetail_isOverdueBack = (TextView) findViewById(R.id.orderdetail_isOverdueBack);
		orderdetail_isFreeBooking = (TextView) findViewById(R.id.orderdetail_isFreeBooking);

		order_trick_listview = (UnScrollListView) findViewById(R.id.order_trick_listview);
		order_taocan_listview = (UnScrollListView) findViewById(R.id.order_taocan_listview);

		order_txt_info = (TextView) findViewById(R.id.order_txt_info);
		order_txtpic_detail = (TextView) findViewById(R.id.order_txtpic_detail);

		layout_order_view = findViewById(R.id.layout_order_view);

		order_btn_refund = (Button) findViewById(R.id.order_btn_refund);
		order_btn_payment = (Button) findViewById(R.id.order_btn_payment);
		order_btn_discuss = (Button) findViewById(R.id.order_btn_discuss);

		order_txt_shuoming = (TextView) findViewById(R.id.order_txt_shuoming);

		loading_view = (LoadingView) findViewById(R.id.loading_view);
		layout_data = (ScrollView) findViewById(R.id.layout_data);
		// The loading view is tied to the scroll container, so the later showData, showLoadingFail
		// and showNodata calls in getOrderDetail's callbacks decide what the user sees in place of
		// the loading state.
		loading_view.setDataView(layout_data);
		loading_view.showLoading();

		order_supper = (LinearLayout) findViewById(R.id.order_supper);

		orderdetail_ticket = (LinearLayout) findViewById(R.id.orderdetail_ticket);
		orderdetail_taocan = (LinearLayout) findViewById(R.id.orderdetail_taocan);

		orderdetail_validdate = (TextView) findViewById(R.id.orderdetail_validdate);

	}

	private String orderId;
	private String orderState;
	private String orderType;

	@Override
	protected void initData() {
		// These extras come from the screen that opened this one. orderType is replaced later by
		// the loaded order's oflag.
		orderId = getIntent().getStringExtra("orderId");
		orderState = getIntent().getStringExtra("orderState");
		orderType = getIntent().getStringExtra("orderType");
		getOrderDetail();
	}

	@Override
	protected void initOnclick() {

		order_txtpic_detail.setOnClickListener(clickListener);
		layout_order_view.setOnClickListener(clickListener);

		order_btn_refund.setOnClickListener(clickListener);
		order_btn_payment.setOnClickListener(clickListener);

		order_btn_discuss.setOnClickListener(clickListener);

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (order_txtpic_detail == v) {
				goToTuWenDet();
			} else if (layout_order_view == v) {
				goToDetails();
			} else if (order_btn_refund == v) {
				// Refund only opens when at least one ticket in state "2" was collected. mRefund
				// carries the order's unit price, which setDataToView saved.
				if (refundTicketlist.size() > 0) {
					Intent intent = new Intent(OrderDetailActivity.this,
							ApplyRefundActivity.class);
					intent.putExtra("refundTicketlist", refundTicketlist);
					intent.putExtra("orderId", orderId);
					intent.putExtra("mRefund", mRefund);
					startActivity(intent);
				}
			} else if (order_btn_payment == v) {// 去支付
				// Relies on order having been set by setDataToView. This button is made visible
				// there only for order state "0".
				SubmitData data = new SubmitData(order.getOrderNo(),
						order.getIsFreePay());
				Intent intent = new Intent(OrderDetailActivity.this,
						PayOrderActivity.class);
				intent.putExtra("orderID", data);
				intent.putExtra("goodsName", goodsName);
				intent.putExtra("mDingjia", order.getUnitPrice());
				intent.putExtra("mAllMoney", order.getTotalPrice());
				intent.putExtra("mCount", order.getTicketCount());
				startActivity(intent);
			} else if (v == order_btn_discuss) {
				// goodsId is taken from the loaded goods, so the discuss screen gets a value only
				// after setDataToView has run. This button is shown only for state "9".
				Intent intent = new Intent(OrderDetailActivity.this,
						PublishedDiscussActivity.class);
				intent.putExtra("goodsId", goodsId);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
			}
		}
	};

	private void goToDetails() {
		// 订单类型为 "2" 时不进入商品详情
		if (data != null && !"2".equals(orderType)) {
			startActivity(new Intent(OrderDetailActivity.this,
					GoodsDetailActivity.class).putExtra("goodsName",
					data.getGoods().getName()).putExtra("goodsId",
					data.getGoods().getGoodsId()));
		}
	}

	private void goToTuWenDet() {
		if (data != null) {
			OrderDetailData.OrderGoods goods = data.getGoods();
			// Only payment, original price and member price are copied into a new Goodsinfo for
			// the image-text screen. Its other fields are left unset here.
			GoodsDetailData.Goodsinfo mGoodsinfo = new GoodsDetailData.Goodsinfo();
			mGoodsinfo.setPayment(goods.getPayment());
			mGoodsinfo.setOriginalPrice(goods.getOriginalPrice());
			mGoodsinfo.setMemberPrice(goods.getMemberPrice());

			startActivity(new Intent(OrderDetailActivity.this,
					ImageTextActivity.class).putExtra("goodsId",
					data.getGoods().getGoodsId()).putExtra("info", mGoodsinfo)
					.putExtra("goodsName", goods.getName()));
		}
	}

	private void getOrderDetail() {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("orderId", orderId);
		getData("https://api.shop.example/rest/client/member/mobileOrderWebService/getInfoByOrderId", request, new BaseJsonBean() {
			@Override
			public void getData(JsonElement d) {
				// A null parse result skips the view update but still calls showData, so the page
				// is shown without the order's values filled in.
				OrderDetailData data = new Gson()
						.fromJson(d, OrderDetailData.class);
				if (data != null) {
					setDataToView(data);
				}
				loading_view.showData();
			}

			@Override
			public void getonFailure() {
				// The no-argument failure shows the load-failed state. A failure that comes with a
				// message shows the no-data state instead, and the message itself is not
				// displayed.
				loading_view.showLoadingFail();

			}

			@Override
			public void getonFailure(String mesg) {
				loading_view.showNodata();
			}

		}, false, null);

	}

	private String goodsId;
	private String memberPrice;
	private OrderInfo order;

	private String mRefund;

	/**
	 * Counts how many of the three service flags are off. When it reaches 3, the whole service row
	 * is hidden.
	 */
	private int mSupper=0;

	// 设置数据
	private void setDataToView(OrderDetailData data) {
		this.data = data;

		// 组合
		ArrayList<GoodsDetailData.Combo> combo = data.getCombo();
		GoodsCombosAdapter combosAdapter = new GoodsCombosAdapter(
				OrderDetailActivity.this, combo);
		order_taocan_listview.setAdapter(combosAdapter);
		// The adapter is attached before this check, so an empty combo list still gets an adapter
		// and only its section is hidden.
		if (combo.size() == 0) {
			orderdetail_taocan.setVisibility(View.GONE);
		}

		// 门票 子类
		ArrayList<OrderDetailData.OrderTicket> tickets = data.getTicket();
		for (OrderDetailData.OrderTicket orderTicket : tickets) {
			// State "2" marks the tickets offered for refund. The full list, with every state,
			// still goes to the ticket adapter below.
			if ("2".equals(orderTicket.getState())) {
				refundTicketlist.add(orderTicket);
			}
		}

		OrderTicketAdapter trickAdapter = new OrderTicketAdapter(
				OrderDetailActivity.this, tickets);
		order_trick_listview.setAdapter(trickAdapter);
		if (tickets.size() == 0) {
			orderdetail_ticket.setVisibility(View.GONE);
		}

		OrderDetailData.OrderGoods info = data.getGoods();
		goodsId = info.getGoodsId();
		goodsName = info.getName();
		memberPrice = info.getMemberPrice();

		orderdetail_validdate.setText("有效期至："+info.getValidEndDate());

		// A null or "0" flag hides the tag and counts toward mSupper, and "1" shows it. Any other
		// value leaves the tag's layout visibility as it is and is not counted. For example, flags
		// null, "1", "0" give mSupper 2, so the row stays visible.
		if (info.getIsAnytimeBack() == null
				|| "0".equals(info.getIsAnytimeBack())) {
			orderdetail_isAnytimeBack.setVisibility(View.GONE);
			mSupper++;
		} else if ("1".equals(info.getIsAnytimeBack())) {
			orderdetail_isAnytimeBack.setVisibility(View.VISIBLE);
		}

		if (info.getIsOverdueBack() == null
				|| "0".equals(info.getIsOverdueBack())) {
			orderdetail_isOverdueBack.setVisibility(View.GONE);
			mSupper++;
		} else if ("1".equals(info.getIsOverdueBack())) {
			orderdetail_isOverdueBack.setVisibility(View.VISIBLE);
		}

		if (info.getIsFreeBooking() == null
				|| "0".equals(info.getIsFreeBooking())) {
			orderdetail_isFreeBooking.setVisibility(View.GONE);
			mSupper++;
		} else if ("1".equals(info.getIsFreeBooking())) {
			orderdetail_isFreeBooking.setVisibility(View.VISIBLE);
		}

		if (mSupper == 3) {
			order_supper.setVisibility(View.GONE);
		}

		imageLoader.displayImage(info.getShowImage(), orderdetail_img_pic);
		orderdetail_txt_name.setText(info.getName());
		orderdetail_txt_des.setText(info.getRecommendWord());
		order = data.getOrder();
		// For a member price of 99 the text is "售价：99元". Every character except the final 元 keeps
		// normal size, and that last character is drawn at 0.8 times.
		SpannableString sp = new SpannableString("售价：" + info.getMemberPrice()
				+ "元");
		sp.setSpan(new RelativeSizeSpan(1f), 0, sp.length() - 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new RelativeSizeSpan(.8f), sp.length() - 1, sp.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		orderdetail_txt_price.setText(sp);
		orderdetail_txt_price.setTextColor(Color.parseColor("#747474"));

		// Overwrites the intent's orderType, so goToDetails checks the order's own flag.
		orderType = order.getOflag();
		if ("1".equals(order.getPayWay())) {
		}

		// The unit price is the amount passed to the refund screen as mRefund.
		mRefund = order.getUnitPrice();

		// The order number and mobile lines are always written, and string concatenation turns a
		// null value into the text null. Payment time, payment way, count and total are added only
		// when present. The total line has no trailing newline because it comes last.
		StringBuffer buffer = new StringBuffer();
		buffer.append("订单号：" + order.getOrderNo() + "\n");
		buffer.append("购买手机号：" + order.getMobile() + "\n");
		if (order.getPayTimes() != null) {
			buffer.append("付款时间：" + order.getPayTimes() + "\n");
		}
		if (order.getPayWay() != null) {
			buffer.append("付款方式：" + order.getPayWay() + "\n");
		}
		if (order.getTicketCount() != null) {
			buffer.append("数量：" + order.getTicketCount() + "\n");
		}
		if (order.getTotalPrice() != null) {
			buffer.append("总价：" + order.getTotalPrice());
		}
		order_txt_info.setText(buffer);

		String orderState = order.getOrderState();

		String totalPrice = order.getTotalPrice();

		// Button choice by order state: "0" shows pay, and "9" shows discuss. State "2" with at
		// least one refundable ticket shows the refund button, or the explanation text instead
		// when the total parses to zero; for example, Float.valueOf("0.00") is 0.0, which equals
		// 0. Any other state changes none of these views.
		if ("0".equals(orderState)) {
			order_btn_payment.setVisibility(View.VISIBLE);
		} else if ("2".equals(orderState)&&refundTicketlist.size()>0) {
			if(totalPrice != null && Float.valueOf(totalPrice)==0){
				order_txt_shuoming.setVisibility(View.VISIBLE);
			}else{
				order_btn_refund.setVisibility(View.VISIBLE);
			}
		} else if ("9".equals(orderState)) {
			order_btn_discuss.setVisibility(View.VISIBLE);
		}

	}

}
