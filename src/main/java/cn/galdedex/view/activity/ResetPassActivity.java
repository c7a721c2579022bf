/*
 * Handles three password flows chosen by the "flag" extra. "MISS" sets a new password for a mobile
 * number without the old one. "MODIFY" changes the account password using the stored user id and
 * name. "VIPCARD" changes the password of the card number passed in extras. initLayoutView reads
 * the extras, and initView hides the current-password field for "MISS". On submit, checkData
 * validates the inputs into fields, and resetPass posts them to the endpoint for the flag, with
 * passwords passed through Common.encryptToDES. The screen closes on success.
 */
package cn.galdedex.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.util.Common;
import cn.galdedex.view.abstractbase.BaseActivity;

import com.google.gson.JsonElement;

import java.util.HashMap;

/**
 * 密码设置与修改页面（设置密码，修改密码，会员卡密码修改）
 */
public class ResetPassActivity extends BaseActivity {
    private EditText resetpassword_et_currentpsw;
    private EditText resetpassword_et_newpass1;
    private EditText resetpassword_et_newpass2;
    private Button resetpassword_btn_submit;
    private ImageButton navigation_back;
    private TextView navigation_title;
    /**
     * Holds "MISS", "MODIFY" or "VIPCARD". For null or any other value, checkData still validates,
     * but resetPass matches no branch and sends nothing.
     */
    private String flag;
    private String currentpsw;
    private String newpass1;
    private String mPhone;
    private String cardno;

    /**
     * The current password is required unless the flag is "MISS", matching the field hidden by
     * initView in that mode. The new password must be 6–20 characters and equal to the
     * confirmation. Validation stops at the first failing rule.
     */
    protected boolean checkData() {
        boolean bl = false;
        currentpsw = resetpassword_et_currentpsw.getText().toString();
        newpass1 = resetpassword_et_newpass1.getText().toString();
        String newpass2 = resetpassword_et_newpass2.getText().toString();
        if (!"MISS".equals(flag) && TextUtils.isEmpty(currentpsw)) {
            showToast("当前密码不能为空");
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

    /**
     * Posts only the values captured by the last successful checkData, so it must only run after
     * that returns true. Each branch builds its own request body.
     */
    protected void resetPass() {
        ComSharePce spce = new ComSharePce(ResetPassActivity.this);
        if ("MISS".equals(flag)) {// 设置密码
            HashMap<String, Object> requestBody = new HashMap<>();
            // The mobile number comes from the "mobile" extra and is null if the caller did not
            // pass it.
            requestBody.put("mobile", mPhone);
            requestBody.put("passWord", Common.encryptToDES(newpass1));
            requestBody.put("versionType", "android");
            String url = "https://api.shop.example/rest/client/userLoginWebservice/restPassword";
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
                    showToast("设置成功");
                    finish();
                }
            }, true, null);
        } else if ("MODIFY".equals(flag)) {// 修改密码
            HashMap<String, Object> requestBody = new HashMap<>();
            // The user id and user name come from ComSharePce. Both the current and new passwords
            // are passed through encryptToDES.
            requestBody.put("userId", spce.getUserID());
            requestBody.put("userName", spce.getUserName());
            requestBody.put("passWord", Common.encryptToDES(currentpsw));
            requestBody.put("newPassWord", Common.encryptToDES(newpass1));
            requestBody.put("versionType", "android");
            String url = "https://api.shop.example/rest/client/member/userWebservice/resetPwd";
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
                    showToast("修改成功");
                    finish();
                }
            }, true, null);
        } else if ("VIPCARD".equals(flag)) {// 会员卡密码修改
            HashMap<String, Object> requestBody = new HashMap<>();
            requestBody.put("versionType", "android");
            requestBody.put("pwd", Common.encryptToDES(currentpsw));
            requestBody.put("newPwd", Common.encryptToDES(newpass1));
            requestBody.put("userId", spce.getUserID());
            // The card number comes from the "cardno" extra, not from stored preferences.
            requestBody.put("cardNo", cardno);
            String url = "https://api.shop.example/rest/client/member/wzCardWebService/modifyWzCardPwd";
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
                    showToast("修改成功");
                    finish();
                }
            }, true, null);
        }
    }

    @Override
    protected void initLayoutView() {
        setContentView(R.layout.activity_resetpass);
        // initView reads flag, so the extras are read here, which relies on initLayoutView being
        // called before initView.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            flag = extras.getString("flag");
            mPhone = extras.getString("mobile");
            cardno = extras.getString("cardno");
        }
    }

    @Override
    protected void initView() {
        navigation_title = (TextView) findViewById(R.id.navigation_title);
        resetpassword_et_currentpsw = (EditText) findViewById(R.id.resetpassword_et_currentpsw);
        // Every mode other than "MISS", including "VIPCARD", gets the modify title and shows the
        // current-password field.
        if ("MISS".equals(flag)) {
            navigation_title.setText("设置密码");
            resetpassword_et_currentpsw.setVisibility(View.GONE);
        } else {
            navigation_title.setText("修改密码");
            resetpassword_et_currentpsw.setVisibility(View.VISIBLE);
        }
        navigation_back = (ImageButton) findViewById(R.id.navigation_back);
        navigation_back.setVisibility(View.VISIBLE);
        resetpassword_btn_submit = (Button) findViewById(R.id.resetpassword_btn_submit);
        resetpassword_et_newpass1 = (EditText) findViewById(R.id.resetpassword_et_newpass1);
        resetpassword_et_newpass2 = (EditText) findViewById(R.id.resetpassword_et_newpass2);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initOnclick() {
        navigation_back.setOnClickListener(listener);
        resetpassword_btn_submit.setOnClickListener(listener);
    }

    /**
     * A shared listener dispatches by reference comparison. Submit calls resetPass only when
     * checkData passes.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == navigation_back) {
                finish();
            } else if (v == resetpassword_btn_submit) {
                if (checkData()) {
                    resetPass();
                }
            }
        }
    };
}
