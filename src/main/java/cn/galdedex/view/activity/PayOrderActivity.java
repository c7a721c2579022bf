package cn.galdedex.view.activity;

import cn.galdedex.view.abstractbase.BaseActivity;

/**
 * 支付订单 (extras orderID, goodsName, mDingjia, mAllMoney, mCount).
 */
public class PayOrderActivity extends BaseActivity {

	@Override
	protected void initLayoutView() {
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initOnclick() {
	}
}
