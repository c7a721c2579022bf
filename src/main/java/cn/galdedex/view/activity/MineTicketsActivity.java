/*
 * Shows the user's 五洲券 in a pull-to-refresh list and opens MineTicketsDetailActivity for a tapped
 * row. requestData fetches the goods list for the stored user ID, then clears and refills
 * ticketList, which MineTicketListAdapter wraps. It ends any running pull refresh on both success
 * and failure. requestData runs from initData, on every onResume and on a pull down, so returning
 * from the detail screen reloads too. The activity also registers itself in the application's
 * stackFinshPActivities.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.MineTicketListAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.TicketItem;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.abstractbase.WzApplication;
import cn.galdedex.view.widget.LoadingView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的五洲券
 */
public class MineTicketsActivity extends BaseActivity {

    private TextView navigation_title;
    private ImageButton navigation_back;
    private PullToRefreshListView pullToRefreshListView;
    private ListView mineticket_listview;
    private MineTicketListAdapter ticketListAdapter;
    /**
     * The adapter holds this exact list, so loads change it in place and then notify.
     */
    private ArrayList<TicketItem> ticketList = new ArrayList<TicketItem>();
    private LoadingView loading_view;
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override public void onClick(View v) {
            if (v == navigation_back) {
                MineTicketsActivity.this.finish();
            }
        }
    };

    @Override protected void initLayoutView() {
        setContentView(R.layout.activity_minetickets);
        ((WzApplication) getApplication()).stackFinshPActivities.add(this);
    }

    /**
     * Shows loading and requests again on every resume, using the loading_view assigned in
     * initView.
     */
    @Override protected void onResume() {
        super.onResume();
        loading_view.showLoading();
        requestData();
    }

    @Override protected void initView() {
        navigation_title = (TextView) findViewById(R.id.navigation_title);
        navigation_title.setText("我的五洲券");
        navigation_back = (ImageButton) findViewById(R.id.navigation_back);
        navigation_back.setVisibility(View.VISIBLE);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.minewuzhouquan_listview);
        mineticket_listview = pullToRefreshListView.getRefreshableView();
        ticketListAdapter = new MineTicketListAdapter(MineTicketsActivity.this, ticketList);
        mineticket_listview.setAdapter(ticketListAdapter);
        loading_view = (LoadingView) findViewById(R.id.loading_view);
        loading_view.setDataView(pullToRefreshListView);
    }

    @Override protected void initData() {
        loading_view.showLoading();
        requestData();
    }

    protected void requestData() {
        HashMap<String, Object> request = new HashMap<String, Object>();
        ComSharePce sharePce = new ComSharePce(this);
        request.put("userId", sharePce.getUserID());
        getData("https://interface.test.app.example/rest/client/member/ticketWebService/getWZTicGoodsList", request, new BaseJsonBean() {
            @Override public void getData(JsonElement d) {
                // The data view is shown before parsing, and for an empty result showNodata below
                // overrides it.
                loading_view.showData();
                // Closes the pull header whether or not a pull started this request, so a
                // resume-triggered load leaves it untouched in effect.
                pullToRefreshListView.onRefreshComplete();
                // Clearing before addAll makes each load replace the rows. Repeated resumes and
                // pulls therefore do not duplicate them.
                ticketList.clear();
                ArrayList<TicketItem> ticketItems = new Gson().fromJson(d, new TypeToken<ArrayList<TicketItem>>() {
                }.getType());
                // A null parse result becomes an empty list so addAll and the size check work.
                if(ticketItems == null){
                    ticketItems = new ArrayList<TicketItem>();
                }
                ticketList.addAll(ticketItems);
                ticketListAdapter.notifyDataSetChanged();
                // The check runs on the refilled list; for example, an empty answer leaves size 0
                // and ends on the no-data view.
                if (ticketList.size() == 0) {
                    loading_view.showNodata();
                }
            }

            // Each failure callback ends the refresh as well as showing the fail state, so the
            // pull header never stays open.
            @Override public void getonFailure() {
                loading_view.showLoadingFail();
                pullToRefreshListView.onRefreshComplete();
                showToast("加载失败");
            }

            @Override public void getonFailure(String msg) {
                loading_view.showLoadingFail();
                pullToRefreshListView.onRefreshComplete();
                showToast(msg);
            }
        }, false, null);
    }

    @Override protected void initOnclick() {
        navigation_back.setOnClickListener(listener);
        mineticket_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts header rows to get the ticketList index. With zero headers, position 2
                // is ticketList index 2.
                int realPosition = position - mineticket_listview.getHeaderViewsCount();
                Intent i = new Intent(MineTicketsActivity.this, MineTicketsDetailActivity.class);
                // Only the goods ID is passed to the detail screen, under the key "ticketid".
                i.putExtra("ticketid", ticketList.get(realPosition).getGoodsId());
                startActivity(i);
            }
        });
        // OnRefreshListener2 separates pull down from pull up. Only pull down reloads, and pull up
        // does nothing.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestData();
            }

            @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
    }
}
