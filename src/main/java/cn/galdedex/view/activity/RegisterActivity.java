/*
 * Registers a new account by mobile number, SMS verification code, password and optional referrer.
 * Tapping the captcha text validates the phone and the agreement checkbox. It then starts a
 * 60-second countdown on the main-thread Handler and requests a code. Tapping submit runs
 * registerCheck, which validates all inputs and copies them into fields. registerVip then sends
 * those fields, with the password passed through Common.encryptToDES, and finishes on success. The
 * countdown Runnable is created in initOnclick, and onDestroy removes it so no tick runs after the
 * screen is gone.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
 * 注册
 */
public class RegisterActivity extends BaseActivity {
    Handler handler = new Handler();
    /**
     * Assigned in initOnclick. getCaptcha posts it, so the countdown depends on initOnclick having
     * already run.
     */
    Runnable runnable;
    private EditText register_et_telephone;
    private EditText register_et_captcha;
    private TextView register_reqcaptcha;
    private CheckBox reqcaptcha_chb_agree;
    private TextView reqcaptcha_tv_agree;
    private EditText register_et_pass;
    private EditText register_et_surepass;
    private Button register_btn_submit;
    private ImageButton navigation_back;
    private TextView navigation_title;
    private EditText register_et_tuijianr;

    /**
     * Sends the values captured by the last successful registerCheck, so it must only run after
     * registerCheck returns true. The referrer is read fresh and may be an empty string. On
     * success the screen closes; failures only show a toast.
     */
    protected void registerVip() {
        HashMap<String, Object> requestBody = new HashMap<>();
        requestBody.put("mobile", mPhone);
        requestBody.put("passWord", Common.encryptToDES(newpass1));
        requestBody.put("versionType", "android");
        requestBody.put("variCode", str_captcha);
        requestBody.put("referrer", register_et_tuijianr.getText().toString());
        String url = "https://api.shop.example/rest/client/userLoginWebservice/registrationUserByMobile";
        postData(url, requestBody, new BaseJsonBean() {
            @Override
            public void getonFailure(String mesg) {
                showToast(mesg);
            }

            @Override
            public void getonFailure() {
                showToast("服务异常");
            }

            @Override
            public void getData(JsonElement jsonObject) {
                showToast("注册成功");
                finish();
            }
        }, true, null);
    }

    /**
     * Seconds left on the captcha countdown. It is set to 60 before each request and decremented
     * once per Runnable tick.
     */
    private int TIMER = 60;
    private String mPhone = "";

    /**
     * The phone must be non-empty and at least 11 characters, and the agreement box must be
     * checked. Only then are the countdown and the code request started. The length check only
     * rejects fewer than 11 characters.
     */
    private void getCaptcha() {
        mPhone = register_et_telephone.getText().toString();
        if (TextUtils.isEmpty(mPhone)) {
            showToast("请输入手机号码！");
        } else if (mPhone.length() < 11) {
            showToast("请检查手机号码位数！");
        } else if (reqcaptcha_chb_agree.isChecked()) {
            // The countdown starts before the request is sent. A failure callback only shows a
            // toast, so the captcha text stays locked until the timer runs out.
            handler.post(runnable);
            register_reqcaptcha.setClickable(false);
            // Resetting after post still takes effect before the first tick, because the posted
            // Runnable runs on a later pass of the main-thread queue, not inside this click
            // handler.
            TIMER = 60;
            HashMap<String, Object> requestBody = new HashMap<>();
            requestBody.put("mobile", mPhone);
            String url = "https://api.shop.example/rest/client/userLoginWebservice/getRegVariCode";
            getData(url, requestBody, new BaseJsonBean() {

                @Override
                public void getonFailure(String mesg) {
                    showToast(mesg);
                }

                @Override
                public void getonFailure() {
                    showToast("服务异常");
                }

                // The response body is not used; only the failure paths give feedback.
                @Override
                public void getData(JsonElement jsonObject) {
                }
            }, false, null);
        } else {
            showToast("请先同意好物商城各项协议！");
        }
    }

    private String str_captcha;
    private String newpass1;

    @Override
    protected void initLayoutView() {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void initView() {
        navigation_title = (TextView) findViewById(R.id.navigation_title);
        navigation_title.setText("用户注册");
        navigation_back = (ImageButton) findViewById(R.id.navigation_back);
        navigation_back.setVisibility(View.VISIBLE);
        register_btn_submit = (Button) findViewById(R.id.register_btn_submit);
        register_et_telephone = (EditText) findViewById(R.id.register_et_telephone);
        register_et_captcha = (EditText) findViewById(R.id.register_et_captcha);
        register_reqcaptcha = (TextView) findViewById(R.id.register_reqcaptcha);
        reqcaptcha_tv_agree = (TextView) findViewById(R.id.reqcaptcha_tv_agree);
        reqcaptcha_chb_agree = (CheckBox) findViewById(R.id.reqcaptcha_chb_agree);
        register_et_pass = (EditText) findViewById(R.id.register_et_pass);
        register_et_surepass = (EditText) findViewById(R.id.register_et_surepass);
        register_et_tuijianr = (EditText) findViewById(R.id.register_et_tuijianr);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        // Removes any pending delayed tick so the Runnable never updates the views after the
        // Activity is destroyed.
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
                // The check uses the old value, then decrements. From 60 the first tick shows 59.
                // When TIMER is 2 the tick shows 1 and reposts. At 1 the check fails, TIMER
                // becomes 0, and the label and clickability are restored. That gives labels 59
                // down to 1, about one second apart.
                if (TIMER-- > 1) {
                    handler.postDelayed(this, 1000);
                    register_reqcaptcha.setText("重新获取(" + TIMER + ")");
                } else {
                    register_reqcaptcha.setText("获取验证码");
                    register_reqcaptcha.setClickable(true);
                    handler.removeCallbacks(runnable);// 倒计时结束，取消回调
                }
            }
        };
        register_reqcaptcha.setClickable(false);

        register_reqcaptcha.setOnClickListener(listener);
        register_btn_submit.setOnClickListener(listener);
        reqcaptcha_tv_agree.setOnClickListener(listener);
        navigation_back.setOnClickListener(listener);
    }

    /**
     * One listener is shared by all four views and dispatches by reference comparison.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == navigation_back) {
                finish();
            } else if (v == reqcaptcha_tv_agree) {
                // Opens the agreement page in WebKitActivity, passing the page title and address
                // as the "title" and "url" extras.
                Intent intent = new Intent(RegisterActivity.this, WebKitActivity.class);
                intent.putExtra("title", "好物商城协议");
                intent.putExtra("url", "http://api.shop.example/help/regAgreement.html");
                startActivity(intent);
            } else if (v == register_btn_submit) {
                if (registerCheck()) {
                    registerVip();
                }
            } else if (v == register_reqcaptcha) {
                getCaptcha();
            }
        }
    };

    /**
     * 注册数据校验
     */
    private boolean registerCheck() {
        // Validates in a fixed order and stops at the first failing rule, showing its toast. The
        // captcha, password and phone fields are overwritten even when a rule fails. For example,
        // the password "abc12" has 5 characters, so it fails the 6–20 rule and the method returns
        // false without reaching the confirm-password checks.
        boolean bl = false;
        str_captcha = register_et_captcha.getText().toString();
        newpass1 = register_et_pass.getText().toString();
        mPhone = register_et_telephone.getText().toString();
        String newpass2 = register_et_surepass.getText().toString();
        if (TextUtils.isEmpty(mPhone)) {
            showToast("请输入手机号码！");
        } else if (mPhone.length() < 11) {
            showToast("请检查手机号码位数！");
        } else if (TextUtils.isEmpty(str_captcha)) {
            showToast("请输入验证码");
        } else if (TextUtils.isEmpty(newpass1)) {
            showToast("新密码不能为空");
        } else if (newpass1.length() < 6 || newpass1.length() > 20) {
            showToast("密码长度不正确，请输入6-20个字符！");
        } else if (TextUtils.isEmpty(newpass2)) {
            showToast("确认密码不能为空");
        } else if (!newpass1.equals(newpass2)) {
            showToast("密码和确认密码不一致,请重新输入密码！");
        } else {
            bl = true;
        }
        return bl;
    }
}
