/*
 * Collects the quantity for a promotion order, submits it and hands the result to the payment
 * screen. It starts in one of two modes from its extras. With an orderId it fetches the existing
 * order and locks the quantity and price; otherwise it takes the unit price from a serialized
 * goods info and starts at quantity 1. The plus and minus buttons keep the quantity between 1 and
 * the limit and recompute the total from mDanjia. Submitting posts the current quantity and, on
 * success, opens PayOrderActivity and closes this screen.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.GoodsDetailData;
import cn.galdedex.bean.SubmitData;
import cn.galdedex.bean.SubmitOrderData;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.util.Arith;
import cn.galdedex.view.abstractbase.BaseActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.HashMap;

/**
 * 类描述： 活动订单页面
 */
public class HuoDongOrderActivity extends BaseActivity {

	private EditText submitorder_et_number;
	private ImageButton submitorder_ibtn_plus;
	private ImageButton submitorder_ibtn_reduce;
	private Button submitorder_btn_submit;

	private TextView submitorder_tv_price;
	private TextView submitorder_tv_heji;
	private TextView submit_name;
	private TextView goods_isAnytimeBack;
	private TextView goods_isOverdueBack;
	private TextView goods_isFreeBooking;
	private TextView submitorder_tv_usertel;

	private RelativeLayout submitorder_rl_rebind;
	private ImageButton navigation_back;
	private TextView navigation_title;

	/**
	 * Unit price as a string; every total is computed as Arith.mul of this and the quantity, so it
	 * must be set before any button press or submit.
	 */
	private String mDanjia;
	// 传递到支付页面的金额
	private String mAllMoney;
	private GoodsDetailData.Goodsinfo mGoodsinfo;

	private String huodongId;
	private String huodongTag;
	private String goodsId;
	private String orderId;
	private String goodsName;
	/**
	 * Purchase limit from the limit extra, 1 when absent; the plus button is disabled once the
	 * quantity reaches it.
	 */
	private int xiangou = 1;

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_huodongorder);

		navigation_back = (ImageButton) findViewById(R.id.navigation_back);
		navigation_title = (TextView) findViewById(R.id.navigation_title);

		navigation_back.setVisibility(View.VISIBLE);
		navigation_title.setText("提交订单");
	}

	@Override
	protected void initView() {
		submitorder_btn_submit = (Button) findViewById(R.id.submitorder_btn_submit);
		submitorder_tv_price = (TextView) findViewById(R.id.submitorder_tv_price);
		submitorder_ibtn_plus = (ImageButton) findViewById(R.id.submitorder_ibtn_plus);
		submitorder_ibtn_reduce = (ImageButton) findViewById(R.id.submitorder_ibtn_reduce);
		submitorder_et_number = (EditText) findViewById(R.id.submitorder_et_number);
		submitorder_tv_heji = (TextView) findViewById(R.id.submitorder_tv_heji);
		submitorder_rl_rebind = (RelativeLayout) findViewById(R.id.submitorder_rl_rebind);
		goods_isAnytimeBack = (TextView) findViewById(R.id.goods_isAnytimeBack);
		goods_isOverdueBack = (TextView) findViewById(R.id.goods_isOverdueBack);
		goods_isFreeBooking = (TextView) findViewById(R.id.goods_isFreeBooking);
		submit_name = (TextView) findViewById(R.id.submit_name);
		submitorder_tv_usertel = (TextView) findViewById(R.id.submitorder_tv_usertel);
	}

	@Override
	protected void initData() {
		// Writes to submit_name and other views, so it depends on initView having bound them
		// already.
		if (getIntent().getExtras() != null) {
			orderId = getIntent().getStringExtra("orderId");
			huodongId = getIntent().getStringExtra("huodongId");
			huodongTag = getIntent().getStringExtra("huodongTag");
			goodsName = getIntent().getStringExtra("goodsName");
			xiangou = getIntent().getIntExtra("limit", 1);
			submit_name.setText(goodsName);
			// A non-null orderId means an existing order is being reopened, so its details come
			// from the server instead of the intent.
			if (orderId != null) {
				getSubmitOrderBeanData();
			} else {
				goodsId = getIntent().getStringExtra("goodsId");
				mGoodsinfo = (GoodsDetailData.Goodsinfo) getIntent()
						.getSerializableExtra("info");
				// Without an info extra, mDanjia stays unset and the price and quantity views are
				// not filled here.
				if (mGoodsinfo != null) {
					mDanjia = mGoodsinfo.getMemberPrice();
					setViewData(mGoodsinfo);
				}
			}

		}
	}

	private void getSubmitOrderBeanData() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderId);
		getData("https://interface.test.example/rest/client/member/mobileOrderWebService/getCommonOrderInfo",
				map, new BaseJsonBean() {
			@Override
			public void getData(JsonElement d) {
				SubmitOrderData data = new Gson().fromJson(d,
						SubmitOrderData.class);
				setModifyOrder(data);
			}

			@Override
			public void getonFailure() {

			}

			@Override
			public void getonFailure(String msessage) {
				showToast(msessage);
			}
		}, true, null);
	}

	/**
	 * For an existing order, the server's amount, unit price and total are shown and the quantity
	 * is frozen: the field loses focus and both buttons are disabled, so the submitted quantity
	 * equals the stored amount.
	 */
	protected void setModifyOrder(SubmitOrderData data) {
		if (data != null) {
			mDanjia = data.getUnitPrice();
			submitorder_et_number.setText(data.getAmount());
			submitorder_tv_price.setText("¥" + data.getUnitPrice());
			goodsId = data.getGoodsId();
			submitorder_et_number.setFocusable(false);
			submitorder_tv_heji.setText("¥" + data.getOrderPrice());
			huodongId = data.getHuodongId();
			huodongTag = data.getHuodongTag();
			submitorder_ibtn_plus.setEnabled(false);
			submitorder_ibtn_reduce.setEnabled(false);
		}

	}

	@Override
	protected void onResume() {
		// Places the cursor after the current quantity text.
		submitorder_et_number.setSelection(submitorder_et_number.getText()
				.toString().trim().length());
		// Masks the middle of the stored mobile number: characters 3 to 6 become ****, so
		// 13812345678 shows as 138****5678; numbers of 7 characters or fewer are not shown.
		if (new ComSharePce(this).getUserMobile().length() > 7) {
			submitorder_tv_usertel
					.setText(new StringBuffer(new ComSharePce(this)
							.getUserMobile()).replace(3, 7, "****"));
		}
		super.onResume();
	}

	@Override
	protected void initOnclick() {
		submitorder_btn_submit.setOnClickListener(clickListener);
		submitorder_rl_rebind.setOnClickListener(clickListener);
		navigation_back.setOnClickListener(clickListener);
		submitorder_ibtn_plus.setOnClickListener(clickListener);
		submitorder_ibtn_reduce.setOnClickListener(clickListener);

	}

	// 展示view视图
	private void setViewData(GoodsDetailData.Goodsinfo info) {
		submitorder_tv_price.setText("¥" + info.getMemberPrice());
		submitorder_et_number.setText("1");
		submitorder_et_number.setSelection(submitorder_et_number.getText()
				.toString().trim().length());
		submitorder_tv_heji.setText("¥" + info.getMemberPrice());
		// With a limit above 1, only increasing is possible from the starting quantity of 1; with
		// a limit of 1, both buttons stay off.
		if (xiangou > 1) {
			submitorder_ibtn_plus.setEnabled(true);
			submitorder_ibtn_reduce.setEnabled(false);
		} else {
			submitorder_ibtn_plus.setEnabled(false);
			submitorder_ibtn_reduce.setEnabled(false);
		}

	}

	protected View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (submitorder_btn_submit == v) {
				getSubmitOrder();
			} else if (submitorder_rl_rebind == v) {
				Intent intent = new Intent(HuoDongOrderActivity.this,
						ModifyMobileActivity.class);
				startActivity(intent);
			} else if (navigation_back == v) {
				finish();
			} else if (submitorder_ibtn_plus == v) {
				// An empty field is skipped because Integer.valueOf would throw on it.
				if (TextUtils.isEmpty(submitorder_et_number.getText().toString().trim())) {
					return; // 数量为空
				}
				int mCount = Integer.valueOf(submitorder_et_number.getText()
						.toString().trim());
				mCount++;
				submitorder_et_number.setText(mCount + "");
				submitorder_tv_heji.setText("¥"
						+ Arith.mul(mDanjia, mCount));
				// For example, with a limit of 3, pressing plus at 2 sets 3 and disables plus.
				if (mCount >= xiangou) {
					submitorder_ibtn_plus.setEnabled(false);
				}
				submitorder_ibtn_reduce.setEnabled(true);
			} else if (submitorder_ibtn_reduce == v) {
				if (TextUtils.isEmpty(submitorder_et_number.getText().toString().trim())) {
					return; // 数量为空
				}
				int mCount = Integer.valueOf(submitorder_et_number.getText()
						.toString().trim());
				mCount--;
				submitorder_et_number.setText(mCount + "");
				submitorder_tv_heji.setText("¥"
						+ Arith.mul(mDanjia, mCount));
				// Reaching 1 disables minus, so the buttons never take the quantity below 1.
				if (mCount == 1) {
					submitorder_ibtn_reduce.setEnabled(false);
				}
				submitorder_ibtn_plus.setEnabled(true);
			}
		}
	};

	private void getSubmitOrder() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("goodsId", goodsId);
		map.put("orderId", orderId);
		map.put("huodongId", huodongId);
		map.put("huodongTag", huodongTag);
		// The quantity is sent as the trimmed field text, the same value later passed to the
		// payment screen.
		map.put("quantity", submitorder_et_number.getText().toString().trim());
		map.put("payWay", "1");
		map.put("userId", new ComSharePce(HuoDongOrderActivity.this).getUserID());
		postData("https://interface.test.example/rest/client/member/mobileOrderWebService/submitOrder",
				map, new BaseJsonBean() {
			@Override
			public void getData(JsonElement d) {
				SubmitData data = new Gson().fromJson(d, SubmitData.class);
				// The total passed on is recomputed from mDanjia and the field text rather than
				// read from the total label.
				mAllMoney = ""
						+ Arith.mul(mDanjia, submitorder_et_number.getText()
								.toString().trim());
				// The parsed SubmitData travels under the orderID key, together with the name,
				// total, unit price and count. This screen then finishes, so going back from
				// payment does not return to it.
				startActivity(new Intent(
					HuoDongOrderActivity.this, 
					PayOrderActivity.class)
					.putExtra("orderID", data)
					.putExtra("goodsName", goodsName)
					.putExtra("mAllMoney", mAllMoney)
					.putExtra("mDingjia", mDanjia)
					.putExtra("mCount", submitorder_et_number.getText()
						.toString().trim()));
				finish();
			}

			@Override
			public void getonFailure() {
			}

			@Override
			public void getonFailure(String msessage) {
				showToast(msessage);
			}
		}, true, null);
	}
}
