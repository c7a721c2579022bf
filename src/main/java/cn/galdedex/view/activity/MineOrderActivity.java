/*
 * Builds the 我的订单 tab screen on IndicatorFragmentActivity. supplyTabs(List) sets the title, adds
 * four OrderFragment tabs, registers the activity in the application's stackFinshPActivities, and
 * returns FRAGMENT_ONE as the starting tab.
 */
package cn.galdedex.view.activity;

import cn.galdedex.view.abstractbase.IndicatorFragmentActivity;
import cn.galdedex.view.abstractbase.WzApplication;
import cn.galdedex.view.fragment.OrderFragment;

import java.util.List;

public class MineOrderActivity extends IndicatorFragmentActivity {
	public static final int FRAGMENT_ONE = 0;
	public static final int FRAGMENT_TWO = 1;
	public static final int FRAGMENT_THREE = 2;
	public static final int FRAGMENT_FOUR = 3;
	public static final int FRAGMENT_FIVE = 4;
	@Override
	protected void supplyTabs() {
		
	}
	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		nav_tv_title.setText("我的订单");
		
		// Each TabInfo pairs an index constant with its label and fragment. The fragment's string
		// argument matches the index; for example, 待付款 is index 1 with "1".
		tabs.add(new TabInfo(FRAGMENT_ONE, "全部", OrderFragment.newInstance("0"), 0));
		tabs.add(new TabInfo(FRAGMENT_TWO, "待付款", OrderFragment.newInstance("1"), 0));
		tabs.add(new TabInfo(FRAGMENT_THREE, "未消费", OrderFragment.newInstance("2"), 0));
		tabs.add(new TabInfo(FRAGMENT_FOUR, "待评价", OrderFragment.newInstance("3"), 0));
		// 把该Activity加入到应用的信息池中
		((WzApplication) getApplication()).stackFinshPActivities.add(this);
		
		return FRAGMENT_ONE;
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		myAdapter.getItem(position);
	}
}
