/*
 * Shows the account page. When preferences say the user is logged in, it fills name, mobile and
 * avatar from the stored values, then fetches fresh user info, writes it back to preferences and
 * shows ticket count, card binding, points and coupon figures; otherwise it shows the login panel.
 * onResume repeats this check each time the page becomes visible, so values refresh after
 * returning from other screens. All entry rows share one click listener that first sends a
 * logged-out user to the login screen. comSharePce is set in onCreateView, so onResume depends on
 * that having run first.
 */
package cn.galdedex.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.UserInfo;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.imageloader.ImageLoader;
import cn.galdedex.util.Common;
import cn.galdedex.view.abstractbase.BaseFragment;
import cn.galdedex.view.activity.IntegralActivity;
import cn.galdedex.view.activity.LoginActivity;
import cn.galdedex.view.activity.MainActivity;
import cn.galdedex.view.activity.MineAccountActivity;
import cn.galdedex.view.activity.MineBackOrderActivity;
import cn.galdedex.view.activity.MineFavoriteActivity;
import cn.galdedex.view.activity.MineOrderActivity;
import cn.galdedex.view.activity.MineRedPaperActivity;
import cn.galdedex.view.activity.MineSallTicketActivity;
import cn.galdedex.view.activity.MineTicketsActivity;
import cn.galdedex.view.activity.MineWzCardActivity;
import cn.galdedex.view.activity.RecommendGoodsActivity;
import cn.galdedex.view.widget.RoundedImageView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.HashMap;

public class MineFragment extends BaseFragment {

	private View rootView;
	/**
	 * Created again in each onCreateView; onResume, requestData and saveUserInfo all go through
	 * it.
	 */
	private ComSharePce comSharePce;
	private TextView navigation_title;
	private Button mine_login;
	private LinearLayout mine_ll_showlogin, mine_wuzhouquan, mine_wuzhouka;
	private RoundedImageView mine_userheader;
	private RelativeLayout mine_rl_showinfo, mine_myorder, mine_backorder,
			mine_redpaper, mine_youhuiquan, mine_integral, mine_favorite,
			mine_recommend;
	private TextView mine_tv_myusername, mine_tv_mymobile, mine_tickets,
			mine_vipcard, mine_tv_integral, mine_tv_redpaper,
			mine_tv_youhuiquan;
	/**
	 * The coupn1 value from the last successful response, passed to the red-paper screen; null
	 * until a response arrives.
	 */
	private String redpaper;
	private ImageLoader imageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before the cache check, so it is available even when the cached rootView is reused.
		comSharePce = new ComSharePce(getActivity());
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_mine, container,
					false);
			initView(rootView);
			initOnclick();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		// Runs on every resume, so a login or logout done on another screen shows up when the user
		// returns.
		if (comSharePce.getLoginStatus()) {
			// 刷新个人中心
			requestData();
		} else {
			// 需要登录
			showLogin();
		}
		// The flag is cleared before the tab switch, so each time it is set it causes only one
		// switch. The cast requires the host activity to be MainActivity.
		if (comSharePce.isRefundsuccess()) {
			comSharePce.setIsRefundsuccess(false);
			((MainActivity) getActivity()).setCurrenMaintab();
		}
		super.onResume();
	}

	/**
	 * The ticket and card labels are hidden because they are filled only from a server response.
	 */
	private void showLogin() {
		mine_rl_showinfo.setVisibility(View.GONE);
		mine_ll_showlogin.setVisibility(View.VISIBLE);
		mine_tickets.setVisibility(View.GONE);
		mine_vipcard.setVisibility(View.GONE);
	}

	/**
	 * 请求个人信息
	 */
	private void requestData() {

		// Stored values are shown at once, before the request returns, so a failed request leaves
		// the last saved values on screen.
		mine_rl_showinfo.setVisibility(View.VISIBLE);
		mine_ll_showlogin.setVisibility(View.GONE);
		mine_tv_myusername.setText(comSharePce.getUserName());
		mine_tv_mymobile.setText("手机号码：" + comSharePce.getUserMobile());
		// Each call configures the loader with the default header image and 60 dp, converted to
		// pixels, for both sizes before the avatar is shown.
		imageLoader = ImageLoader.getInstance(getActivity());
		imageLoader.configureImageLoader(
				R.mipmap.default_header,
				Common.dip2px(getActivity(), 60.0F),
				Common.dip2px(getActivity(), 60.0F));
		imageLoader.displayImage(comSharePce.getUserHeader(), mine_userheader);

		HashMap<String, Object> request = new HashMap<String, Object>();
		// Only the stored user id is sent.
		request.put("userId", comSharePce.getUserID());
		getData("https://interface.test.example/rest/client/member/userWebservice/getUserInfo",
				request, new BaseJsonBean() {

					@Override
					public void getData(JsonElement jsonElement) {
						UserInfo bean = new Gson().fromJson(jsonElement,
								UserInfo.class);
						showUserInfo(bean);
					}

					@Override
					public void getonFailure() {
						// Unlike the home list, a failure only shows a toast; the info panel stays
						// visible.
						showToast("服务异常");
					}

					@Override
					public void getonFailure(String mesg) {
						showToast(mesg);
					}
				}, false, null);
	}

	/**
	 * Saving the score through subZeroAndDot stores it in the same form as it is shown, and the
	 * next requestData shows these values before the request returns.
	 */
	protected void saveUserInfo(UserInfo bean) {
		comSharePce.setUserName(bean.getUserName());
		comSharePce.setUserEmail(bean.getEmail());
		comSharePce.setUserSex(bean.getSex());
		comSharePce.setUserMobile(bean.getMobile());
		comSharePce.setUserHeader(bean.getHeadUrl());
		comSharePce.setUserIntegral(Common.subZeroAndDot(bean.getScore()));

	}

	protected void showUserInfo(UserInfo bean) {
		// Preferences are updated before the views, so stored values match what is shown.
		saveUserInfo(bean);
		mine_tickets.setVisibility(View.VISIBLE);
		mine_vipcard.setVisibility(View.VISIBLE);
		mine_tickets.setText(bean.getTicNum() + "份");
		// Only the string "1" counts as bound; any other value, null included, shows the unbound
		// text.
		if ("1".equals(bean.getIsBundle())) {
			mine_vipcard.setText("已绑定");
		} else {
			mine_vipcard.setText("未绑定");
		}
		mine_tv_integral.setText("积分：" + Common.subZeroAndDot(bean.getScore()));
		mine_tv_redpaper.setText("红包：" + bean.getCoupn1() + "元");
		mine_tv_youhuiquan.setText("优惠券：" + bean.getCoupn2() + "张");
		redpaper = bean.getCoupn1();
	}

	/**
	 * 判断是否需要登录
	 */
	private boolean isToLogin() {
		// Reads the login status from a new ComSharePce instead of the field.
		boolean isLogin = new ComSharePce(getActivity()).getLoginStatus();
		if (!isLogin) {
			// Returns false after opening the login screen, so the click does nothing else.
			startActivity(new Intent(getActivity(), LoginActivity.class));
			return false;
		} else {
			return true;
		}
	}

	private void initOnclick() {
		mine_login.setOnClickListener(listener);
		mine_rl_showinfo.setOnClickListener(listener);
		mine_wuzhouquan.setOnClickListener(listener);
		mine_myorder.setOnClickListener(listener);
		mine_backorder.setOnClickListener(listener);
		mine_redpaper.setOnClickListener(listener);
		mine_youhuiquan.setOnClickListener(listener);
		mine_favorite.setOnClickListener(listener);
		mine_integral.setOnClickListener(listener);
		mine_recommend.setOnClickListener(listener);
		mine_wuzhouka.setOnClickListener(listener);
	}

	/**
	 * Every tap passes isToLogin first: a logged-out user is sent to login whichever row was
	 * tapped, and the branches below run only when logged in.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 需要登录后才能进行入的界面
			if (isToLogin()) {

				// Reached only when already logged in, and it opens the login screen again.
				if (v == mine_login) {
					// 去登录
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else if (v == mine_rl_showinfo) {
					// 用户信息
					startActivity(new Intent(getActivity(),
							MineAccountActivity.class));

				} else if (v == mine_wuzhouquan) {
					// 我的券
					startActivity(new Intent(getActivity(),
							MineTicketsActivity.class));

				} else if (v == mine_wuzhouka) {
					// 我的卡
					startActivity(new Intent(getActivity(),
							MineWzCardActivity.class));

				} else if (v == mine_myorder) {
					// 我的订单
					startActivity(new Intent(getActivity(),
							MineOrderActivity.class));

				} else if (v == mine_backorder) {
					// 退款管理
					startActivity(new Intent(getActivity(),
							MineBackOrderActivity.class));

				} else if (v == mine_redpaper) {
					// 我的红包
					startActivity(new Intent(getActivity(),
							MineRedPaperActivity.class).putExtra("redpaper",
							redpaper));

				} else if (v == mine_youhuiquan) {
					// 我的优惠券
					startActivity(new Intent(getActivity(),
							MineSallTicketActivity.class));

				} else if (v == mine_integral) {
					// 商城积分
					startActivity(new Intent(getActivity(),
							IntegralActivity.class));

				} else if (v == mine_favorite) {
					// 我的收藏
					startActivity(new Intent(getActivity(),
							MineFavoriteActivity.class));

				} else if (v == mine_recommend) {
					// 商品推荐
					startActivity(new Intent(getActivity(),
							RecommendGoodsActivity.class));

				}
			}
		}
	};

	/**
	 * Must run before initOnclick and before onResume, because both use the views found here.
	 */
	private void initView(View rootView) {
		navigation_title = (TextView) rootView
				.findViewById(R.id.navigation_title);
		navigation_title.setText("我的");
		mine_login = (Button) rootView.findViewById(R.id.mine_btn_login);
		mine_rl_showinfo = (RelativeLayout) rootView
				.findViewById(R.id.mine_rl_showinfo);
		mine_ll_showlogin = (LinearLayout) rootView
				.findViewById(R.id.mine_ll_showlogin);
		mine_userheader = (RoundedImageView) rootView
				.findViewById(R.id.mine_userheader);
		mine_tv_myusername = (TextView) rootView
				.findViewById(R.id.mine_tv_myusername);
		mine_tv_mymobile = (TextView) rootView
				.findViewById(R.id.mine_tv_mymobile);
		mine_tickets = (TextView) rootView.findViewById(R.id.mine_tickets);
		mine_vipcard = (TextView) rootView.findViewById(R.id.mine_vipcard);

		mine_tv_integral = (TextView) rootView
				.findViewById(R.id.mine_tv_integral);
		mine_tv_redpaper = (TextView) rootView
				.findViewById(R.id.mine_tv_redpaper);
		mine_tv_youhuiquan = (TextView) rootView
				.findViewById(R.id.mine_tv_youhuiquan);

		mine_wuzhouquan = (LinearLayout) rootView
				.findViewById(R.id.mine_wuzhouquan);
		mine_myorder = (RelativeLayout) rootView
				.findViewById(R.id.mine_myorder);
		mine_backorder = (RelativeLayout) rootView
				.findViewById(R.id.mine_backorder);
		mine_redpaper = (RelativeLayout) rootView
				.findViewById(R.id.mine_redpaper);
		mine_youhuiquan = (RelativeLayout) rootView
				.findViewById(R.id.mine_youhuiquan);
		mine_favorite = (RelativeLayout) rootView
				.findViewById(R.id.mine_favorite);
		mine_integral = (RelativeLayout) rootView
				.findViewById(R.id.mine_integral);
		mine_recommend = (RelativeLayout) rootView
				.findViewById(R.id.mine_recommend);
		mine_wuzhouka = (LinearLayout) rootView
				.findViewById(R.id.mine_wuzhouka);

	}
}
