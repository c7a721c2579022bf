/*
 * Shows a single page of recommended goods in a list with no pull-to-refresh. initView wires a
 * PullToRefreshListView to a GoodsListAdapter over the goodsList field and hands the list to a
 * LoadingView. initData reads the user id and the stored "latLng" object, requests page 1, and
 * parses the JSON array with Gson. It then toggles the LoadingView between loading, failed, data
 * and empty states. A reload from the LoadingView simply runs initData again.
 */
package cn.galdedex.view.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.GoodsListAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.GoodsItem;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.listener.ReloadingListener;
import cn.galdedex.util.SaveObjectTools;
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
 * 推荐商品
 */
public class RecommendGoodsActivity extends BaseActivity {
    private ImageButton navigation_back;
    private TextView navigation_title;
    private PullToRefreshListView pullToRefreshListView;
    private LoadingView loadingView;
    /**
     * This is the same list object given to GoodsListAdapter in initView; getData adds into it in
     * place rather than replacing it, then calls notifyDataSetChanged so the adapter redraws.
     */
    private ArrayList<GoodsItem> goodsList = new ArrayList<GoodsItem>();
    private GoodsListAdapter goodsListAdapter;
    private ListView mineticket_listview;

    @Override
    protected void initLayoutView() {
        setContentView(R.layout.activity_minetickets);
    }

    @Override
    protected void initView() {
        navigation_title = (TextView) findViewById(R.id.navigation_title);
        navigation_title.setText("推荐商品");
        navigation_back = (ImageButton) findViewById(R.id.navigation_back);
        navigation_back.setVisibility(View.VISIBLE);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.minewuzhouquan_listview);
        mineticket_listview = pullToRefreshListView.getRefreshableView();
        goodsListAdapter = new GoodsListAdapter(RecommendGoodsActivity.this, goodsList);
        mineticket_listview.setAdapter(goodsListAdapter);
        // 设置下啦刷新模式
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        loadingView.setDataView(pullToRefreshListView);
    }

    @Override
    protected void initData() {
        // Loading is shown before the request, so each callback below must move the view to a
        // final state: fail, data or no-data.
        loadingView.showLoading();
        HashMap<String, Object> requestBody = new HashMap<>();
        requestBody.put("userId", new ComSharePce(RecommendGoodsActivity.this).getUserID());
        SaveObjectTools spce = new SaveObjectTools(RecommendGoodsActivity.this);
        // The object stored under "latLng" is passed through as-is, without being converted to a
        // string.
        requestBody.put("location", spce.getObjectData("latLng"));// 经纬度
        // The page is fixed at "1" and no later page is ever requested.
        requestBody.put("page", "1");// 页码
        String url = "https://api.shop.example/rest/client/member/mobileGoodsWebService/getRcommendGoods";
        getData(url, requestBody, new BaseJsonBean() {

            @Override
            public void getonFailure(String mesg) {
                loadingView.showLoadingFail();
                showToast(mesg);
            }

            @Override
            public void getonFailure() {
                loadingView.showLoadingFail();
                showToast("加载失败");
            }

            @Override
            public void getData(JsonElement jsonElement) {
                // Gson can return null here, for example when the element is JSON null, so the
                // next lines guard against it before adding.
                ArrayList<GoodsItem> list = new Gson().fromJson(jsonElement,
                        new TypeToken<ArrayList<GoodsItem>>() {
                        }.getType());
                loadingView.showData();
                // A null result becomes an empty list, so addAll never receives null.
                list = list == null ? new ArrayList<GoodsItem>() : list;
                goodsList.addAll(list);
                goodsListAdapter.notifyDataSetChanged();
                // The check runs on the accumulated goodsList, not just this response, so "no
                // data" appears only when the whole list is still empty after the add.
                if (goodsList.size() == 0) {
                    loadingView.showNodata();
                }
            }
        }, false, null);
    }

    @Override
    protected void initOnclick() {
        navigation_back.setOnClickListener(listener);
        // A retry from the LoadingView re-issues the same page-1 request through initData.
        loadingView.setReloadingListener(new ReloadingListener() {

            @Override
            public void reloading() {
                initData();
            }
        });
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views are matched by reference against the stored fields, so only the back button is
            // handled.
            if (v == navigation_back) {
                finish();
            }
        }
    };
}
