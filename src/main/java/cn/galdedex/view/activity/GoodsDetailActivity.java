/*
 * Shows a group-buy goods detail page. After the BaseActivity hooks build the views, the goods
 * record is fetched by the "goodsId" extra, and setViewData spreads it over the price, picture,
 * merchant, combo, purchase-notes and comment sections. There are two copies of the buy bar,
 * order_buy_top and order_buy_botton, which are wired and filled the same way; onScroll
 * repositions the bottom copy so it follows the top of the visible area once the top copy scrolls
 * past. Fields such as mGoodsinfo, merchantId, isStore, mAllComment and mShareContent are filled
 * by the fetch and read later by the click handlers. Buying and favoriting first check the stored
 * login status.
 */
package cn.galdedex.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.CommentAdapter;
import cn.galdedex.adapter.GoodsCombosAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.GoodsDetailData;
import cn.galdedex.bean.ShareContent;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.imageloader.ImageLoader;
import cn.galdedex.listener.ReloadingListener;
import cn.galdedex.util.Arith;
import cn.galdedex.util.Common;
import cn.galdedex.util.LogInfo;
import cn.galdedex.util.SaveObjectTools;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.abstractbase.WzApplication;
import cn.galdedex.view.widget.BarScrollView;
import cn.galdedex.view.widget.LoadingView;
import cn.galdedex.view.widget.UnScrollListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the scroll callback so the floating buy bar can be re-laid out on every scroll step
 * of barScrollView.
 */
public class GoodsDetailActivity extends BaseActivity implements
		BarScrollView.OnScrollListenerSelf {
	private TextView order_goods_merchatName, order_goods_shuoming,
			goods_salescount, goods_isAnytimeBack, goods_isOverdueBack,
			goods_isFreeBooking;// 商圈描述
	/**
	 * Starts as "0" so a tap on the comment area, which parses this value, returns early until
	 * real counts arrive from orderPriceView.
	 */
	private String mAllComment = "0";// 总评论数
	private String mGoodComment;// 好评
	private RatingBar order_rat_conut;// 商家星级
	private TextView order_txt_name, order_txt_conut, order_txt_address,
			order_txt_dis;// 商家名字
	private ImageView order_goods_img, order_call_phone;// 商品图片
	private UnScrollListView order_listview, order_listview_pinlun;// 套餐列表
	private TextView order_txt_merchant, order_txt_moredis, order_txt_nofity,
			order_all_comment;// 多钱商家
	private View order_layout_nofity;
	private TextView goodsdetail_tv_xuzhi, order_txtpic_detail;
	private LoadingView loading_view;
	private BarScrollView barScrollView;
	private View order_buy_botton, order_buy_top;
	private TextView navigation_title, order_good_comment;
	private ImageButton navigation_back, navigation_btn_share,
			navigation_btn_favorite;// 右边图片按钮
	private ImageLoader imageLoader;// 网络图片加载器
	/**
	 * Null until setViewData runs; the buy handler checks it before starting an order.
	 */
	private GoodsDetailData.Goodsinfo mGoodsinfo;
	private String mGoodsID;// 商品ID
	private LinearLayout layou_left;
	private RelativeLayout order_ly_call;
	private LinearLayout detail_ly_pinglun, order_ly_dicuss;
	private String merchantId;// 商家id
	private ProgressBar navigation_prbar_favorite;
	/**
	 * Mirrors the server's favorite state. It is set from the detail response and after each add
	 * or delete succeeds, and it decides which of the two requests the favorite button sends.
	 */
	private boolean isStore = false;// 是否收藏
	private String goodsName;
	/**
	 * Filled piece by piece: the image comes from setViewData, the merchant from setMerchantsView,
	 * and the goods name and text from orderPriceView. It is shared as it stands when the share
	 * button is pressed, even if some pieces are unset.
	 */
	private ShareContent mShareContent = new ShareContent();
	private ArrayList<GoodsDetailData.Merchants> allmerchant;

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_goodsdetail);
        // The loader is configured with the default goods image as placeholder and the screen size
        // as target dimensions.
        imageLoader = ImageLoader.getInstance(this);
		imageLoader.configureImageLoader(R.mipmap.default_goodslist, Common.getWidth(this), Common.getHeight(this));

		navigation_btn_share = (ImageButton) findViewById(R.id.navigation_btn_share);
		navigation_btn_favorite = (ImageButton) findViewById(R.id.navigation_btn_favorite);
		navigation_back = (ImageButton) findViewById(R.id.navigation_back);
		navigation_title = (TextView) findViewById(R.id.navigation_title);
		navigation_title.setText("团购详情");
		navigation_back.setVisibility(View.VISIBLE);
		navigation_btn_share.setVisibility(View.VISIBLE);
		navigation_btn_favorite.setVisibility(View.VISIBLE);
		
		((WzApplication)getApplicationContext()).orderPayStack.add(GoodsDetailActivity.this);
	}
	@Override
	protected void initView() {
		barScrollView = (BarScrollView) findViewById(R.id.bar_scrollview);
		barScrollView.setOnScrollListener(this);
		order_buy_top = findViewById(R.id.order_buy_top);
		order_buy_botton = findViewById(R.id.order_buy_botton);
		// Both buy bars get the same buy listener, so either copy starts the same order flow.
		initOrderView(order_buy_top);
		initOrderView(order_buy_botton);
		order_goods_merchatName = (TextView) findViewById(R.id.order_goods_merchatName);
		order_goods_shuoming = (TextView) findViewById(R.id.order_goods_shuoming);
		goods_salescount = (TextView) findViewById(R.id.goods_salescount);
		goods_isAnytimeBack = (TextView) findViewById(R.id.goods_isAnytimeBack);
		goods_isOverdueBack = (TextView) findViewById(R.id.goods_isOverdueBack);
		goods_isFreeBooking = (TextView) findViewById(R.id.goods_isFreeBooking);
		order_all_comment = (TextView) findViewById(R.id.order_all_comment);
		order_good_comment = (TextView) findViewById(R.id.order_good_comment);

		order_goods_img = (ImageView) findViewById(R.id.order_goods_img);

		order_txt_name = (TextView) findViewById(R.id.order_txt_name);
		order_rat_conut = (RatingBar) findViewById(R.id.order_rat_conut);
		order_txt_conut = (TextView) findViewById(R.id.order_txt_conut);
		order_txt_address = (TextView) findViewById(R.id.order_txt_address);
		order_txt_dis = (TextView) findViewById(R.id.order_txt_dis);
		order_call_phone = (ImageView) findViewById(R.id.order_call_phone);

		order_txt_nofity = (TextView) findViewById(R.id.order_txt_nofity);
		order_layout_nofity = findViewById(R.id.order_layout_nofity);

		order_listview = (UnScrollListView) findViewById(R.id.order_listview);
		order_listview_pinlun = (UnScrollListView) findViewById(R.id.order_listview_pinlun);
		goodsdetail_tv_xuzhi = (TextView) findViewById(R.id.goodsdetail_tv_xuzhi);
		order_txtpic_detail = (TextView) findViewById(R.id.order_txtpic_detail);

		order_txt_merchant = (TextView) findViewById(R.id.order_txt_merchant);
		order_txt_moredis = (TextView) findViewById(R.id.order_txt_moredis);

		// Reapplies the floating-bar position after every layout pass; a normal layout pass puts
		// order_buy_botton back at its XML position and would undo the manual layout() call made
		// in onScroll.
		findViewById(R.id.parent_layout).getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						onScroll(barScrollView.getScrollY());

					}
				});

		detail_ly_pinglun = (LinearLayout) findViewById(R.id.detail_ly_pinglun);

		loading_view = (LoadingView) findViewById(R.id.loading_view);
		// The loading view swaps between its own states and barScrollView; the scroll content
		// stays hidden until showData is called from the fetch callback.
		loading_view.setDataView(barScrollView);
		loading_view.showLoading();

		order_ly_call = (RelativeLayout) findViewById(R.id.order_ly_call);
		layou_left = (LinearLayout) findViewById(R.id.layou_left);
		order_ly_dicuss = (LinearLayout) findViewById(R.id.order_ly_dicuss);

		navigation_prbar_favorite = (ProgressBar) findViewById(R.id.navigation_prbar_favorite);
	}

	@Override
	public void onScroll(int scrollY) {
        // Worked example: if the top bar sits at 400 and scrollY is 150, the bottom copy stays at
        // 400; at scrollY 600 it moves to 600, the top edge of the visible area, so it appears
        // pinned.
        int mBuyLayout2ParentTop = Math.max(scrollY, order_buy_top.getTop());
        // layout() sets the bounds directly, keeping the bar's current width and height, without
        // asking the parent for a new layout.
        order_buy_botton.layout(0,
                mBuyLayout2ParentTop,
                order_buy_botton.getWidth(),
                order_buy_botton.getHeight() + mBuyLayout2ParentTop);
	}

	private void initOrderView(View view) {
		view.findViewById(R.id.order_but_buy).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// isToLogin opens LoginActivity and returns false when the user is logged
						// out, so this tap does nothing more.
						if (isToLogin()) {
							// A null mGoodsinfo means the data has not loaded; IsSale "0" marks an
							// item off the shelf, which orderPriceView also shows on the button,
							// so the order screen is not opened.
							if (mGoodsinfo != null && !"0".equals(mGoodsinfo.getIsSale())) {
								startActivity(new Intent(
										GoodsDetailActivity.this,
										SubmitOrderActivity.class).putExtra(
										"goodsId", mGoodsID).putExtra("info",
										mGoodsinfo).putExtra("goodsName",
										goodsName));
							}

						}

					}
				});
	}

	@Override
	protected void initData() {
		mGoodsID = getIntent().getStringExtra("goodsId");
		// On a bad network the retry view is shown instead of fetching; the reloading listener
		// later calls getDataInfo, which checks the network again.
		if (Common.netState(this) == Common.StateNet.BadNet) {
			loading_view.showBadnet();
		} else {
			getDataInfo();
		}
	}

	@Override
	protected void initOnclick() {
		order_txtpic_detail.setOnClickListener(clickListener);
		order_txt_merchant.setOnClickListener(clickListener);
		order_txt_moredis.setOnClickListener(clickListener);
		navigation_back.setOnClickListener(clickListener);
		navigation_btn_favorite.setOnClickListener(clickListener);
		navigation_btn_share.setOnClickListener(clickListener);

		loading_view.setReloadingListener(new ReloadingListener() {

			@Override
			public void reloading() {
				loading_view.showLoading();
				getDataInfo();

			}
		});
		order_ly_call.setOnClickListener(clickListener);
		layou_left.setOnClickListener(clickListener);
		order_ly_dicuss.setOnClickListener(clickListener);
		order_goods_img.setOnClickListener(clickListener);

	}

	/**
	 * One listener serves every clickable view and tells them apart by comparing the clicked view
	 * with each field by identity.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (order_txtpic_detail == v) {

				startActivity(new Intent(GoodsDetailActivity.this,
						ImageTextActivity.class).putExtra("goodsId", mGoodsID)
						.putExtra("info", mGoodsinfo).putExtra("goodsName", goodsName));

			} else if (order_txt_merchant == v) {
				startActivity(new Intent(GoodsDetailActivity.this,
						MerchantInfoActivty.class).putExtra("allmerchant",
						allmerchant));
			} else if (order_txt_moredis == v) {// 更多评论
				startActivity(new Intent(GoodsDetailActivity.this,
						MoreDiscussActivity.class)
						.putExtra("goodsId", mGoodsID)
						.putExtra("mAllComment", mAllComment)
						.putExtra("mGoodComment", mGoodComment));

			} else if (navigation_back == v) {// 返回
				finish();
			} else if (navigation_btn_favorite == v) {// 收藏
				// Favoriting requires login; when logged out, isToLogin has already opened the
				// login screen.
				if (isToLogin()) {
					if (isStore) {// 已收藏

						getCancelFavorite();

					} else {
						getFavorite();
					}
					// The button is hidden and a progress bar shown until a request callback
					// restores them, so further taps cannot send a second request while one is
					// pending.
					navigation_btn_favorite.setVisibility(View.GONE);
					navigation_prbar_favorite.setVisibility(View.VISIBLE);
				}
			} else if (order_ly_call == v) {// 打电话
				// The tag holds the merchant's phone string set in setMerchantsView; it stays null
				// until merchant data has loaded.
				String mPhone = (String) order_call_phone.getTag();
				if (mPhone != null)
					alertShowPhone(mPhone);
			} else if (layou_left == v) {// 去进入商家页面
				if (merchantId != null)
					startActivity(new Intent(GoodsDetailActivity.this,
							MerchantDetailActivity.class).putExtra(
							"merchantId", merchantId));
			} else if (order_ly_dicuss == v) {// 进入更多评论

				try {
					// The count is parsed through Double and then truncated, so a value like
					// "12.0" also works; zero comments means there is nothing to open.
					int mAll = Double.valueOf(mAllComment).intValue();
					if (mAll == 0) {
						return;
					}

				} catch (Exception e) {
					LogInfo.e("" + e.getMessage());
					return;
				}

				startActivity(new Intent(GoodsDetailActivity.this,
						MoreDiscussActivity.class)
						.putExtra("goodsId", mGoodsID)
						.putExtra("mAllComment", mAllComment)
						.putExtra("mGoodComment", mGoodComment));

			} else if (order_goods_img == v) {// 商品图片
				goToPicPhotoViewActivity(v);
			} else if (navigation_btn_share == v) {
				shareContent(mShareContent);
			}
		}
	};

	private void goToPicPhotoViewActivity(View v) {
		// The tag is the picture list attached in setViewData; it is absent until pictures have
		// loaded, so the tap does nothing.
		ArrayList<GoodsDetailData.Pictures> pictures = (ArrayList<GoodsDetailData.Pictures>) v
				.getTag();
		if (pictures != null && pictures.size() > 0) {
			ArrayList<String> piclist = new ArrayList<String>();
			// 遍历
			for (GoodsDetailData.Pictures pic : pictures) {
				piclist.add(pic.getImage());// 获取url
			}
			startActivity(new Intent(GoodsDetailActivity.this,
					PhotoViewReadActivity.class).putExtra("pictures", piclist));
		}

	}

	protected void alertShowPhone(final String mPhone) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_show_phone, null);
		UnScrollListView phone_list = (UnScrollListView) view
				.findViewById(R.id.dialog_phone_list);
		// The phone string may hold several numbers joined by "/", e.g. "123/456" gives two rows
		// in the dialog.
		phone_list
				.setAdapter(new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1, mPhone
								.split("/")));
		final AlertDialog dialog = new AlertDialog.Builder(this).create();

		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
		phone_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The string is split again the same way, so the tapped row index picks the
				// matching number. ACTION_DIAL opens the dialer with the number filled in and does
				// not place the call.
				Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + mPhone.split("/")[position]));
				phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(phoneIntent);
				dialog.dismiss();
			}
		});

	}

	/** 是否登陆 */
	private boolean isToLogin() {
		// The login status is read fresh on every call, so logging in on LoginActivity takes
		// effect on the next tap.
		ComSharePce sharePce = new ComSharePce(this);
		boolean isLogin = sharePce.getLoginStatus();
		if (!isLogin) {
			startActivity(new Intent(this, LoginActivity.class));
			return false;

		}
		return true;
	}

	/** 收藏 */
	private void getFavorite() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("goodsId", mGoodsID);// 商品ID
		map.put("userId", new ComSharePce(this).getUserID());
		// getData runs when the request succeeds; either failure callback restores the button and
		// the "off" icon because isStore is still false.
		postData("https://interface.test.shop.example/rest/client/member/storeWebService/addStoreGoods", map, new BaseJsonBean() {

			@Override
			public void getData(JsonElement d) {

				isStore = true;

				navigation_btn_favorite
						.setImageResource(R.mipmap.icon_favorite_on_rest);
				showToast("收藏成功");
				navigation_btn_favorite.setVisibility(View.VISIBLE);
				navigation_prbar_favorite.setVisibility(View.GONE);

			}

			@Override
			public void getonFailure() {
				navigation_btn_favorite
						.setImageResource(R.mipmap.icon_favorite_off_rest);
				navigation_btn_favorite.setVisibility(View.VISIBLE);
				navigation_prbar_favorite.setVisibility(View.GONE);
			}

			@Override
			public void getonFailure(String msg) {
				navigation_btn_favorite
						.setImageResource(R.mipmap.icon_favorite_off_rest);
				navigation_btn_favorite.setVisibility(View.VISIBLE);
				navigation_prbar_favorite.setVisibility(View.GONE);

			}
		}, false, null);

	}

	/** 取消收藏 */
	private void getCancelFavorite() {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("goodsId", mGoodsID);// 商品ID
		map.put("userId", new ComSharePce(this).getUserID());
		// On failure the "on" icon is restored, because the goods is still a favorite and isStore
		// stays true.
		postData("https://interface.test.shop.example/rest/client/member/storeWebService/deleteStoreGoods", map, new BaseJsonBean() {

			@Override
			public void getData(JsonElement d) {
				isStore = false;
				navigation_btn_favorite
						.setImageResource(R.mipmap.icon_favorite_off_rest);
				showToast("已经取消收藏");
				navigation_btn_favorite.setVisibility(View.VISIBLE);
				navigation_prbar_favorite.setVisibility(View.GONE);

			}

			@Override
			public void getonFailure() {
				navigation_btn_favorite.setVisibility(View.VISIBLE);
				navigation_prbar_favorite.setVisibility(View.GONE);
				navigation_btn_favorite
						.setImageResource(R.mipmap.icon_favorite_on_rest);

			}

			@Override
			public void getonFailure(String msg) {
				navigation_btn_favorite.setVisibility(View.VISIBLE);
				navigation_prbar_favorite.setVisibility(View.GONE);
				navigation_btn_favorite
						.setImageResource(R.mipmap.icon_favorite_on_rest);
			}
		}, false, null);
	}

	private void getDataInfo() {
		// The network is checked again because the reloading listener calls this method directly.
		if (Common.netState(this) == Common.StateNet.BadNet) {
			loading_view.showBadnet();
		} else {

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("goodsId", mGoodsID);// 商品ID

			SaveObjectTools saveTool = new SaveObjectTools(this);
			// The saved location may be absent; the request is sent with a null location in that
			// case.
			Object location = saveTool.getObjectData("latLng");

			map.put("location", location);// 经纬度 可以为空
			map.put("userId", new ComSharePce(this).getUserID());

			getData("https://interface.test.shop.example/rest/client/mobileGoodsWebService/findGoosDetailInfo", map, new BaseJsonBean() {

				@Override
				public void getData(JsonElement d) {
					// Gson maps the response element onto GoodsDetailData. The data view is shown
					// even if setViewData returns early for missing goods.
					GoodsDetailData data = new Gson().fromJson(d,
							GoodsDetailData.class);
					setViewData(data);
					loading_view.showData();
				}

				@Override
				public void getonFailure() {
					loading_view.showLoadingFail();
				}

				@Override
				public void getonFailure(String msg) {
					loading_view.showLoadingFail();
				}
			}, false, null);
		}

	}

	/** 设置view数据 */
	private void setViewData(GoodsDetailData t) {
		if (t == null) {
			return;
		}
		// Only "0" and "1" change the icon and flag; any other value leaves both as they were.
		if (t.getIsStore() != null) {

			if ("0".equals(t.getIsStore())) {
				navigation_btn_favorite
						.setImageResource(R.mipmap.icon_favorite_off_rest);
				isStore = false;
			} else if ("1".equals(t.getIsStore())) {
				navigation_btn_favorite
						.setImageResource(R.mipmap.icon_favorite_on_rest);
				isStore = true;
			}
		}

		// Without goods info, the price, picture, merchant, combo, notes and comment sections
		// below are all left unfilled.
		if (t.getGoods() == null) {// 商品的信息
			return;
		}
		// mGoodsinfo must be set before orderPriceView runs, because its off-shelf check reads
		// this field.
		mGoodsinfo = t.getGoods();
		goodsName =  t.getGoods().getName();
		goods_salescount.setText("已售" + mGoodsinfo.getSalesCount() + "件");
		// 价格信息
		orderPriceView(order_buy_botton, t.getGoods());
		// Both bar copies are filled. The shared page views that orderPriceView also writes, such
		// as the name, badges and comment counts, simply receive the same values twice.
		orderPriceView(order_buy_top, t.getGoods());
		
		// 图片信息
		ArrayList<GoodsDetailData.Pictures> picture = t.getPicture();
		if (picture != null && picture.size() > 0) {
			imageLoader.displayImage(picture.get(0).getImage(),
					order_goods_img);
			order_goods_img.setTag(picture);
			mShareContent.image = picture.get(0).getImage();
		}

		// 商家信息 Merchant
		ArrayList<GoodsDetailData.Merchants> merchant = t.getMerchant();
		allmerchant = merchant;
		// Only the first merchant is shown inline; the "all merchants" link is hidden when there
		// is one merchant or none.
		if (merchant.size() > 0) {
			setMerchantsView(merchant.get(0));
			if (merchant.size() == 1) {
				order_txt_merchant.setVisibility(View.GONE);
			}
		} else {
			order_txt_merchant.setVisibility(View.GONE);
		}

		// 加载组合
		ArrayList<GoodsDetailData.Combo> combo = t.getCombo();
		GoodsCombosAdapter combosAdapter = new GoodsCombosAdapter(this, combo);
		order_listview.setAdapter(combosAdapter);

		// 购买须知
		setXuzhiView(t.getPurNotes());
		// 评论信息
		if (t.getComment().size() == 0) {
			detail_ly_pinglun.setVisibility(View.GONE);
		} else if (t.getComment().size() >= 3) {
			order_txt_moredis.setVisibility(View.VISIBLE);
		}
		order_listview_pinlun.setAdapter(new CommentAdapter(this, t
				.getComment(), true, true));
	}

	private void setXuzhiView(ArrayList<GoodsDetailData.PurNotes> mPurNotes) {
		String mStr = "";
		if (mPurNotes != null && mPurNotes.size() > 0) {
			for (int i = 0; i < mPurNotes.size(); i++) {

				if (i % 2 == 0) {
					if (mPurNotes.get(i).getKey() != null) {
						mStr += mPurNotes.get(i).getKey() + "\r\n•　";
					} else {
						// A null key still adds the separator, so the heading/item alternation
						// keeps its position.
						mStr += "\r\n•　";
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
		// Strips the final line break left by the last odd-index entry, so the text view shows no
		// empty bottom line.
		if (mStr.endsWith("\r\n")) {
			mStr = mStr.substring(0, mStr.length() - "\r\n".length());
		}
		goodsdetail_tv_xuzhi.setText(mStr);
	}

	// merchants
	private void setMerchantsView(GoodsDetailData.Merchants merchants) {
		// The phone tag is read later by the call-row click; a null mobile value makes that tap do
		// nothing.
		order_call_phone.setTag(merchants.getMobile());
		if (merchants.getAvgScore() != null) {
			// The average score arrives as a string and is parsed to a float for the star bar; a
			// null score shows zero stars.
			order_rat_conut.setRating(Float.valueOf(merchants.getAvgScore()));
		} else {
			order_rat_conut.setRating(0);
		}
		order_txt_name.setText(merchants.getName());
		order_txt_conut.setText(merchants.getAvgScore());
		order_txt_address.setText(merchants.getRegisterAddress());
		order_txt_dis.setText(merchants.getRange() + "Km");
		merchantId = merchants.getMerchantId();
		
		mShareContent.merchant = merchants.getName();
	}

	// Goods
	private void orderPriceView(View view, GoodsDetailData.Goodsinfo info) {

		TextView order_txt_now_price = (TextView) view
				.findViewById(R.id.order_txt_now_price);
		TextView order_txt_original_price = (TextView) view
				.findViewById(R.id.order_txt_original_price);
		TextView order_txt_prepay_price = (TextView) view
				.findViewById(R.id.order_txt_prepay_price);

		order_txt_original_price.setText(info.getOriginalPrice() + "元");
		order_txt_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		order_txt_prepay_price.setText("预付" + info.getPayment() + "元");
		// Example "88元": the digits "88" are drawn at 1.2 times the default size and the final "元"
		// at 0.8 times, since the split falls at the last character.
		SpannableString sp = new SpannableString(info.getMemberPrice() + "元");
		sp.setSpan(new RelativeSizeSpan(1.2f), 0, sp.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 控制区间字体大小， 1.2f
		// 相对于默认字体大小
		sp.setSpan(new RelativeSizeSpan(0.8f), sp.length() - 1, sp.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 控制区间字体大小， 0.8f
		// 相对于默认字体大小
		order_txt_now_price.setText(sp);
		order_goods_merchatName.setText(info.getName());

		order_goods_shuoming.setText(info.getRecommendWord());
		
		mShareContent.goods = info.getName();
		mShareContent.text = info.getRecommendWord();

		Button button = (Button) view.findViewById(R.id.order_but_buy);
		// The off-shelf state changes only the label and background; the click handler's own
		// IsSale check is what actually blocks the purchase.
		if (mGoodsinfo != null && "0".equals(info.getIsSale())) {
			button.setText("商品已下架");
			button.setBackgroundResource(R.drawable.shape_btn_no_sel);
		}

		// Worked example: original price 100 and member price 68 give 10 × 68 / 100 = 6.8, shown
		// as "6.8折"; Arith.div is called with scale 1.
		double yuanjia = Double.parseDouble(info.getOriginalPrice());
		double xianjia = Double.parseDouble(info.getMemberPrice());
		String zhekou = Arith.div(10 * xianjia, yuanjia, 1) + "折";

		// Only support "0" replaces the prepay text with the discount label; "1" and "2" keep the
		// "预付…元" text set above.
		if ("2".equals(info.getSupport())) {// 不支持随时退&过期退

		} else if ("1".equals(info.getSupport())) {// 支持随时退.过期不退

		} else if ("0".equals(info.getSupport())) {// 支持随时退&过期退

			order_txt_prepay_price.setText(zhekou);
		}

		// A null reminder hides the whole notice block; any non-null text is shown.
		if (info.getFriendlyReminder() == null) {
			order_layout_nofity.setVisibility(View.GONE);
		} else {
			order_txt_nofity.setText(info.getFriendlyReminder());
		}

		// isShow records whether any of the three refund or booking badges is visible, and the
		// badge row is hidden when none is. Values other than null, "0" or "1" leave that badge as
		// it was and do not count.
		boolean isShow = false;
		if (info.getIsAnytimeBack() == null
				|| "0".equals(info.getIsAnytimeBack())) {// 随时退
			goods_isAnytimeBack.setVisibility(View.GONE);
		} else if ("1".equals(info.getIsAnytimeBack())) {
			goods_isAnytimeBack.setVisibility(View.VISIBLE);
			isShow = true;
		}
		if (info.getIsOverdueBack() == null
				|| "0".equals(info.getIsOverdueBack())) {// 过期退
			goods_isOverdueBack.setVisibility(View.GONE);
		} else if ("1".equals(info.getIsOverdueBack())) {
			goods_isOverdueBack.setVisibility(View.VISIBLE);
			isShow = true;
		}
		if (info.getIsFreeBooking() == null
				|| "0".equals(info.getIsFreeBooking())) {// 免预约
			goods_isFreeBooking.setVisibility(View.GONE);
		} else if ("1".equals(info.getIsFreeBooking())) {
			goods_isFreeBooking.setVisibility(View.VISIBLE);
			isShow = true;
		}
		
		if (!isShow) {
			findViewById(R.id.goods_ll_ini).setVisibility(View.GONE);
		}

		
		// The counts are stored for the comment-area and "more comments" clicks, which pass them
		// on to MoreDiscussActivity.
		mAllComment = info.getAllComment();
		mGoodComment = info.getGoodComment();
		order_all_comment.setText(mAllComment + "个评论");
		order_good_comment.setText(mGoodComment + "个好评");

	}
}
