/*
 * Shows a static page titled 五洲动产金融 with a visible back button that finishes the activity;
 * initView and initData do nothing.
 */
package cn.galdedex.view.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.view.abstractbase.BaseActivity;

public class HopeActivity extends BaseActivity {

	private ImageButton navigation_back;

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_hope);
		((TextView) findViewById(R.id.navigation_title)).setText("五洲动产金融");
		navigation_back = (ImageButton) findViewById(R.id.navigation_back);
		navigation_back.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initOnclick() {
		navigation_back.setOnClickListener(listener);
	}

	/**
	 * Compares the clicked view by identity, so only navigation_back closes the page.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == navigation_back) {
				finish();
			}
		}
	};

}
