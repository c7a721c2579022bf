/*
 * Binds a gift card to the current user from a card number and password that the user types in.
 * giftAdd checks the number first and then the password, showing one toast for the first empty
 * field. When both are filled it posts the user id from ComSharePce, the plain card number and the
 * DES-encrypted password through postData. Success shows a toast, sets RESULT_OK and finishes.
 * Either failure callback only shows a toast and leaves the form open for another try.
 */
package cn.galdedex.view.activity;

import android.text.TextUtils;
import android.view.View;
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
 * 添加礼品卡
 */
public class GiftCardAddActivity extends BaseActivity {

    private EditText wuzhoucard_edt_pass;
    private EditText wuzhoucard_edt_no;

    @Override
    protected void initLayoutView() {
        setContentView(R.layout.activity_giftcardadd);
        TextView navigation_title = (TextView) findViewById(R.id.navigation_title);
        navigation_title.setText("添加礼品卡");
        initTitleShow();
    }

    // 初始化标题
    private void initTitleShow() {

        ImageButton navigation_back = (ImageButton) findViewById(R.id.navigation_back);
        navigation_back.setVisibility(View.VISIBLE);
        navigation_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                thisActivityFinish();
            }
        });
    }

    // 关闭本窗口
    private void thisActivityFinish() {
        finish();
    }

    @Override
    protected void initView() {
        wuzhoucard_edt_pass = (EditText) findViewById(R.id.wuzhoucard_edt_pass);
        wuzhoucard_edt_no = (EditText) findViewById(R.id.wuzhoucard_edt_no);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initOnclick() {
    }

    /**
     * 添加礼品卡
     *
     */
    public void giftAdd(View view) {
        // Both fields are trimmed, so input made only of spaces counts as empty in the checks
        // below.
        String pass = wuzhoucard_edt_pass.getText().toString().trim();
        String no = wuzhoucard_edt_no.getText().toString().trim();
        if (TextUtils.isEmpty(no)) {
            showToast("请输入账号");
        } else if (TextUtils.isEmpty(pass)) {
            showToast("请输入密码");
        } else {
            HashMap<String, Object> request = new HashMap<String, Object>();
            request.put("userId", new ComSharePce(this).getUserID());
            request.put("type", "GiftCard");
            request.put("cardNo", no);
            // Only the password goes through Common.encryptToDES. The card number is sent exactly
            // as typed.
            request.put("passWord", Common.encryptToDES(pass));
            request.put("versionType", "android");
            postData("https://interface.test.shop.example/rest/client/member/wzCardWebService/bindingWzCard", request, new BaseJsonBean() {

                @Override
                public void getData(JsonElement d) {
                    // The response body is not read; reaching this callback alone counts as a
                    // successful binding.
                    bandingOK();
                }

                @Override
                public void getonFailure() {
                    showToast("绑定失败");
                }

                @Override
                public void getonFailure(String mesg) {
                    // The failure message from the request layer is shown to the user unchanged.
                    showToast(mesg);
                }
            }, true, "绑定中...");
        }
    }

    /**
     * RESULT_OK tells the screen that started this one that a card was added before this screen
     * closes.
     */
    private void bandingOK() {
        showToast("绑定成功");
        setResult(RESULT_OK);
        finish();
    }

}
