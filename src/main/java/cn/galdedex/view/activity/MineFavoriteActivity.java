/*
 * Lists the user's favourite goods a page at a time from the server, filling one ArrayList that
 * backs a GoodsListAdapter in a pull-to-refresh list. Pull down resets mPage to 1 and pull up
 * advances it; each then calls requestData, and showFavorite either replaces or extends the list
 * depending on mPage. A LoadingView switches between loading, no-network, failure, no-data and
 * data states, and its reload action reruns initData. Tapping an item opens GoodsDetailActivity.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.GoodsListAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.GoodsItem;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.listener.ReloadingListener;
import cn.galdedex.util.Common;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.widget.LoadingView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的收藏
 * **/
public class MineFavoriteActivity extends BaseActivity {

    private GoodsListAdapter goodsListAdapter;
    /**
     * The adapter keeps this exact list; showFavorite only clears and appends to it and never
     * assigns a new one, so notifyDataSetChanged shows every change.
     */
    private ArrayList<GoodsItem> goodsList = new ArrayList<GoodsItem>();
    private LoadingView loading_view;
    private PullToRefreshListView pullToRefreshListView;
    private ListView minefavorite_listview;
    private ImageButton navigation_back;
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == navigation_back) {
                finish();
            }
        }
    };
    /**
     * 1-based page number. The refresh listeners set it before each request and showFavorite reads
     * it when the reply comes back.
     */
    private int mPage = 1;

    @Override
    protected void initLayoutView() {
        setContentView(R.layout.activity_minefavorite);
    }

    @Override
    protected void initView() {
        navigation_back = (ImageButton) findViewById(R.id.navigation_back);
        navigation_back.setVisibility(View.VISIBLE);
        TextView navigation_title = (TextView) findViewById(R.id.navigation_title);
        navigation_title.setText("收藏");

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.minefavorite_listview);
        minefavorite_listview = pullToRefreshListView.getRefreshableView();
        goodsListAdapter = new GoodsListAdapter(this, goodsList);
        minefavorite_listview.setAdapter(goodsListAdapter);
        // BOTH turns on pull down and pull up; showFavorite narrows it to pull down only after an
        // empty later page and restores BOTH on each page-1 load.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        loading_view = (LoadingView) findViewById(R.id.loading_view);
        loading_view.setDataView(pullToRefreshListView);
    }

    @Override
    protected void initData() {
        // With a bad network the no-network view is shown and no request is made; the reload
        // listener brings the user back here.
        if (Common.StateNet.BadNet.equals(Common.netState(this))) {
            loading_view.showBadnet();
        } else {
            loading_view.showLoading();
            requestData();
        }
    }

    protected void requestData() {
        HashMap<String, Object> request = new HashMap<String, Object>();
        request.put("userId", new ComSharePce(this).getUserID());
        request.put("type", 1);
        // Sends the current mPage, so the refresh listeners must update it before calling this.
        request.put("page", mPage);

        getData("https://interface.test.example/rest/client/member/storeWebService/getStoreGoodsList", request, new BaseJsonBean() {
            @Override
            public void getData(JsonElement d) {
                ArrayList<GoodsItem> datas = new Gson().fromJson(d, new TypeToken<ArrayList<GoodsItem>>() {
                }.getType());
                // Every outcome ends the refresh indicator, or the list would stay stuck in its
                // pulling state.
                pullToRefreshListView.onRefreshComplete();
                loading_view.showData();
                showFavorite(datas);
            }

            @Override
            public void getonFailure() {
                pullToRefreshListView.onRefreshComplete();
                loading_view.showLoadingFail();
                showToast("加载失败");
            }

            @Override
            public void getonFailure(String msg) {
                pullToRefreshListView.onRefreshComplete();
                loading_view.showLoadingFail();
                showToast(msg);
            }
        }, false, null);
    }

    protected void showFavorite(ArrayList<GoodsItem> data) {
        // Page 1 replaces the list and re-enables pull up; later pages append.
        if (mPage == 1) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            goodsList.clear();
        }

        goodsList.addAll(data);
        goodsListAdapter.notifyDataSetChanged();

        // The no-data view depends on the combined list, so it appears only when nothing is loaded
        // at all, for example when page 1 comes back empty.
        if (goodsList.size() == 0) {
            loading_view.showNodata();
        }

        // An empty later page ends paging. For example, 10 items on page 1, then a pull up sets
        // mPage to 2; an empty reply keeps the 10 items, shows the toast and disables pull up
        // until a pull down resets mPage to 1.
        if (mPage > 1 && data.size() == 0) {
            showToast("没有更多数据");
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

    }

    @Override
    protected void initOnclick() {
        navigation_back.setOnClickListener(listener);

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPage = 1;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPage += 1;
                requestData();
            }

        });

        loading_view.setReloadingListener(new ReloadingListener() {

            @Override
            public void reloading() {
                initData();
            }
        });

        minefavorite_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header views; subtracting them gives the adapter index. A
                // tap on a header gives a negative value and is ignored.
                int realPosition = position - minefavorite_listview.getHeaderViewsCount();
                if (realPosition >= 0) {
                    Intent intent = new Intent(MineFavoriteActivity.this, GoodsDetailActivity.class);
                    // Whatever the adapter returns for that index is sent as the "goodsId" extra.
                    intent.putExtra("goodsId", goodsListAdapter.getItem(realPosition));
                    startActivity(intent);
                }
            }
        });
    }
}
