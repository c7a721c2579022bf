/*
 * Resets a forgotten password using a phone number, an SMS code and a new password entered twice.
 * Tapping the code button validates the phone number, starts a 60-second countdown on the
 * main-thread handler and requests a code. Tapping submit runs registerCheck, which fills the
 * shared fields, and then registerVip, which posts them with the password encrypted. On success
 * the screen closes. onDestroy removes any pending countdown tick.
 */
package cn.galdedex.view.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.util.Common;
import cn.galdedex.view.abstractbase.BaseActivity;

import com.google.gson.JsonElement;

import java.util.HashMap;

/**
 * 忘记密码
 * 
 */
public class MissPassActivity extends BaseActivity {
	/**
	 * 导航栏组件
	 */
	private TextView navigation_title;
	private ImageButton navigation_back;

	/**
	 * 获取验证码
	 */
	private TextView register_reqcaptcha;

	private Button register_btn_submit;
	
	/**
	 * Filled by registerCheck and read by registerVip, so the check must run before each submit.
	 */
	private String str_captcha;
	private String newpass1;

	private EditText register_et_telephone, register_et_captcha;
	private EditText misspass_et_pass1, misspass_et_pass2;

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_misspass);
	}

	@Override
	protected void initView() {
		navigation_title = (TextView) findViewById(R.id.navigation_title);
		navigation_title.setText("忘记密码");
		navigation_back = (ImageButton) findViewById(R.id.navigation_back);
		navigation_back.setVisibility(View.VISIBLE);

		register_btn_submit = (Button) findViewById(R.id.register_btn_submit);

		register_et_telephone = (EditText) findViewById(R.id.register_et_telephone);
		register_et_captcha = (EditText) findViewById(R.id.register_et_captcha);

		register_reqcaptcha = (TextView) findViewById(R.id.register_reqcaptcha);
		misspass_et_pass1 = (EditText) findViewById(R.id.misspass_et_pass1);
		misspass_et_pass2 = (EditText) findViewById(R.id.misspass_et_pass2);
	}

	@Override
	protected void initData() {
	}

	/**
	 * 使用runnable 进行验证码倒计时
	 */
	Handler handler = new Handler();
	/**
	 * Created in initOnclick and reposted by itself once a second while counting.
	 */
	Runnable runnable;
	/**
	 * Seconds left on the code countdown, reset to 60 on each code request.
	 */
	private int TIMER = 60;
	private String mPhone = "";

	/**
	 * 退出时移除计时任务
	 */
	@Override
	protected void onDestroy() {
		// Removes any pending countdown tick, so the runnable does not update the label after the
		// activity is destroyed.
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		super.onDestroy();
	}

	@Override
	protected void initOnclick() {
		runnable = new Runnable() {

			@Override
			public void run() {
				// The test uses the value before it is decremented. Starting from 60, the first
				// tick shows 59, and ticks continue once a second down to 1. On the next tick, 1 >
				// 1 fails, TIMER drops to 0 and the label and clickability are restored.
				if (TIMER-- > 1) {
					handler.postDelayed(this, 1 * 1000);
					register_reqcaptcha.setText("重新获取(" + TIMER + ")");
				} else {
					register_reqcaptcha.setText("获取验证码");
					register_reqcaptcha.setClickable(true);
					handler.removeCallbacks(runnable);
				}
			}
		};
		register_reqcaptcha.setClickable(false);
		register_reqcaptcha.setOnClickListener(listener);
		register_btn_submit.setOnClickListener(listener);
		navigation_back.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == navigation_back) {
				finish();
			} else if (v == register_btn_submit) {
				// The reset request is sent only when every field passes validation.
				if (registerCheck()) {
					registerVip();
				}
			} else if (v == register_reqcaptcha) {
				getCaptcha();
			}
		}
	};

	
	/**
	 * 输入内容校验
	 * 
	 * @return boolean
	 */
	private boolean registerCheck() {
		// Fields are checked in order: phone, code, new password, confirmation. The first failure
		// shows a toast and returns false. The phone must have at least 11 characters, and longer
		// input passes. The password must have 6 to 20 characters, so 5 fails and 20 passes. The
		// confirmation must equal the password exactly.
		boolean isOrNo = false;
		str_captcha = register_et_captcha.getText().toString();
		mPhone = register_et_telephone.getText().toString();
		newpass1 = misspass_et_pass1.getText().toString();
		String newpass2 = misspass_et_pass2.getText().toString();

		if (TextUtils.isEmpty(mPhone)) {
			showToast("请输入手机号码！");
			return isOrNo;
		} else if (mPhone.length() < 11) {
			showToast("请检查手机号码位数！");
			return isOrNo;
		}

		if (TextUtils.isEmpty(str_captcha)) {
			showToast("请输入验证码");
			return isOrNo;
		}

		if (TextUtils.isEmpty(newpass1)) {
			showToast("新密码不能为空");
			return isOrNo;
		} else if ((newpass1.length()) < 6 || (newpass1.length()) > 20) {
			showToast("密码长度不正确，请输入6-20个字符！");
			return isOrNo;
		}
		if (TextUtils.isEmpty(newpass2)) {
			showToast("确认密码不能为空");
			return isOrNo;
		} else if (!newpass1.equals(newpass2)) {
			showToast("密码和确认密码不一致,请重新输入密码！");
			return isOrNo;
		}
		isOrNo = true;
		return isOrNo;
	}

	/**
	 * 提交重置密码数据
	 */
	protected void registerVip() {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("mobile", mPhone);
		request.put("variCode", str_captcha);
		// Only the password is passed through Common.encryptToDES; the phone number and code are
		// sent as typed.
		request.put("passWord", Common.encryptToDES(newpass1));
		request.put("versionType", "android");

		postData("https://interface.test.shop.example/rest/client/userLoginWebservice/restPassword", request,
				new BaseJsonBean() {

					@Override
					public void getData(JsonElement d) {
						showToast("设置成功");
						// Only success closes the screen; both failure paths keep the form filled
						// in.
						MissPassActivity.this.finish();
					}

					@Override
					public void getonFailure() {
						showToast("服务异常");
					}

					@Override
					public void getonFailure(String mesg) {
						showToast(mesg);
					}
				}, true, null);
	}

	/**
	 * 获取验证码
	 */
	private void getCaptcha() {
		// Only the phone number is checked here, with the same rules as registerCheck.
		mPhone = register_et_telephone.getText().toString();
		if (TextUtils.isEmpty(mPhone)) {
			showToast("请输入手机号码！");
			return;
		} else if (mPhone.length() < 11) {
			showToast("请检查手机号码位数！");
			return;
		}
		// The posted tick runs later on the main thread, so TIMER = 60 below takes effect before
		// the first tick. The countdown starts whether or not the code request succeeds.
		handler.post(runnable);
		register_reqcaptcha.setClickable(false);
		TIMER = 60;
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("mobile", mPhone);
		getData("https://interface.test.shop.example/rest/client/userLoginWebservice/getRegVariCode", request,
				new BaseJsonBean() {

					// Nothing is done on success because the countdown is already running.
					@Override
					public void getData(JsonElement d) {

					}

					@Override
					public void getonFailure() {
						showToast("服务异常");
					}

					@Override
					public void getonFailure(String mesg) {
						showToast(mesg);
					}
				}, false, null);
	}

}
