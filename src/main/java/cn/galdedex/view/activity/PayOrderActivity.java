/*
 * Shows the order passed in the intent and lets the user pay it. initData reads the SubmitData
 * parcel and the display strings, then shows either the list of payment methods or, for an order
 * flagged as needing no payment, a single confirm button. Picking a method GETs that bank's
 * payment data for the order number and user id and starts PayWebViewActivity for a result. The
 * confirm button POSTs the same two params instead. The PAY_ arrays are indexed by list position,
 * so they must keep the same length and order.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.PayOrderTypeAdapter;
import cn.galdedex.bean.BCMData;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.ICBCData;
import cn.galdedex.bean.SubmitData;
import cn.galdedex.common.API;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.view.abstractbase.BaseActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.HashMap;

/**
 * 支付订单 (extras orderID, goodsName, mDingjia, mAllMoney, mCount).
 * 订单摘要和支付方式:工商银行、交通银行的支付数据交给PayWebViewActivity;无需支付的订单(isNoPayment "1")走pay/pay确认.
 */
public class PayOrderActivity extends BaseActivity {

	/**
	 * Request code for the bank page; onActivityResult acts only on this code together with
	 * RESULT_OK.
	 */
	private static final int REQUEST_PAY = 1;
	private static final int[] PAY_ICONS = { R.drawable.pay_icbc, R.drawable.pay_bcm };
	private static final String[] PAY_NAMES = { "工商银行支付", "交通银行支付" };
	private static final String[] PAY_DESCS = { "工商银行手机银行，无需开通网银", "交通银行手机银行支付" };
	private static final String[] PAY_URLS = { API.PAYICBCPAY, API.PAYBCMPAY };
	private static final String[] PAY_FROMS = { "icbcpay", "bcmpay" };

	private ImageButton navigation_back;
	private TextView navigation_title;
	private TextView payorder_tv_goodsname;
	private TextView payorder_tv_orderno;
	private TextView payorder_tv_unitprice;
	private TextView payorder_tv_count;
	private TextView payorder_tv_allmoney;
	private TextView payorder_tv_typetitle;
	private ListView payorder_lv_paytype;
	private Button payorder_btn_confirm;

	private SubmitData order;

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_payorder);
		navigation_back = (ImageButton) findViewById(R.id.navigation_back);
		navigation_title = (TextView) findViewById(R.id.navigation_title);
		navigation_back.setVisibility(View.VISIBLE);
		navigation_title.setText("支付订单");
	}

	@Override
	protected void initView() {
		payorder_tv_goodsname = (TextView) findViewById(R.id.payorder_tv_goodsname);
		payorder_tv_orderno = (TextView) findViewById(R.id.payorder_tv_orderno);
		payorder_tv_unitprice = (TextView) findViewById(R.id.payorder_tv_unitprice);
		payorder_tv_count = (TextView) findViewById(R.id.payorder_tv_count);
		payorder_tv_allmoney = (TextView) findViewById(R.id.payorder_tv_allmoney);
		payorder_tv_typetitle = (TextView) findViewById(R.id.payorder_tv_typetitle);
		payorder_lv_paytype = (ListView) findViewById(R.id.payorder_lv_paytype);
		payorder_btn_confirm = (Button) findViewById(R.id.payorder_btn_confirm);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// The "orderID" extra carries the whole SubmitData parcel, not a plain id; the lines below
		// call getOrderNumber on it at once.
		order = intent.getParcelableExtra("orderID");
		payorder_tv_goodsname.setText(intent.getStringExtra("goodsName"));
		payorder_tv_orderno.setText("订单号：" + order.getOrderNumber());
		// Extras are shown exactly as passed, with no formatting, so "12.5" appears as ¥12.5.
		payorder_tv_unitprice.setText("单价：¥" + intent.getStringExtra("mDingjia"));
		payorder_tv_count.setText("数量：" + intent.getStringExtra("mCount"));
		payorder_tv_allmoney.setText("应付金额：¥" + intent.getStringExtra("mAllMoney"));
		// 无需支付的订单只确认,不选支付方式
		if ("1".equals(order.getIsNoPayment())) {
			payorder_tv_typetitle.setVisibility(View.GONE);
			payorder_lv_paytype.setVisibility(View.GONE);
			payorder_btn_confirm.setVisibility(View.VISIBLE);
		} else {
			// The adapter is set only on this branch, so list rows, and with them payByBank, exist
			// only for orders that need payment.
			payorder_lv_paytype.setAdapter(new PayOrderTypeAdapter(this, PAY_ICONS, PAY_NAMES, PAY_DESCS));
		}
	}

	@Override
	protected void initOnclick() {
		navigation_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		payorder_btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmNoPayment();
			}
		});
		payorder_lv_paytype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				payByBank(position);
			}
		});
	}

	private HashMap<String, Object> orderParams() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderNo", order.getOrderNumber());
		// The user id is read from preferences on every call, so it follows the user logged in at
		// that moment.
		map.put("userId", new ComSharePce(this).getUserID());
		return map;
	}

	/** 银行支付:取银行的表单数据,交给PayWebViewActivity */
	private void payByBank(final int position) {
		// position indexes PAY_URLS and PAY_FROMS alike, so row 1 fetches PAYBCMPAY and tags the
		// intent "bcmpay".
		getData(PAY_URLS[position], orderParams(), new BaseJsonBean() {
			@Override
			public void getData(JsonElement d) {
				Intent intent = new Intent(PayOrderActivity.this, PayWebViewActivity.class);
				intent.putExtra("from", PAY_FROMS[position]);
				// Position 0 maps data onto ICBCData and any other position onto BCMData; Gson
				// fills the fields whose names match the JSON keys.
				if (position == 0) {
					intent.putExtra("data", new Gson().fromJson(d, ICBCData.class));
				} else {
					intent.putExtra("data", new Gson().fromJson(d, BCMData.class));
				}
				startActivityForResult(intent, REQUEST_PAY);
			}

			@Override
			public void getonFailure() {
				showToast("服务异常");
			}

			@Override
			public void getonFailure(String msg) {
				showToast(msg);
			}
		}, true, null);
	}

	/** 无需支付的订单:pay/pay确认 */
	private void confirmNoPayment() {
		postData(API.PAYPAY, orderParams(), new BaseJsonBean() {
			@Override
			public void getData(JsonElement d) {
				showToast("支付成功");
				// Closing the screen after the success toast returns the user to the screen that
				// opened this one.
				finish();
			}

			@Override
			public void getonFailure() {
				showToast("服务异常");
			}

			@Override
			public void getonFailure(String msg) {
				showToast(msg);
			}
		}, true, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从银行页面返回:支付结果由银行通知服务器,订单状态在我的订单中查看
		if (requestCode == REQUEST_PAY && resultCode == RESULT_OK) {
			// Any other result, such as backing out of the bank page, keeps this screen open so
			// that another method can be tried.
			finish();
		}
	}
}
