/*
 * Shows the user's member card, or a prompt to bind one. initData shows the loading panel and
 * calls requestData, which checks the network and then asks the card-info service for the
 * "MemberCard" of the current user. The callback shows exactly one of three panels: loading, bind
 * or card data. On the data panel, the card number is masked and the balance is filled in. Bind
 * and detail are opened for a result, and a RESULT_OK return repeats the request. The bill and
 * reset-password screens are opened without a result and receive the last loaded card data.
 */
package cn.galdedex.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.VipCardData;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.util.Common;
import cn.galdedex.view.abstractbase.BaseActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.HashMap;

public class MineVipCardActivity extends BaseActivity {
	/**
	 * 布局初始化声明
	 */
	private Button wuzhoucard_btn_banding;// 绑定
	private LinearLayout wuzhoucard_ly_bangding;
	private LinearLayout wuzhoucard_ly_data;
	private LinearLayout imgaeanitionview; // 加载动画显示
	private TextView wuzhou_no;// 卡号
	private TextView wuzhou_jine;// 余额

	private RelativeLayout wuzhoucard_lyre_data;// 详情
	private TextView wuzhou_txt_xiugai_pass; // 修改密码
	private TextView wuzhou_txt_xiaofei_jilv;// 消费记录

	/**
	 * Card data from the last successful response. It is null before any load or when the response
	 * parses to null. It is passed to the detail and bill screens and read for the reset-password
	 * screen.
	 */
	private VipCardData mWzcardinfodata;

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_minevipcard);
		// The title bar, including the back button's listener, is set up here instead of in
		// initOnclick.
		initTitleShow();
	}

	/**
	 * 导航栏组件
	 */
	private void initTitleShow() {
		TextView navigation_title = (TextView) findViewById(R.id.navigation_title);
		navigation_title.setText("会员卡");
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
		wuzhoucard_btn_banding = (Button) findViewById(R.id.wuzhoucard_btn_banding);
		wuzhoucard_ly_bangding = (LinearLayout) findViewById(R.id.wuzhoucard_ly_bangding);
		wuzhoucard_ly_data = (LinearLayout) findViewById(R.id.wuzhoucard_ly_data);
		imgaeanitionview = (LinearLayout) findViewById(R.id.imgaeanitionview); // 加载动画显示
		wuzhou_no = (TextView) findViewById(R.id.wuzhou_no);// 卡号
		wuzhou_jine = (TextView) findViewById(R.id.wuzhou_jine);// 余额

		wuzhoucard_lyre_data = (RelativeLayout) findViewById(R.id.wuzhoucard_lyre_data);// 详情
		wuzhou_txt_xiugai_pass = (TextView) findViewById(R.id.wuzhou_txt_xiugai_pass); // 修改密码
		wuzhou_txt_xiaofei_jilv = (TextView) findViewById(R.id.wuzhou_txt_xiaofei_jilv);// 消费记录
	}

	@Override
	protected void initData() {
		/**
		 * 显示初始化动画
		 */
		showAnimation();
		requestData();
	}

	@Override
	protected void initOnclick() {
		wuzhoucard_btn_banding.setOnClickListener(clickListener);
		wuzhoucard_lyre_data.setOnClickListener(clickListener);
		wuzhou_txt_xiaofei_jilv.setOnClickListener(clickListener);
		wuzhou_txt_xiugai_pass.setOnClickListener(clickListener);
	}

	/**
	 * 显示初始化动画
	 */

	private void showAnimation() {
		/**
		 * 初始化动画显示
		 */
		wuzhoucard_ly_bangding.setVisibility(View.GONE);
		// Each of the three panel helpers makes exactly one of the bind, loading and data panels
		// visible.
		imgaeanitionview.setVisibility(View.VISIBLE);
		wuzhoucard_ly_data.setVisibility(View.GONE);
	}

	/**
	 * 进入绑定界面
	 */

	private void goToBanding() {
		/**
		 * 显示绑定布局
		 */
		wuzhoucard_ly_bangding.setVisibility(View.VISIBLE);
		imgaeanitionview.setVisibility(View.GONE);
		wuzhoucard_ly_data.setVisibility(View.GONE);
	}

	/*
	 * 显示绑定之后的界面 布局
	 */
	private void showBandingData() {
		wuzhoucard_ly_bangding.setVisibility(View.GONE);
		imgaeanitionview.setVisibility(View.GONE);
		wuzhoucard_ly_data.setVisibility(View.VISIBLE);
	}

	/**
	 * 请求数据
	 */
	private void requestData() {
		// When offline, only the loading panel is hidden, so all three panels stay hidden and
		// nothing is shown until requestData runs again.
		if (Common.netState(MineVipCardActivity.this).equals(Common.StateNet.BadNet)) {
			showToast("请检查网络连接");
			imgaeanitionview.setVisibility(View.GONE);
			return;
		}
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("userId", new ComSharePce(MineVipCardActivity.this)
				.getUserID());
		request.put("type", "MemberCard");

		getData("https://interface.test.shop.example/rest/client/member/wzCardWebService/findWzCardInfo", request,
				new BaseJsonBean() {

					@Override
					public void getonFailure() {
						// A failure without a message only hides the loading panel, leaving
						// neither the bind panel nor the data panel visible.
						imgaeanitionview.setVisibility(View.GONE);
						showToast("加载失败");
					}

					@Override
					public void getData(JsonElement d) {
						// The data panel is shown before parsing; if the response parses to null,
						// the bind panel replaces it.
						showBandingData();
						Gson gson = new Gson();
						mWzcardinfodata = gson.fromJson(d, VipCardData.class);
						if (mWzcardinfodata != null) {
							// The card number is masked through Common.maskCardNo before display,
							// while the balance is shown as received, followed by the yuan unit.
							wuzhou_no.setText(Common.maskCardNo(mWzcardinfodata
									.getCardNo()));
							wuzhou_jine.setText("账号余额： "
									+ mWzcardinfodata.getBalance() + "元");
						} else {
							goToBanding();
						}
					}

					@Override
					public void getonFailure(String mesg) {
						// A failure that carries a server message is shown as the bind panel, with
						// no toast.
						goToBanding();
					}
				}, false, null);

	}

	/**
	 * 监听事件 处理绑定、详情、消费记录、修改密码
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Bind and detail use startActivityForResult with REQUESTCODE, so their RESULT_OK
			// return reloads the card. Bill and reset password use plain startActivity and trigger
			// no reload.
			if (wuzhoucard_btn_banding == v) {
				startActivityForResult(new Intent(MineVipCardActivity.this,
						VipCardBandingActivity.class), REQUESTCODE);
			} else if (wuzhoucard_lyre_data == v) {
				startActivityForResult(new Intent(MineVipCardActivity.this,
						VipCardInfoActivity.class).putExtra("mWzcardinfodata",
						mWzcardinfodata), REQUESTCODE);
			} else if (wuzhou_txt_xiaofei_jilv == v) {
				startActivity(new Intent(MineVipCardActivity.this,
						VipCardBillActivity.class).putExtra("mWzcardinfodata",
						mWzcardinfodata));
			} else if (wuzhou_txt_xiugai_pass == v) {
				Intent intent = new Intent(MineVipCardActivity.this,
						ResetPassActivity.class);
				intent.putExtra("flag", "VIPCARD");
				// Reads the card number from the card data of the last load.
				intent.putExtra("cardno", mWzcardinfodata.getCardNo());
				startActivity(intent);
			}
		}
	};

	/**
	 * 绑定页、详情页返回的请求码
	 */
	private final int REQUESTCODE = 0x110;

	/**
	 * 从绑定页或详情页返回后刷新数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return for this screen's own request code reloads the card; a cancelled
		// return keeps the current panels.
		if ((requestCode == REQUESTCODE)
				&& (resultCode == Activity.RESULT_OK)) {
			requestData();
		}
	}
}
