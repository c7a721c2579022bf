/*
 * Hosts three tabs of return orders, each a BackOrderFragment created with its own status
 * argument, and titles the screen. It also adds itself to the application's stackFinshPActivities
 * list.
 */
package cn.galdedex.view.activity;

import cn.galdedex.view.abstractbase.IndicatorFragmentActivity;
import cn.galdedex.view.abstractbase.WzApplication;
import cn.galdedex.view.fragment.BackOrderFragment;

import java.util.List;

public class MineBackOrderActivity extends IndicatorFragmentActivity {
    public final static int FRAGMENT_ONE = 0, FRAGMENT_TWO = 1, FRAGMENT_THREE = 2;

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        nav_tv_title.setText("退款单");
        // 全部退货
        tabs.add(new TabInfo(FRAGMENT_ONE, "全部", BackOrderFragment.newInstance("-99"), 0));
        // 退货中
        tabs.add(new TabInfo(FRAGMENT_TWO, "处理中", BackOrderFragment.newInstance("1"), 0));
        // 退货完成
        tabs.add(new TabInfo(FRAGMENT_THREE, "已完成", BackOrderFragment.newInstance("2"), 0));
        ((WzApplication) getApplication()).stackFinshPActivities.add(this);
        // Returns FRAGMENT_ONE, the id given to the 全部 tab.
        return FRAGMENT_ONE;
    }

    @Override
    protected void supplyTabs() {

    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        myAdapter.getItem(position);
    }
}
