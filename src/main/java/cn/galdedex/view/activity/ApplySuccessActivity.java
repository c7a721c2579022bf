/*
 * Screen shown after a refund request succeeds. It registers in both orderPayStack and
 * stackFinshPActivities, swallows the hardware back key, and leaves only through its buttons,
 * which finish screens in bulk through those WzApplication lists.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.abstractbase.WzApplication;

/**
 * 申请成功
 *
 */
public class ApplySuccessActivity extends BaseActivity {
	private TextView nav_tv_title;
	private ImageButton nav_ibtn_back;
	private Button refundsuccess_btn_seeorder, refundsuccess_btn_continuebuy;
	/**
	 * Navigation back finishes everything in orderPayStack, including this screen. "See order"
	 * finishes the refund screens and opens MineOrderActivity. "Continue" stores the
	 * refund-success flag in ComSharePce before finishing them.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == nav_ibtn_back) {
				((WzApplication) getApplication()).clearStackView();
			} else if (v == refundsuccess_btn_seeorder) {

				((WzApplication) getApplication()).clearTicketView();
				startActivity(new Intent(ApplySuccessActivity.this,
						MineOrderActivity.class));
			} else if (v == refundsuccess_btn_continuebuy) {
				new ComSharePce(ApplySuccessActivity.this).setIsRefundsuccess(true);
				((WzApplication) getApplication()).clearTicketView();
			}
		}
	};

	@Override
	protected void initLayoutView() {
		// Registered in orderPayStack so the navigation back button's clearStackView closes this
		// screen.
		setContentView(R.layout.activity_applysuccess);
		((WzApplication)getApplicationContext()).orderPayStack.add(this);

	}

	@Override
	protected void initView() {
		nav_tv_title = ((TextView) findViewById(R.id.navigation_title));
		nav_ibtn_back = ((ImageButton) findViewById(R.id.navigation_back));
		nav_tv_title.setVisibility(View.VISIBLE);
		nav_tv_title.setText("退款成功");

		// These buttons are matched by reference in listener; the screen is also put into
		// stackFinshPActivities so clearTicketView finishes it with ApplyRefundActivity.
		refundsuccess_btn_seeorder = ((Button) findViewById(R.id.refundsuccess_btn_seeorder));
		refundsuccess_btn_continuebuy = ((Button) findViewById(R.id.refundsuccess_btn_continuebuy));
		((WzApplication) getApplication()).stackFinshPActivities.add(this);

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initOnclick() {
		nav_ibtn_back.setOnClickListener(listener);
		refundsuccess_btn_seeorder.setOnClickListener(listener);
		refundsuccess_btn_continuebuy.setOnClickListener(listener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consuming back forces the user to use one of the buttons, each of which clears the
		// refund screens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
