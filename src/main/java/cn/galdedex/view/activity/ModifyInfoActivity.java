/*
 * Edits either the user's name or email in one shared text field, chosen by the "tag" intent extra
 * ("NAME" or "EMAIL"). The tag decides the title, the keyboard type, the value prefilled from
 * ComSharePce and which check runs on submit. Submitting validates the input, then POSTs it to the
 * matching endpoint. Only on success is the new value written back into ComSharePce and the screen
 * closed; failures only show a toast. Any other tag leaves the title unset, the field empty and
 * the submit button doing nothing.
 */
package cn.galdedex.view.activity;

import android.text.InputType;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改个人信息 用户名 email
 * 
 */
public class ModifyInfoActivity extends BaseActivity {
	/**
	 * Read once in initLayoutView. Every branch compares it with "NAME".equals or "EMAIL".equals,
	 * so a missing extra (null) simply matches neither case.
	 */
	private String tag;
	private ImageButton navigation_back;
	private Button btn_submit;
	private TextView navigation_title;
	private EditText et_info;
	private ComSharePce comSharePce;

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_modifyinfo);
		tag = getIntent().getStringExtra("tag");
	}

	@Override
	protected void initView() {
		navigation_title = (TextView) findViewById(R.id.navigation_title);
		et_info = (EditText) findViewById(R.id.modifyusername_et_username);
		if ("NAME".equals(tag)) {
			navigation_title.setText("修改用户名");
		} else if ("EMAIL".equals(tag)) {
			navigation_title.setText("修改邮箱");
			// Only the email mode changes the keyboard; the name mode keeps whatever input type
			// the layout gives the field.
			et_info.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		navigation_back = (ImageButton) findViewById(R.id.navigation_back);
		navigation_back.setVisibility(View.VISIBLE);
		btn_submit = (Button) findViewById(R.id.modifyusername_btn_submit);
	}

	@Override
	protected void initData() {
		comSharePce = new ComSharePce(this);
		if ("NAME".equals(tag)) {
			// Prefills the current value so the user edits it rather than retyping it. This needs
			// et_info, which initView sets.
			et_info.setText(comSharePce.getUserName());
		} else if ("EMAIL".equals(tag)) {
			et_info.setText(comSharePce.getUserEmail());
		}
	}

	@Override
	protected void initOnclick() {

		navigation_back.setOnClickListener(listener);
		btn_submit.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == navigation_back) {
				ModifyInfoActivity.this.finish();
			} else if (v == btn_submit) {
				if ("NAME".equals(tag)) {
					checkUserName();
				} else if ("EMAIL".equals(tag)) {
					checkEmailData();
				}
			}
		}
	};

	// 检查修改姓名
	protected void checkUserName() {
		String userName = et_info.getText().toString();
		if (TextUtils.isEmpty(userName)) {
			showToast("请输入用户名");
		} else if (userName.length() > 30) {
			showToast("用户名太长");
		} else {
			modifyName(userName);
		}
	}

	// 修改名字的网络请求
	private void modifyName(final String userName) {
		String url = "https://api.shop.example/rest/client/member/userWebservice/changeUserName";
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("userName", userName);
		hashMap.put("userId", comSharePce.getUserID());
		postData(url, hashMap, new BaseJsonBean() {
			@Override
			public void getData(JsonElement d) {
				// The cached name changes only after the server accepts it, so the local copy
				// never holds a value the server refused.
				comSharePce.setUserName(userName);
				showToast("修改成功");
				finish();
			}

			@Override
			public void getonFailure() {
				showToast("修改失败");
			}

			@Override
			public void getonFailure(String msg) {
				showToast(msg);
			}
		}, true, null);

	}

	// 判断是字母或数字（包括下划线）
	public static boolean isCharAndNum(String str) {
		// The + needs at least one character, so an empty string returns false. Any character
		// other than an ASCII letter, digit or underscore fails the whole match.
		String regEx = "^[a-zA-Z0-9_]+$";
		return Pattern.compile(regEx).matcher(str).matches();
	}

	// 检查修改email
	protected void checkEmailData() {
		String email = et_info.getText().toString();
		if (TextUtils.isEmpty(email)) {
			showToast("请输入邮箱地址");
		} else if (!isEmail(email)) {
			showToast("邮箱格式不正确");
		} else {
			modifyEmail(email);
		}
	}

	// 修改邮箱网络请求
	private void modifyEmail(final String email) {
		String url = "https://api.shop.example/rest/client/member/userWebservice/modifyMail";
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("email", email);
		hashMap.put("userId", comSharePce.getUserID());
		postData(url, hashMap, new BaseJsonBean() {
			@Override
			public void getData(JsonElement d) {
				// As with the name, the cached email is replaced only inside the success callback.
				comSharePce.setUserEmail(email);
				showToast("修改成功");
				finish();
			}

			@Override
			public void getonFailure() {
				showToast("修改失败");
			}

			@Override
			public void getonFailure(String msg) {
				showToast(msg);
			}
		}, true, null);
	}

	/**
	 * 验证邮箱地址是否正确
	 */
	public static boolean isEmail(String email) {
		String str = "\\w+@(\\w+.)+[a-zA-Z]{2,}";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches(); 
	}
}
