/*
 * Shows one promotional goods item and lets the user buy it. Launch extras supply the title, ids,
 * back behaviour and purchase limit. initData checks the network and calls requestData, whose
 * callback parses the reply into a HanBaoItem and passes it to showHanBaoInfo, which fills the
 * price, stock, notes, merchant, combo and comment views. One shared click listener then reads
 * that stored item, the merchant id, the phone number kept in a view tag and the comment counts to
 * open the order, login, photo, dialer, merchant, comment and detail screens. Pull-to-refresh
 * repeats the same request.
 */
package cn.galdedex.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.CommentAdapter;
import cn.galdedex.adapter.GoodsCombosAdapter;
import cn.galdedex.bean.AdvertImage;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.GoodsDetailData;
import cn.galdedex.bean.HanBaoItem;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.imageloader.ImageLoader;
import cn.galdedex.util.Common;
import cn.galdedex.util.SaveObjectTools;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.widget.LoadingView;
import cn.galdedex.view.widget.UnScrollListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;

public class HuoDongHanbaoActivity extends BaseActivity {

	private TextView hanbao_name, hanbao_des;
	private ImageView hanbao_img;
	private TextView now_price, original_price, amount;
	private Button buy_now;
	private PullToRefreshScrollView scrollView;

	private UnScrollListView order_listview;
	private UnScrollListView order_listview_pinlun;

	/**
	 * huodongId comes only from the extras, while goodsId is overwritten by the id in each reply,
	 * so later detail and comment screens get the server's value.
	 */
	private String huodongId, goodsId;
	private String merchantId;
	private ImageLoader imageLoader;
	/**
	 * Null until the first successful reply; the buy and picture-detail clicks read it.
	 */
	private HanBaoItem data;

	// 返回界面
	private boolean isBack;

	/**
	 * Read with getInt, so it is 0 when the extra is absent; it is only forwarded to the order
	 * screen.
	 */
	private int limit;
	private LinearLayout merchantInfo;
	private TextView order_txt_name, order_txt_conut, order_txt_address,
			order_txt_dis;
	private TextView order_txtpic_detail;
	private RatingBar order_rat_conut;
	private LinearLayout detail_ly_pinglun;
	private RelativeLayout order_ly_call;
	private TextView order_txt_moredis;
	private String title;

	private LoadingView loading_view;

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_huodonghanbao);
		Bundle bundle = this.getIntent().getExtras();
		// getExtras returns null when the activity is started without extras, so every launcher
		// must pass a bundle.
		title = bundle.getString("title");
		huodongId = bundle.getString("huodongId");
		goodsId = bundle.getString("goodsId");
		// Defaults to true, so a missing "back" extra just finishes; only an explicit false goes
		// through MainActivity.
		isBack = bundle.getBoolean("back", true);
		limit = bundle.getInt("limit");

		TextView navigation_title = (TextView) this
				.findViewById(R.id.navigation_title);
		navigation_title.setText(title);
		imageLoader = ImageLoader.getInstance(this);
		// Sets the placeholder and the target size for loaded images: full screen width by 160 dp
		// converted to pixels.
		imageLoader.configureImageLoader(R.mipmap.default_circlelist,
				Common.getWidth(this), Common.dip2px(this, 160));
		setBack();
	}

	private void setBack() {
		ImageButton navigation_back = (ImageButton) this
				.findViewById(R.id.navigation_back);
		navigation_back.setVisibility(View.VISIBLE);
		navigation_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toMain();
			}
		});
	}

	/**
	 * The back key goes through toMain so it behaves like the toolbar arrow; the method returns
	 * false for every key without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toMain();
		}
		return false;
	}

	/**
	 * With isBack false, MainActivity is started before this screen finishes.
	 */
	private void toMain() {
		if (isBack) {
			finish();
		} else {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	@Override
	protected void initView() {
		hanbao_name = (TextView) findViewById(R.id.hanbao_name);
		hanbao_des = (TextView) findViewById(R.id.hanbao_des);
		hanbao_img = (ImageView) findViewById(R.id.hanbao_img);
		scrollView = (PullToRefreshScrollView) this
				.findViewById(R.id.scrollview_Pull);
		loading_view = (LoadingView) this.findViewById(R.id.loading_view);
		// The loading view switches between its own loading, failure and bad-network states and
		// this scroll view.
		loading_view.setDataView(scrollView);
		now_price = (TextView) this.findViewById(R.id.order_txt_now_price);
		original_price = (TextView) this
				.findViewById(R.id.order_txt_original_price);
		amount = (TextView) this.findViewById(R.id.order_txt_prepay_price);
		buy_now = (Button) this.findViewById(R.id.order_but_buy);

		merchantInfo = (LinearLayout) this.findViewById(R.id.layou_left);
		order_ly_call = (RelativeLayout) this.findViewById(R.id.order_ly_call);

		this.findViewById(R.id.liwozuijin).setVisibility(View.GONE);
		order_txt_name = (TextView) findViewById(R.id.order_txt_name);
		order_rat_conut = (RatingBar) findViewById(R.id.order_rat_conut);
		order_txt_conut = (TextView) findViewById(R.id.order_txt_conut);
		order_txt_address = (TextView) findViewById(R.id.order_txt_address);
		order_txt_dis = (TextView) findViewById(R.id.order_txt_dis);

		order_call_phone = (ImageView) findViewById(R.id.order_call_phone);
		order_listview = (UnScrollListView) this
				.findViewById(R.id.order_listview);
		order_listview_pinlun = (UnScrollListView) this
				.findViewById(R.id.order_listview_pinlun);
		detail_ly_pinglun = (LinearLayout) findViewById(R.id.detail_ly_pinglun);
		order_txt_moredis = (TextView) findViewById(R.id.order_txt_moredis);
		order_txtpic_detail = (TextView) findViewById(R.id.order_txtpic_detail);

	}

	/**
	 * Carries only the member and original prices here; it is sent as the "info" extra to the
	 * order and detail screens.
	 */
	private GoodsDetailData.Goodsinfo mGoodsinfo = new GoodsDetailData.Goodsinfo();
	/**
	 * Stays "0" until a reply replaces it with the server's total.
	 */
	private String mAllComment = "0";
	private String mGoodComment;

	@Override
	protected void initData() {
		// A bad network shows the bad-net state and sends no request; any other state shows
		// loading and then requests.
		if (Common.StateNet.BadNet.equals(Common.netState(this))) {
			loading_view.showBadnet();
		} else {
			loading_view.showLoading();
			requestData();
		}

	}

	/**
	 * Serves both the first load and pull-to-refresh. Every callback ends with onRefreshComplete,
	 * so the pull indicator stops on success and on failure alike.
	 */
	private void requestData() {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("huodongId", huodongId);
		request.put("goodsId", goodsId);
		request.put("userId", new ComSharePce(this).getUserID());
		request.put("location", new SaveObjectTools(this)
				.getObjectData("latLng"));
		getData("https://interface.test.shop.example/rest/client/mobileGoodsWebService/getActivityGoodsInfo",
				request, new BaseJsonBean() {
					@Override
					public void getData(JsonElement d) {
						loading_view.showData();
						HanBaoItem item = new Gson().fromJson(d,
								HanBaoItem.class);
						showHanBaoInfo(item);
						scrollView.onRefreshComplete();
					}

					@Override
					public void getonFailure() {
						loading_view.showLoadingFail();
						scrollView.onRefreshComplete();
					}

					@Override
					public void getonFailure(String mesg) {
						loading_view.showLoadingFail();
						scrollView.onRefreshComplete();
					}
				}, false, null);
	}

	protected void showHanBaoInfo(HanBaoItem data) {
		this.data = data;
		// Replaces the launch goodsId with the reply's id, so refreshes and later screens use it.
		goodsId = data.getGoodsId();

		mGoodsinfo.setMemberPrice(data.getMemberPrice());
		mGoodsinfo.setOriginalPrice(data.getOriginalPrice());
		
		// Only the first image is displayed, but the whole list goes into the view tag for the
		// photo viewer; with no images the tag stays null.
		if (data.getShowImage().size() > 0) {
			imageLoader.displayImage(data.getShowImage().get(0).getImage(),
					hanbao_img);
			hanbao_img.setTag(data.getShowImage());
		}
		hanbao_name.setText("购买须知");
		now_price.setText(data.getMemberPrice() + "元");
		original_price.setText(data.getOriginalPrice() + "元");
		// setFlags replaces the paint's flags with strike-through, which marks the original price
		// as crossed out.
		original_price.getPaint().setFlags(
				android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);

		amount.setText("还剩" + Common.subZeroAndDot(data.getAmount()) + "份");
		// For this one tag the remaining-stock text is hidden.
		if ("milky_tea_001".equals(data.getHuodongTag())) {
			amount.setVisibility(View.GONE);
		}
		// StateName 描述
		if ("1".equals(data.getState())) {
			buy_now.setText("立即购买");
			buy_now.setBackgroundResource(R.drawable.button_orange_3r);
			buy_now.setEnabled(true);
		} else {
			// Any state other than "1" disables the button and uses the server's stateName as its
			// label.
			buy_now.setText(data.getStateName());
			buy_now.setBackgroundResource(R.drawable.button_click_false);
			buy_now.setEnabled(false);
		}

		ArrayList<GoodsDetailData.Merchants> merchant = data.getMerchantList();
		// Only the first merchant in the list is shown.
		if (merchant.size() > 0) {
			setMerchantsView(merchant.get(0));
		}
		// This tag shows the HTML description after toDBC; every other tag builds the text from
		// the purchase notes.
		if ("hamburg_002".equals(data.getHuodongTag())) {
			hanbao_des
					.setText(Html.fromHtml(Common.toDBC(data.getHuodongDesc())));
		} else {
			setXuzhiView(data.getPurNotes());
		}
		
		ArrayList<GoodsDetailData.Combo> combo = data.getCombo();
		GoodsCombosAdapter combosAdapter = new GoodsCombosAdapter(
				HuoDongHanbaoActivity.this, combo);
		order_listview.setAdapter(combosAdapter);

		// 评论
		mAllComment = data.getAllComment();
		mGoodComment = data.getGoodComment();

		// No comments hides the whole section; three or more reveal the "more" link; one or two
		// leave it as laid out. The adapter is set in every case.
		if (data.getComment().size() == 0) {
			detail_ly_pinglun.setVisibility(View.GONE);
		} else if (data.getComment().size() >= 3) {
			order_txt_moredis.setVisibility(View.VISIBLE);
		}

		order_listview_pinlun.setAdapter(new CommentAdapter(this, data
				.getComment(), true, true));

	}

	/**
	 * Joins the note keys in pairs: even indexes end with a line break plus a bullet, odd indexes
	 * with a plain break, and a null key adds only the separator. Example: keys A, B give "A\r\n•
	 * B\r\n", which is trimmed to "A\r\n• B". Keys A, B, C end in a bullet and are not trimmed.
	 */
	private void setXuzhiView(ArrayList<GoodsDetailData.PurNotes> mPurNotes) {

		String mStr = "";
		if (mPurNotes != null && mPurNotes.size() > 0) {
			for (int i = 0; i < mPurNotes.size(); i++) {
				if (i % 2 == 0) {
					if (mPurNotes.get(i).getKey() != null) {
						mStr += mPurNotes.get(i).getKey() + "\r\n\u2022　";
					} else {
						mStr += "\r\n\u2022　";
					}
				} else {
					if (mPurNotes.get(i).getKey() != null) {
						mStr += mPurNotes.get(i).getKey() + "\r\n";
					} else {
						mStr += "\r\n";
					}
				}
			}
		}
		// Drops the final line break so no empty line follows the last note.
		if (mStr.endsWith("\r\n")) {
			mStr = mStr.substring(0, mStr.length() - "\r\n".length());
		}
		hanbao_des.setText(mStr);

	}

	/**
	 * Stores the merchant id and phone for the click handlers; the phone sits in the tag of
	 * order_call_phone and is read when order_ly_call is tapped.
	 */
	private void setMerchantsView(GoodsDetailData.Merchants merchants) {
		merchantId = merchants.getMerchantId();
		order_call_phone.setTag(merchants.getMobile());
		// A null average score sets the rating to 0. Otherwise the string is parsed with
		// Float.valueOf, and the raw string is also shown as text below.
		if (merchants.getAvgScore() != null) {
			order_rat_conut.setRating(Float.valueOf(merchants.getAvgScore()));
		} else {
			order_rat_conut.setRating(0);
		}
		order_txt_name.setText(merchants.getName());

		order_txt_conut.setText(merchants.getAvgScore());
		order_txt_address.setText(merchants.getRegisterAddress());
		// The range value is shown with "Km" appended.
		order_txt_dis.setText(merchants.getRange() + "Km");

	}

	@Override
	protected void initOnclick() {
		scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Re-requests with the same ids; goodsId now holds the value from the last
						// reply.
						requestData();
					}
				});
		buy_now.setOnClickListener(clickListener);
		hanbao_img.setOnClickListener(clickListener);
		merchantInfo.setOnClickListener(clickListener);
		order_ly_call.setOnClickListener(clickListener);
		order_txt_moredis.setOnClickListener(clickListener);
		order_txtpic_detail.setOnClickListener(clickListener);
	}

	/** 点击购买、查看图片、拨打电话、商家主页、更多评论、图文详情 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (buy_now == v) {
				// isToLogin already opens LoginActivity when logged out, so the user sees the
				// toast and the login screen together.
				if (isToLogin()) {
					Intent intent = new Intent(HuoDongHanbaoActivity.this,
							HuoDongOrderActivity.class);
					intent.putExtra("goodsId", data.getGoodsId());
					intent.putExtra("info", mGoodsinfo);
					intent.putExtra("huodongId", huodongId);
					intent.putExtra("huodongTag", data.getHuodongTag());
					intent.putExtra("goodsName", data.getGoodsName());
					intent.putExtra("limit", limit);
					startActivity(intent);
				} else {
					showToast("请先登录");
				}
			} else if (hanbao_img == v) {
				goToPicPhotoViewActivity(v);
			} else if (order_ly_call == v) {
				// The tag is null until a merchant has been shown, and then tapping does nothing.
				String mPhoneStr = (String) order_call_phone.getTag();
				if (mPhoneStr != null) {
					alertShowPhone(mPhoneStr);
				}
			} else if (merchantInfo == v) {
				// Ignored until a merchant has been loaded.
				if (merchantId != null) {
					startActivity(new Intent(HuoDongHanbaoActivity.this,
							MerchantDetailActivity.class).putExtra(
							"merchantId", merchantId));
				}
			} else if (order_txt_moredis == v) {
				startActivity(new Intent(HuoDongHanbaoActivity.this,
						MoreDiscussActivity.class)
						.putExtra("goodsId", goodsId)
						.putExtra("mAllComment", mAllComment)
						.putExtra("mGoodComment", mGoodComment));
			} else if (order_txtpic_detail == v) {
				startActivity(new Intent(HuoDongHanbaoActivity.this,
						ImageTextActivity.class)
						.putExtra("goodsId", goodsId)
						.putExtra("info", mGoodsinfo)
						.putExtra("goodsName", data.getGoodsName())
						.putExtra("huodong", true));
			}
		}

	};
	/**
	 * Set in initView; its tag holds the merchant phone string used by the call dialog.
	 */
	private ImageView order_call_phone;

	/**
	 * Lists each part of a slash-separated phone string in a dialog. Example: "123/456" gives two
	 * rows, and tapping row 1 dials "tel:456". The string is split again on tap, so positions line
	 * up with the adapter rows.
	 */
	protected void alertShowPhone(final String mPhone) {
		View view = LayoutInflater.from(HuoDongHanbaoActivity.this).inflate(
				R.layout.dialog_show_phone, null);
		UnScrollListView phone_list = (UnScrollListView) view
				.findViewById(R.id.dialog_phone_list);
		phone_list.setAdapter(new ArrayAdapter<String>(
				HuoDongHanbaoActivity.this,
				android.R.layout.simple_list_item_1, mPhone.split("/")));

		final AlertDialog dialog = new AlertDialog.Builder(
				HuoDongHanbaoActivity.this).create();
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
		phone_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + mPhone.split("/")[position]));
				// Starts the dialer as a new task; the dialog is dismissed right after.
				phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(phoneIntent);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Reads the saved login flag; when it is false it starts LoginActivity itself before returning
	 * false.
	 */
	private boolean isToLogin() {
		ComSharePce sharepce = new ComSharePce(HuoDongHanbaoActivity.this);
		boolean isLogin = sharepce.getLoginStatus();
		if (!isLogin) {
			startActivity(new Intent(HuoDongHanbaoActivity.this,
					LoginActivity.class));
			return false;
		} else {
			return true;
		}

	}

	/**
	 * The tag is the AdvertImage list set in showHanBaoInfo. When it is null or empty nothing
	 * opens; otherwise only the image strings are passed on as "pictures".
	 */
	@SuppressWarnings("unchecked")
	private void goToPicPhotoViewActivity(View view) {
		ArrayList<AdvertImage> pictures = (ArrayList<AdvertImage>) view
				.getTag();
		if (pictures != null && pictures.size() > 0) {
			ArrayList<String> piclist = new ArrayList<String>();
			for (AdvertImage pic : pictures) {
				piclist.add(pic.getImage());
			}
			startActivity(new Intent(HuoDongHanbaoActivity.this,
					PhotoViewReadActivity.class).putExtra("pictures", piclist));
		}
	}

}
