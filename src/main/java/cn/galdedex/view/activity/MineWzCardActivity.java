/*
 * Acts as a static menu of two card types. Rows for the member card and the gift card open
 * MineVipCardActivity and MineGiftCardActivity, and the back button closes the screen. No data is
 * loaded.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.view.abstractbase.BaseActivity;

public class MineWzCardActivity extends BaseActivity {

	/**
	 * 导航栏组件
	 */
	private TextView navigation_title;
	private ImageButton navigation_back;

	/**
	 * Each row opens the screen for one card type.
	 */
	private RelativeLayout huiyuanka, lipinka;

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_minewzcard);
	}

	@Override
	protected void initView() {
		navigation_title = (TextView) findViewById(R.id.navigation_title);
		navigation_title.setText("星河卡");
		navigation_back = (ImageButton) findViewById(R.id.navigation_back);
		navigation_back.setVisibility(View.VISIBLE);

		huiyuanka = (RelativeLayout) findViewById(R.id.mine_huiyuanka);
		lipinka = (RelativeLayout) findViewById(R.id.mine_lipinka);
	}

	@Override
	protected void initOnclick() {
		navigation_back.setOnClickListener(listener);
		huiyuanka.setOnClickListener(listener);
		lipinka.setOnClickListener(listener);
	}

	/**
	 * Left empty because the menu needs no data.
	 */
	@Override
	protected void initData() {

	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves all three views, chosen by identity.
			if (v == navigation_back) {
				finish();
			} else if (v == huiyuanka) {// 会员卡
				startActivity(new Intent(MineWzCardActivity.this,
						MineVipCardActivity.class));

			} else if (v == lipinka) {// 礼品卡
				startActivity(new Intent(MineWzCardActivity.this,
						MineGiftCardActivity.class));
			}

		}
	};
}
