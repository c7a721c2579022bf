/*
 * Shows a feedback form with a message box and a contact box, and posts both together with the
 * stored user id when the submit button is pressed. initView looks up the views that initOnclick
 * then binds to one shared listener, so the binding needs those lookups done first. The listener
 * compares the clicked view by identity to decide between closing the screen and submitting.
 */
package cn.galdedex.view.activity;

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

public class OpinionActivity extends BaseActivity {

	private TextView navigation_title;
	private ImageButton navigation_back;

	private EditText opinion_et_text;
	private EditText opinion_et_contact;
	private Button opinion_submit;

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == navigation_back) {
				finish();
			} else if (v == opinion_submit) {
				String text = opinion_et_text.getText().toString();
				String contact = opinion_et_contact.getText().toString();
				// Both fields are required. TextUtils.isEmpty is true for an empty string, so a
				// blank field only shows a toast and nothing is sent. Input made only of spaces is
				// not empty, so it passes this check.
				if (TextUtils.isEmpty(text) || TextUtils.isEmpty(contact)) {
					showToast("反馈意见/联系方式不能为空！");
				} else {
					submitData(text, contact);
				}
			}
		}

	};

	protected void submitData(String content, String contact) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("content", content);
		request.put("contact", contact);
		request.put("userId", new ComSharePce(this).getUserID());
		// The screen closes only on a successful reply. Either failure callback keeps it open with
		// the typed text still in place: the no-argument one shows a fixed service-error toast,
		// and the other shows the message it was given.
		postData("https://api.shop.example/rest/client/member/userWebservice/feedBack",
				request, new BaseJsonBean() {
					@Override
					public void getData(JsonElement d) {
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
				}, true, "提交中");

	}

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_opinion);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		navigation_title = (TextView) findViewById(R.id.navigation_title);
		navigation_title.setText("意见反馈");
		navigation_back = (ImageButton) findViewById(R.id.navigation_back);
		navigation_back.setVisibility(View.VISIBLE);
		opinion_et_text = (EditText) findViewById(R.id.opinion_et_text);
		opinion_et_contact = (EditText) findViewById(R.id.opinion_et_contact);
		opinion_submit = (Button) findViewById(R.id.opinion_btn_submit);
	}

	@Override
	protected void initOnclick() {
		navigation_back.setOnClickListener(listener);
		opinion_submit.setOnClickListener(listener);

	}

}
