/*
 * Changes the bound phone number in two stages, tracked by isOldPhone. First the user requests a
 * code for the stored number and submits it to veriOldVariCode. On success, initModifyView clears
 * the form and unlocks the phone field, and isOldPhone flips to false. The user then types a new
 * number, requests a code for it and submits it to modifyMobile, which saves it and stores it in
 * ComSharePce. While a code is pending, a runnable posted through the Handler shows a 60-second
 * countdown on the request-code text.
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
import cn.galdedex.common.ComSharePce;
import cn.galdedex.view.abstractbase.BaseActivity;

import com.google.gson.JsonElement;

import java.util.HashMap;

/**
 * 修改手机号界面
 * 
 * 1、点击“获取验证码”按钮，会给用户原手机号发送一个验证码
 * 2、用户输入验证码之后，调用接口veriOldVariCode验证，通过后输入新手机号并用接口modifyMobile修改
 *
 */
public class ModifyMobileActivity extends BaseActivity {

	private ImageButton navigation_back;
	private TextView navigation_title;
	private EditText modifymobile_et_telephone;
	private EditText modifymobile_et_captcha;
	private TextView modifymobile_reqcaptcha;
	private Button modifymobile_btn_submit;

	private ComSharePce comSharePce;
	private String str_captcha;		// 验证码
	/**
	 * Set only by getCaptcha. The final submit sends this captured value, so editing the phone
	 * field after requesting a code does not change the number sent.
	 */
	private String mPhone;		// 手机号（原手机号，或新手机号）
	Handler handler = new Handler();
	/**
	 * Reset to 60 on each code request; the runnable lowers it by one per second.
	 */
	private int TIMER = 60;		// 倒计时初始值
	private boolean isOldPhone = true;		// 是否处于验证原手机号阶段
	Runnable runnable;

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_modifymobile);
	}

	@Override
	protected void initView() {
		comSharePce = new ComSharePce(this);
		navigation_title = (TextView) findViewById(R.id.navigation_title);
		navigation_title.setText("更换手机号");
		navigation_back = (ImageButton) findViewById(R.id.navigation_back);
		navigation_back.setVisibility(View.VISIBLE);
		modifymobile_btn_submit = (Button) findViewById(R.id.modifymobile_btn_submit);
		modifymobile_et_telephone = (EditText)findViewById(R.id.modifymobile_et_telephone);
		modifymobile_et_captcha = (EditText)findViewById(R.id.modifymobile_et_captcha);
		modifymobile_reqcaptcha = (TextView)findViewById(R.id.modifymobile_reqcaptcha);
		
		// Numbers longer than 7 characters are shown with characters 3 to 6 masked, e.g.
		// "12345678901" becomes "123****8901", and the field is locked. Otherwise the field shows
		// 未绑定 and stays editable.
		if (comSharePce.getUserMobile().length() > 7) {
			modifymobile_et_telephone.setText(new StringBuffer(
					comSharePce.getUserMobile()).replace(3, 7, "****"));
			modifymobile_et_telephone.setEnabled(false);
		} else{
			modifymobile_et_telephone.setText("未绑定");
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onDestroy() {
		// Removes any pending countdown tick so the runnable does not touch views after the
		// activity is destroyed.
		if (handler != null)
			handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	protected void initOnclick() {
		runnable = new Runnable() {
			@Override
			public void run() {
				// Post-decrement: with TIMER at 60, the first tick shows 59 and the label counts
				// down to 1. On the tick where TIMER is 1 the test fails, TIMER drops to 0 and the
				// label resets.
				if (TIMER-- > 1) {
					handler.postDelayed(this, 1000);
					modifymobile_reqcaptcha.setText("重新获取("
							+ TIMER + ")");
				} else {
					modifymobile_reqcaptcha.setText("获取验证码");
					modifymobile_reqcaptcha.setClickable(true);
					handler.removeCallbacks(runnable);
				}
			}
		};

		modifymobile_reqcaptcha.setClickable(false);
		modifymobile_reqcaptcha.setOnClickListener(listener);
		modifymobile_btn_submit.setOnClickListener(listener);
		navigation_back.setOnClickListener(listener);
	}

	// 监听
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == navigation_back) {
				ModifyMobileActivity.this.finish();
			} else if (v == modifymobile_btn_submit) {
				str_captcha = modifymobile_et_captcha.getText().toString();
				if (TextUtils.isEmpty(str_captcha)) {
					showToast("请输入短信验证码");
				} else {
					// The same button and captcha field serve both stages; the stage flag decides
					// whether the code verifies the old number or confirms the new one.
					if (isOldPhone) {
						checkVariCode();	// 验证当前手机号的验证码
					} else {
						modifymobileVip();	// 修改手机号
					}
				}
			} else if (v == modifymobile_reqcaptcha) {
				getCaptcha();
			}

		}
	};

	/**
	 * 修改手机号  并输入验证码验证
	 */
	protected void modifymobileVip() {
		// 网址
		String url = "https://api.shop.example/rest/client/member/userWebservice/modifyMobile";
		// 请求参数
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("userId", comSharePce.getUserID());
		request.put("mobile", mPhone);
		request.put("variCode", str_captcha);

		postData(url, request, new BaseJsonBean() {

			@Override
			public void getData(JsonElement d) {
				// mPhone is stored only after the server confirms the change.
				comSharePce.setUserMobile(mPhone);
				showToast("修改成功");
				finish();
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

	// 验证当前手机号的验证码
	protected void checkVariCode() {
		// 网址
		String url = "https://api.shop.example/rest/client/member/userWebservice/veriOldVariCode";
		// 请求参数
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("userId", comSharePce.getUserID());
		// Sends the stored, unmasked number, not the masked text shown in the field.
		request.put("mobile", comSharePce.getUserMobile());
		request.put("variCode", str_captcha);

		postData(url, request, new BaseJsonBean() {

			@Override
			public void getData(JsonElement d) {
				initModifyView();
				// Once this flag is flipped, the next code request reads the new number from the
				// phone field.
				isOldPhone = false;
				showToast("验证成功");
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
	 * 显示输入新手机的布局
	 */
	protected void initModifyView() {
		modifymobile_et_telephone.setText("");
		modifymobile_et_captcha.setText("");
		modifymobile_et_telephone.setEnabled(true);
		modifymobile_btn_submit.setText("确认");
		modifymobile_reqcaptcha.setText("获取验证码");
		modifymobile_reqcaptcha.setClickable(true);
		// Cancels a running countdown so the label stays at 获取验证码, ready for the new number.
		handler.removeCallbacks(runnable);
	}

	/**
	 * 获取验证码
	 */
	private void getCaptcha() {
		// 判断是原来的手机号,还是新的手机号
		if (isOldPhone) {
			mPhone = comSharePce.getUserMobile();
		} else {
			mPhone = modifymobile_et_telephone.getText().toString();
		}
		// 判断手机号是否填写
		if (TextUtils.isEmpty(mPhone)) {
			showToast("请输入新手机号码！");
			return;
		}
		// 判断手机号长度
		if (mPhone.length() < 11) {
			showToast("请检查手机号码位数！");
			return;
		}
		// 倒计时
		handler.post(runnable);
		modifymobile_reqcaptcha.setClickable(false);
		TIMER = 60;
		// 网址
		String url = "https://api.shop.example/rest/client/userLoginWebservice/getRegVariCode";
		// 请求参数
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("mobile", mPhone);

		// Success needs no action here. A failure only shows a toast; the countdown that has
		// already started keeps running.
		getData(url, request, new BaseJsonBean() {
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
