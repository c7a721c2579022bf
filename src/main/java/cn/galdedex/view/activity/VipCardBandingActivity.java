/*
 * Lets the user bind a card by entering its number and password. The inputs are checked locally,
 * then posted with the stored user id; on success the screen returns RESULT_OK and closes. The
 * layout and back button are set up in initLayoutView and the input fields are looked up in
 * initView. The help link and the bind request both run from clicks.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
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

public class VipCardBandingActivity extends BaseActivity {
	
	/**
	 * Null until initView looks them up; vatailAccount reads both, so it depends on initView
	 * having run.
	 */
	private EditText wuzhoucard_edt_pass,wuzhoucard_edt_no;//密码；账户；
	private TextView wuzhoucard_how_get;//如何获得

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_vipcardbanding);
		initTitleShow();
	}

	private void initTitleShow() {
		TextView title = (TextView)findViewById(R.id.navigation_title);
		title.setText("绑定五洲卡");
		
		ImageButton back = (ImageButton)findViewById(R.id.navigation_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				thisActivityFinish();
			}
		});
	}
	private void thisActivityFinish(){
		this.finish();
	}
	@Override
	protected void initView() {
		wuzhoucard_edt_pass     = (EditText)findViewById(R.id.wuzhoucard_edt_pass);
		wuzhoucard_edt_no       = (EditText)findViewById(R.id.wuzhoucard_edt_no);
		wuzhoucard_how_get      = (TextView)findViewById(R.id.wuzhoucard_how_get);
	}
	

	@Override
	protected void initData() {
	}	
	@Override
	protected void initOnclick() {
		wuzhoucard_how_get.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the help page inside WebKitActivity, which receives the page title and
				// address as the "title" and "url" extras.
				Intent intent = new Intent(VipCardBandingActivity.this, WebKitActivity.class);
				intent.putExtra("title", "如何获取五洲卡");
				intent.putExtra("url", "http://interface.test.cardservice.example/help/wuzhouCardDes.html");
				startActivity(intent);
			}
		});
	}
	/**
	 * 校验输入的卡号和密码，并请求绑定五洲卡。
	 * @param view
	 */
	public void vatailAccount(View view){
		
		// The network check comes first, so no input is validated while the connection is reported
		// bad.
		if (Common.netState(this).equals(Common.StateNet.BadNet)) {
			
			showToast("请检查网络连接");
			
			return;
		}
		
		// Both values are trimmed, so input of only spaces counts as empty. The card number is
		// checked before the password, so the user sees one message at a time.
		String mPass = wuzhoucard_edt_pass.getText().toString().trim();
		String mNo = wuzhoucard_edt_no.getText().toString().trim();
		
		if (TextUtils.isEmpty(mNo)) {
			showToast("请输入账号");
			return;
		}
		if (TextUtils.isEmpty(mPass)) {
			showToast("请输入密码");
			return;
		}
		
		//绑定
		
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		
		paramMap.put("userId", new ComSharePce(VipCardBandingActivity.this).getUserID());
		paramMap.put("type", "MemberCard");		
		paramMap.put("cardNo", mNo);
		// The password is sent only after passing through Common.encryptToDES. The type is fixed
		// to MemberCard for this request.
		paramMap.put("passWord", Common.encryptToDES(mPass));
		paramMap.put("versionType", "android");
		
		postData("https://interface.test.cardservice.example/rest/client/member/wzCardWebService/bindingWzCard", paramMap, new BaseJsonBean(){
			
			@Override
			public void getData(JsonElement data) {
				
				bandingOK();
				
			}

			@Override
			public void getonFailure() {
				
				showToast("绑定失败");
			}

			@Override
			public void getonFailure(String mesg) {
				
				showToast(mesg);
				
			}
			
		}, true, "绑定中...");
		
	}
	/**
	 * 绑定成功
	 */
	private void bandingOK(){
		
		showToast("绑定成功");
		// Reports RESULT_OK to any activity that started this one for a result, then closes the
		// screen.
		setResult(RESULT_OK);
		finish();
	}


}
