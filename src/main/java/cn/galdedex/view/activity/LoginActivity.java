/*
 * Presents the sign-in screen and, on success, stores the returned user profile. The base
 * activity's hooks set the layout, bind the widgets, prefill the user field from stored
 * preferences and attach one shared click listener. The login button hides the keyboard and checks
 * both fields, then checks connectivity. It then posts the user name, the DES-encrypted password
 * and a platform tag. A successful reply is parsed into a UserInfo and written through ComSharePce
 * before the activity closes. The register and forgotten-password links open their own screens.
 */
package cn.galdedex.view.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.UserInfo;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.util.Common;
import cn.galdedex.view.abstractbase.BaseActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {
	private TextView navigation_title;
	private ImageButton navigation_back;
	private EditText login_et_user;
	private EditText login_et_pass;

	private Button login_btn_login;
	private TextView login_tv_register;
	private TextView login_tv_misspass;

	private String mUserName;
	private String mPassWord;
	private ComSharePce comSharePce;

	/**
	 * One listener serves all four clickable views by comparing the clicked view by identity; any
	 * other view does nothing.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == login_tv_register) {
				startActivity(new Intent(LoginActivity.this,
						RegisterActivity.class));
			} else if (v == navigation_back) {
				finish();
			} else if (v == login_tv_misspass) {
				startActivity(new Intent(LoginActivity.this,
						MissPassActivity.class));
			} else if (v == login_btn_login) {
				checkAndLogin();
			}
		}
	};

	protected void checkAndLogin() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		// Both fields are trimmed before the empty check, so input of only spaces counts as empty
		// and shows the toast instead of reaching the network.
		mUserName = login_et_user.getText().toString().trim();
		mPassWord = login_et_pass.getText().toString().trim();
		if (TextUtils.isEmpty(mUserName) || TextUtils.isEmpty(mPassWord)) {
			showToast("用户名/密码不能为空！");
		} else {
			onLineLogin();
		}
	}

	private void onLineLogin() {
		// Only the BadNet state blocks the request; every other state goes on to post.
		if (Common.netState(this).equals(Common.StateNet.BadNet)) {
			showToast("请检查网络连接");
		} else {
			// Only the encrypted form of the password leaves the device, while the user name is
			// sent as trimmed.
			String entryPass = Common.encryptToDES(mPassWord);
			HashMap<String, Object> maPparams = new HashMap<String, Object>();
			maPparams.put("userName", mUserName);
			maPparams.put("passWord", entryPass);
			maPparams.put("versionType", "android");

			postData("https://interface.test.shop.example/rest/client/userLoginWebservice/login",
					maPparams, new BaseJsonBean() {
				// A failure that carries a message shows it as is; one without a message falls
				// back to a generic service error.
				@Override
				public void getonFailure(String mesg) {
					showToast(mesg);
				}

				@Override
				public void getonFailure() {
					showToast("服务异常");
				}

				@Override
				public void getData(JsonElement data) {
					UserInfo mUserInfo = new Gson().fromJson(data,
							UserInfo.class);
					// Saving runs before finish so the stored session is complete by the time this
					// screen closes.
					saveUserInfo(mUserInfo);
					finish();
				}
			}, true, "登录中");

		}
	}

	/**
	 * Marks the user as logged in and copies each profile field into preferences. The trimmed
	 * typed name goes under its own key, which initView reads back to prefill the field next time.
	 */
	protected void saveUserInfo(UserInfo data) {
		comSharePce.setLoginStatus(true);
		comSharePce.setString("usertoken", data.getToken());
		comSharePce.setString("registerdate", data.getRegisterDate());
		comSharePce.setUserID(data.getUserId());
		comSharePce.setUserEmail(data.getUserMail());
		comSharePce.setUserName(data.getUserName());
		comSharePce.setUserSex(data.getSex());
		comSharePce.setUserMobile(data.getMobile());
		comSharePce.setUserHeader(data.getHeadUrl());
		comSharePce.setString("login.username", mUserName);
	}

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void initView() {
		navigation_title = (TextView) findViewById(R.id.navigation_title);
		navigation_title.setText("用户登录");

		navigation_back = (ImageButton) findViewById(R.id.navigation_back);
		navigation_back.setVisibility(View.VISIBLE);

		login_et_user = (EditText) findViewById(R.id.login_et_user);
		login_et_pass = (EditText) findViewById(R.id.login_et_pass);
		login_btn_login = (Button) findViewById(R.id.login_btn_login);
		login_tv_register = (TextView) findViewById(R.id.login_tv_register);
		login_tv_misspass = (TextView) findViewById(R.id.login_tv_misspass);

		// comSharePce is created only here, so saveUserInfo depends on initView having run first.
		comSharePce = new ComSharePce(this);
		if (!TextUtils.isEmpty(comSharePce.getString("login.username"))) {
			login_et_user.setText(comSharePce.getString("login.username"));
		}

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initOnclick() {
		// These views are looked up in initView, which must have run before this or each call
		// fails on null.
		login_tv_register.setOnClickListener(listener);
		login_tv_misspass.setOnClickListener(listener);
		navigation_back.setOnClickListener(listener);
		login_btn_login.setOnClickListener(listener);

	}

}
